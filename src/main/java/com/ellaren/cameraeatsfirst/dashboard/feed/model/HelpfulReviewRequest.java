/*
 * Holds a request that marks a review with an action string, naming the review by meal,
 * restaurant, menu item and review ids along with the acting user's id. Every field is write-only
 * through setters, and nothing here checks the values, so any id left unset stays null.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class HelpfulReviewRequest implements Serializable {
    String meal_id;
    String restaurant_id;
    String menu_item_id;
    String review_id;
    String action;
    String user_id;

    public void setMealId(String mealId) {
        this.meal_id = mealId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurant_id = restaurantId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menu_item_id = menuItemId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setReviewId(String reviewId) {
        this.review_id = reviewId;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
}
