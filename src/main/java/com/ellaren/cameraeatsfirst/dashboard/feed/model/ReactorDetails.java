/*
 * Describes a user who reacted, by first name, last name, image URL and, optionally, user id.
 * There are no setters, so every field is fixed at construction.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class ReactorDetails implements Serializable {
    private String user_first_name;
    private String user_last_name;
    private String user_image_url;
    private String user_id;

    public ReactorDetails(String user_first_name, String user_last_name, String user_image_url, String user_id) {
        this.user_first_name = user_first_name;
        this.user_last_name = user_last_name;
        this.user_image_url = user_image_url;
        this.user_id = user_id;
    }

    /**
     * Leaves user_id null, so getUserId returns null for objects built with this constructor.
     */
    public ReactorDetails(String user_first_name, String user_last_name, String user_image_url) {
        this.user_first_name = user_first_name;
        this.user_last_name = user_last_name;
        this.user_image_url = user_image_url;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public String getUserImageUrl() {
        return user_image_url;
    }

}
