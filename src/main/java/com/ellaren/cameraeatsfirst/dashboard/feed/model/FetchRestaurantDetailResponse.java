/*
 * Restaurant detail response: a status, a message with no getter, and a Data body. The body
 * describes the place, its opening status, tags, contact details and menu links. Data is an inner
 * class, so each instance is tied to a response instance.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FetchRestaurantDetailResponse implements Serializable {
    String status;
    Data data;
    String message;

    public String getStatus(){
        return status;
    }

    public Data getData(){
        return data;
    }

    public class Data implements Serializable{
        String description;
        String restaurant_name;
        String status_now;
        Boolean is_open;

        /**
         * Tags here are plain strings, unlike the Tag array in FeedModel.
         */
        String[] tags;
        String contact;
        String address;
        String menu_url;
        String menu_provider;
        String venue_info_provider;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContact() {
            return contact;
        }

        public String getDescription() {
            return description;
        }

        public String getMenuProvider() {
            return menu_provider;
        }

        public String getMenuUrl() {

            return menu_url;
        }
        public String getRestaurantName(){
            return restaurant_name;
        }
        public void setRestaurantName(String restaurantName){
            this.restaurant_name = restaurantName;
        }

        public String getStatusNow(){
            return status_now;
        }

        /**
         * Only address, restaurant name and status_now have setters; every other field keeps the
         * value it arrived with.
         */
        public void setStatusNow(String statusNow){
            status_now = statusNow;
        }

        public String[] getTags(){
            return tags;
        }


        public String getVenueInfoProvider() {
            return venue_info_provider;
        }
    }
}
