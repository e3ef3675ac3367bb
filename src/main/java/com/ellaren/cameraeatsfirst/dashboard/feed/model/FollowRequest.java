/*
 * Holds a follow request naming the acting user, the followee and an action string whose value is
 * not checked here; the request is write-only through its setters.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FollowRequest implements Serializable {
    String user_id;
    String followee_user_id;
    String action;

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public void setFolloweeUserId(String followeeUserId) {
        this.followee_user_id = followeeUserId;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
