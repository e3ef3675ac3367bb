/*
 * Request for editing a review, carrying both the old and the new review text and rating. It also
 * holds the meal, menu item, restaurant, user and review ids, an action string and a reported
 * flag. Apart from getNewReview, the class exposes only setters, so the object is filled field by
 * field before it is sent.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class EditReviewRequest implements Serializable {
    String meal_id;
    String menu_item_id;
    String restaurant_id;
    String old_review;
    String new_review;
    /**
     * Boxed Float fields, so a rating that is never set stays null rather than 0.
     */
    Float old_rating;
    Float new_rating;

    /**
     * Boxed Boolean, so it is null until setReported is called.
     */
    Boolean is_reported;

    String user_id;
    String review_id;
    String action;

    public void setMealId(String meal_id) {
        this.meal_id = meal_id;
    }


    public void setMenuItemId(String menu_item_id) {
        this.menu_item_id = menu_item_id;
    }

    public void setRestaurantId(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public void setOldReview(String old_review) {
        this.old_review = old_review;
    }

    public String getNewReview() {
        return new_review;
    }


    public void setNewReview(String new_review) {
        this.new_review = new_review;
    }

    public void setOldRating(Float old_rating) {
        this.old_rating = old_rating;
    }

    public void setNewRating(Float new_rating) {
        this.new_rating = new_rating;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setReviewId(String review_id) {
        this.review_id = review_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setReported(Boolean reported) {
        is_reported = reported;
    }

}
