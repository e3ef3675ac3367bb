/*
 * Gathers what is sent when a photographed dish is saved: the image URL, menu item and restaurant
 * details, the restaurant's and the user's coordinates, the city, identity id, vision status,
 * price, currency, tags and description. Callers fill it through setters, and only the menu item
 * name, restaurant name, image URL, vision status and tags can be read back. Fields such as
 * restaurant_id, symbol, update_menu and unpublished_image_id have no setter here, so they keep
 * their defaults unless something inside the package sets them.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;

import java.io.Serializable;

public class SaveImagesRequest implements Serializable{

    String image_url;
    String menu_item_name;
    String menu_item_id;
    String restaurant_name;
    String restaurant_id;
    /**
     * provider_restaurant_id and restaurant_id are separate fields; setProviderRestaurantId writes
     * only the former.
     */
    String provider_restaurant_id;
    String latitude;
    String longitude;
    String city;
    String identity_id;
    String google_vision_status;
    String price;
    String currency;
    String symbol;
    String user_latitude;
    String user_longitude;
    /**
     * update_menu is a primitive boolean, so it defaults to false rather than null.
     */
    boolean update_menu;
    String unpublished_image_id;
    Tag[] tags;
    String menu_description;




    public void setIdentityId(String identityId) {
        this.identity_id = identityId;
    }

    public String getMenuItemName() {
        return menu_item_name;
    }

    public void setMenuItemName(String menuItemName) {
        this.menu_item_name = menuItemName;
    }

    public void setMenuItemId(String menuItemId) {
        this.menu_item_id = menuItemId;
    }


    public String getRestaurantName() {
        return restaurant_name;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurant_name = restaurantName;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String imageUrl) {
        this.image_url = imageUrl;
    }

    public String getGoogleVisionStatus() {
        return google_vision_status;
    }

    public void setGoogleVisionStatus(String googleVisionStatus) {
        this.google_vision_status = googleVisionStatus;
    }

    public void setProviderRestaurantId(String id) {
        this.provider_restaurant_id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Tag[] getTags() {
        return tags;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getTags.
     */
    public void setTags(Tag[] tags) {
        this.tags = tags;
    }


    public void setMenuDescription(String menuDescription) {
        this.menu_description = menuDescription;
    }

    public void setUserLatitude(String userLatitude) {
        this.user_latitude = userLatitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.user_longitude = userLongitude;
    }


}
