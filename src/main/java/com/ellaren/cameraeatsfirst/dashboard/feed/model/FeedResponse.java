/*
 * Feed page response holding a status and the list of posts. The list starts null and is returned
 * as is, so callers must check for null before iterating; last_reported_timestamp has no getter.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;
import java.util.List;

public class FeedResponse implements Serializable{
    private String status;
    private String last_reported_timestamp;
    private List<FeedModel> data = null;

    public String getStatus() {
        return status;
    }


    public List<FeedModel> getData() {
        return data;
    }


}
