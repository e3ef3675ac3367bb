/*
 * Holds the editable state of one post: the meal and menu item, the review text and rating, and
 * the restaurant it was logged at, with its place id, coordinates and address. Callers fill it
 * through setters and read most fields back through getters, but the place id and both coordinates
 * have setters only.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class EditPost implements Serializable {

    String meal_id;
    String menu_item_id;
    String menu_item_name;
    String review_id;
    String review;
    /**
     * This is a primitive float, so an unset rating reads as 0.0 rather than null.
     */
    float rating;
    String place_id;
    Double restaurant_lat;
    String restaurant_name;
    String restaurant_id;
    Double restaurant_long;
    String address;

    public String getMealId() {
        return meal_id;
    }

    public void setMealId(String meal_id) {
        this.meal_id = meal_id;
    }

    public String getMenuItemId() {
        return menu_item_id;
    }

    public void setMenuItemId(String menu_item_id) {
        this.menu_item_id = menu_item_id;
    }

    public String getMenuItemName() {
        return menu_item_name;
    }

    public void setMenuItemName(String menu_item_name) {
        this.menu_item_name = menu_item_name;
    }

    public String getReviewId() {
        return review_id;
    }

    public void setReviewId(String review_id) {
        this.review_id = review_id;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setPlaceId(String place_id) {
        this.place_id = place_id;
    }

    public String getRestaurantId() {
        return restaurant_id;
    }

    public void setRestaurantId(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public String getRestaurantName() {
        return restaurant_name;
    }

    public void setRestaurantName(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    /**
     * Latitude and longitude are boxed Double values, so null can stand for an unknown position,
     * which the primitive float rating cannot do.
     */
    public void setRestaurantLat(Double restaurant_lat) {
        this.restaurant_lat = restaurant_lat;
    }

    public void setRestaurantLong(Double restaurant_long) {
        this.restaurant_long = restaurant_long;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


}
