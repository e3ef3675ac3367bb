package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

/**
 * Name, website and bio stored exactly as given, with no checks, so each may be null.
 */
public class UserProfileData implements Serializable {

    String name;
    String website;
    String bio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
