/*
 * Carries the fields of a feed detail request for one meal. The two constructors fill different
 * subsets. The longer one takes reaction data (recent reacted users and three counts) but no login
 * user. The shorter one takes the login user but no reaction data. Any field a constructor skips
 * stays null.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POJO class for the feed detail request
 */
public class FeedDetailRequest implements Serializable {
    String user_id;
    String meal_id;
    Double latitude;
    Double longitude;
    ArrayList<String> recent_reacted_users;
    String login_user_id;
    Integer yum_Count;
    Integer meh_count;
    Integer yuk_Count;


    /**
     * This is the only way to add a login user to a request built with the reaction-data
     * constructor.
     */
    public void setLoginUserId(String login_user_id) {
        this.login_user_id = login_user_id;
    }

    /**
     * The argument order differs from the field order: reacted users come first, then user_id, the
     * three counts, meal_id, and finally the coordinates.
     */
    public FeedDetailRequest(ArrayList<String> recent_reacted_users, String user_id, Integer yum_Count, Integer meh_count, Integer yuk_Count, String meal_id, Double latitude, Double longitude) {
        this.recent_reacted_users = recent_reacted_users;
        this.user_id = user_id;
        this.yum_Count = yum_Count;
        this.meh_count = meh_count;
        this.yuk_Count = yuk_Count;
        this.meal_id = meal_id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public FeedDetailRequest(String user_id, String login_user_id, Double latitude, Double longitude, String meal_id) {
        this.user_id = user_id;
        this.login_user_id = login_user_id;
        this.meal_id = meal_id;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
