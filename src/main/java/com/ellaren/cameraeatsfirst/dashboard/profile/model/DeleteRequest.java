/*
 * Collects the ids of a meal, its menu item and its image, plus the owning user, the image URL and
 * an image status, for a delete call. It has setters only, so its values leave the object through
 * its fields, for example when it is serialized.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class DeleteRequest implements Serializable {
    String user_id;
    String meal_id;
    String menu_item_id;
    String image_url;
    String google_vision_status;
    String image_id;

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setMealId(String meal_id) {
        this.meal_id = meal_id;
    }

    public void setGoogleVisionStatus(String google_vision_status) {
        this.google_vision_status = google_vision_status;
    }

    public void setImageId(String image_id) {
        this.image_id = image_id;
    }

    public void setMenuItemId(String menu_item_id) {
        this.menu_item_id = menu_item_id;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }
}
