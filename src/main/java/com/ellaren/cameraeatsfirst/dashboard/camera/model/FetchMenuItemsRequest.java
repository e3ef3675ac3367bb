/*
 * Carries the four values of a menu-items query: an id, a restaurant name, and a latitude and
 * longitude held as strings. Each getter and setter reads or writes one package-private field with
 * no checking, so nulls pass through unchanged.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;

public class FetchMenuItemsRequest implements Serializable {

    String id;
    String restaurant_name;
    String latitude;
    String longitude;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRestaurantName() {
        return restaurant_name;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurant_name = restaurantName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
