/*
 * Holds a save-review reply: a status and an inner Data object carrying the new review id; getData
 * returns null if no data was filled.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;

public class SaveReviewsResponse implements Serializable {
    String status;
    private Data data;

    public Data getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public class Data implements Serializable {
        String review_id;

        public String getReviewId() {
            return review_id;
        }
    }

}
