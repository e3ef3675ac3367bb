/*
 * Builds one save request whose fields a caller fills with setters before it is sent. Unset object
 * fields stay null, while remove_popup_flag, a primitive, is false unless set. The user data lives
 * in an EditUserData, a non-static inner class, so it is created through createUserData on the
 * request and then attached with setUserData.
 */
package com.ellaren.cameraeatsfirst.login.model;

import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;

import java.io.Serializable;

/**
 * CF-saveUsers request: registers a new user, saves an edited profile or changes one social
 * account link (social_network_handler with unlink).
 */
public class SaveDataRequest implements Serializable {
    String authentication_provider;
    String identity_id;
    boolean remove_popup_flag;
    EditUserData user_data;
    String social_network_handler;
    /**
     * Boxed, so unlink and logged_handler stay null, which is distinct from false, until their
     * setters run. The setters take a primitive boolean and box it.
     */
    Boolean unlink;
    Boolean logged_handler;

    /**
     * Returns a fresh EditUserData bound to this request but does not attach it; user_data stays
     * null until setUserData is called. Code in another class cannot write new EditUserData() on
     * its own, because an inner instance needs its enclosing request.
     */
    public EditUserData createUserData() {
        return new EditUserData();
    }

    public void setAuthenticationProvider(String authentication_provider) {
        this.authentication_provider = authentication_provider;
    }

    public void setIdentityId(String identity_id) {
        this.identity_id = identity_id;
    }

    public void setRemovePopupFlag(boolean remove_popup_flag) {
        this.remove_popup_flag = remove_popup_flag;
    }

    public void setUserData(EditUserData user_data) {
        this.user_data = user_data;
    }

    public void setSocialNetworkHandler(String social_network_handler) {
        this.social_network_handler = social_network_handler;
    }

    public void setUnlink(boolean unlink) {
        this.unlink = unlink;
    }

    public void setLoggedHandler(boolean logged_handler) {
        this.logged_handler = logged_handler;
    }

    public class EditUserData implements Serializable {
        String id;
        String email;
        String first_name;
        String last_name;
        String gender;
        String image_url;
        String website;
        String bio;
        String image;
        String image_ext;
        /**
         * Carries the camera package's ImageDetectionResponse object inside the profile data, next
         * to the raw image and its extension.
         */
        ImageDetectionResponse google_vision_response;
        String user_name;
        /**
         * Boxed like unlink: it is null, not false, until setPublic runs.
         */
        Boolean is_public;

        public void setId(String id) {
            this.id = id;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFirstName(String first_name) {
            this.first_name = first_name;
        }

        public void setLastName(String last_name) {
            this.last_name = last_name;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setImageUrl(String image_url) {
            this.image_url = image_url;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public void setBio(String bio) {
            this.bio = bio;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setImageExt(String image_ext) {
            this.image_ext = image_ext;
        }

        public void setGoogleVisionResponse(ImageDetectionResponse google_vision_response) {
            this.google_vision_response = google_vision_response;
        }

        public void setUserName(String user_name) {
            this.user_name = user_name;
        }

        public void setPublic(boolean is_public) {
            this.is_public = is_public;
        }
    }
}
