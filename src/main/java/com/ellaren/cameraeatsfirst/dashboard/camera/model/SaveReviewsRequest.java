/*
 * Collects a review to send: the menu item, meal and restaurant ids, the review text, rating, user
 * id, coordinates, timestamps and vision status. It has setters only, and cuisine_type has no
 * setter, so it stays null unless set from inside the package.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;

import java.io.Serializable;

public class SaveReviewsRequest implements Serializable {

    String menu_item_id;
    String meal_id;
    String restaurant_id;
    String review;
    /**
     * rating is a boxed Integer, so an unset rating is null rather than 0, and no range is
     * checked.
     */
    Integer rating;
    Tag[] cuisine_type;
    String user_id;
    String last_updated;
    String latitude;
    String longitude;
    String timestamp;
    String google_vision_status;


    public void setMealId(String mealId) {
        this.meal_id = mealId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menu_item_id = menuItemId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurant_id = restaurantId;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    /**
     * last_updated and timestamp are kept as two separate strings, each stored exactly as the
     * caller formats it.
     */
    public void setLastUpdated(String last_updated) {
        this.last_updated = last_updated;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setGoogleVisionStatus(String googleVisionStatus) {
        this.google_vision_status = googleVisionStatus;
    }
}
