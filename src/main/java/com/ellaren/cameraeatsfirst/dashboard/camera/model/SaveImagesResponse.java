/*
 * Holds the reply to saving an image: status fields, the Google vision status, follow data, an
 * ImageInfo with the created meal and image ids, and a FeedDetail describing the resulting feed
 * entry with its restaurant, menu item, user and location details. Its fields are read through
 * getters; only the vision status and the feed entry's address can be changed through setters.
 * ImageInfo and FeedDetail are inner, not static, classes, so each instance belongs to an
 * enclosing SaveImagesResponse.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;

import java.io.Serializable;

public class SaveImagesResponse implements Serializable {
    String status_code;
    String message;
    String status;
    String google_vision_status;
    String follow_id;
    Boolean is_following;
    /**
     * The counts are primitive ints, so an absent value reads as 0, and the outer class has no
     * getters for them.
     */
    int follower_count;
    int followee_count;
    ImageInfo image_info;
    FeedDetail news_feed_details;

    public void setGoogleVisionStatus(String googleVisionStatus) {
        this.google_vision_status = googleVisionStatus;
    }

    public String getFollowId() {
        return follow_id;
    }

    /**
     * Maps a null is_following to false, so callers get false when the flag was never filled; the
     * result is still a boxed Boolean.
     */
    public Boolean isFollowing() {
        return is_following == null ? false : is_following;
    }

    public String getGoogleVisionStatus() {
        return google_vision_status;
    }

    public ImageInfo getImageInfo() {
        return image_info;
    }

    public FeedDetail getNewsFeedDetails() {
        return news_feed_details;
    }


    public class ImageInfo implements Serializable {
        /**
         * restaurant_id and menu_item_id are held here, but only the meal and image ids have
         * getters.
         */
        String restaurant_id;
        String meal_id;
        String image_id;
        String menu_item_id;


        public String getMealId() {
            return meal_id;
        }

        public String getImageId() {
            return image_id;
        }
    }


    public class FeedDetail implements Serializable {
        String restaurant_name;
        String address;
        /**
         * distance is a primitive float, so getDistance returns 0.0 when no distance was set.
         */
        float distance;
        String image_url;
        String place_id;
        String restaurant_id;
        String review_id;
        String menu_item_id;
        String menu_item_name;
        String last_updated;
        String timestamp;
        String user_id;
        String user_image_url;
        String user_first_name;
        String user_last_name;
        String latitude;
        String longitude;
        Tag[] tags;
        /**
         * geohash_5 has no accessor in this class.
         */
        String geohash_5;
        /**
         * Unlike the other FeedDetail fields these two are private, readable only through their
         * getters, and default to 0.
         */
        private int user_review_count;
        private int follower_count;


        public String getPlaceId() {
            return place_id;
        }

        public String getReviewId() {
            return review_id;
        }

        public String getRestaurantId() {
            return restaurant_id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public float getDistance() {
            return distance;
        }

        public Tag[] getTags() {
            return tags;
        }

        public String getRestaurantName() {
            return restaurant_name;
        }

        public String getMenuItemId() {
            return menu_item_id;
        }

        public String getMenuItemName() {
            return menu_item_name;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getLastUpdated() {
            return last_updated;
        }

        public String getImageUrl() {
            return image_url;
        }

        public String getUserId() {
            return user_id;
        }

        public String getUserImageUrl() {
            return user_image_url;
        }

        public String getUserFirstName() {
            return user_first_name;
        }

        public String getUserLastName() {
            return user_last_name;
        }

        public int getUserReviewCount() {
            return user_review_count;
        }

        public int getFollowerCount() {
            return follower_count;
        }


    }

}
