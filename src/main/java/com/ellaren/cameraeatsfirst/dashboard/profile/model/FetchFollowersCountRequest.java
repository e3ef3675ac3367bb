/*
 * Names a logged-in user and a profile user for a follower count query. fetch_count is a primitive
 * boolean, so it stays false until setFetchCount(true) is called.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class FetchFollowersCountRequest implements Serializable {
    boolean fetch_count;
    String login_user_id;
    String profile_user_id;

    public void setLoginUserId(String login_user_id) {
        this.login_user_id = login_user_id;
    }

    public void setProfileUserId(String profile_user_id) {
        this.profile_user_id = profile_user_id;
    }

    public void setFetchCount(boolean fetch_count) {
        this.fetch_count = fetch_count;
    }

}
