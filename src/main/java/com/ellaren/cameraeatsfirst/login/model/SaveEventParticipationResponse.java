/*
 * The reply to saving the insider answer; only its status string is read.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

public class SaveEventParticipationResponse implements Serializable {
    String status;

    public String getStatus() {
        return status;
    }
}
