/*
 * Exposes a status and a single FeedModel as read-only values; nothing in the class assigns either
 * field.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

import java.io.Serializable;

public class FeedDetailResponse implements Serializable {
    private String status;
    private FeedModel data;


    public String getStatus() {
        return status;
    }

    public FeedModel getData() {
        return data;
    }
}
