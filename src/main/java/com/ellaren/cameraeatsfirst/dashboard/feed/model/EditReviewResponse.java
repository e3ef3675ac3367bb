/*
 * Response to a review edit; its status string is the only value read back.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class EditReviewResponse implements Serializable {
    String status;

    public String getStatus(){
        return status;
    }
}
