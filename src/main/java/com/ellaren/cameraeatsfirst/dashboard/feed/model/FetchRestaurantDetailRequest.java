/*
 * Request for a restaurant's details, identified by restaurant id and place id and described by
 * name, coordinates and address. The coordinates are boxed Doubles, so an unset one stays null
 * rather than 0.0. Every field is write-only and filled through its setter.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FetchRestaurantDetailRequest implements Serializable{
    String restaurant_id;
    String place_id;
    String restaurant_name;
    Double latitude;
    Double longitude;
    String address;

    public void setRestaurantName(String restaurantName){
        this.restaurant_name = restaurantName;
    }

    public void setRestaurantId(String restaurantId){
        this.restaurant_id = restaurantId;
    }

    public void setLatitude(Double latitude){
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude){
        this.longitude = longitude;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public void setPlaceId(String placeId){
        this.place_id = placeId;
    }
}
