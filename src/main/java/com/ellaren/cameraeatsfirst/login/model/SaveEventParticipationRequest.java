/*
 * Sends one user's insider answer. Data is an inner class, built as request.new Data(), and its
 * primitive flag is false until setInsiderAccepted runs.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

/**
 * The user's answer to the insider campaign.
 */
public class SaveEventParticipationRequest implements Serializable {
    String user_id;
    Data data;

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable {
        boolean insider_accepted;

        public void setInsiderAccepted(boolean insider_accepted) {
            this.insider_accepted = insider_accepted;
        }
    }
}
