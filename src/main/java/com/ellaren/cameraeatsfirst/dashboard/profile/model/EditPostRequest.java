/*
 * Builds the body of an edit-post call. The top level names the user, review, meal and image and
 * the user's position. Two nested objects carry the changed review and the changed restaurant and
 * menu item, each pairing old values with new ones. The nested types are inner classes, so each
 * must be created from an EditPostRequest instance, as in request.new UpdatedReviewDetails(),
 * before it is passed to its setter. UpdatedRestaurantMenuDetails in turn holds a
 * NewMenuItemDetail and a NewRestaurantDetail, which are built the same way from the outer
 * request.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;
import java.util.List;

public class EditPostRequest implements Serializable {

    private String user_id;
    private String review_id;
    private String google_vision_status;
    private String image_id;
    private String image_url;
    private String meal_id;
    /**
     * User coordinates are boxed, so they stay null unless setUserLatitude and setUserLongitude
     * are called.
     */
    private Double user_latitude;
    private Double user_longitude;

    private UpdatedReviewDetails updated_review_details;
    private UpdatedRestaurantMenuDetails updated_restaurant_and_menu_details;

    public void setUserLatitude(Double user_latitude) {
        this.user_latitude = user_latitude;
    }

    public void setUserLongitude(Double user_longitude) {
        this.user_longitude = user_longitude;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setReviewId(String review_id) {
        this.review_id = review_id;
    }

    public void setGoogleVisionStatus(String google_vision_status) {
        this.google_vision_status = google_vision_status;
    }

    public void setImageId(String image_id) {
        this.image_id = image_id;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public void setMealId(String meal_id) {
        this.meal_id = meal_id;
    }

    public void setUpdatedReviewDetails(UpdatedReviewDetails updated_review_details) {
        this.updated_review_details = updated_review_details;
    }

    public void setUpdatedRestaurantMenuDetails(UpdatedRestaurantMenuDetails updated_restaurant_and_menu_details) {
        this.updated_restaurant_and_menu_details = updated_restaurant_and_menu_details;
    }

    /**
     * Carries old and new review text and old and new ratings, together with the previous menu
     * item and restaurant ids. Ratings are Integer here, so a float rating such as the one
     * EditPost holds must be converted first, for example 4.0f to 4.
     */
    public class UpdatedReviewDetails implements Serializable {
        private String old_menu_item_id;
        private String old_restaurant_id;
        private String old_review;
        private String new_review;
        private Integer old_rating;
        private Integer new_rating;

        public void setNewReview(String new_review) {
            this.new_review = new_review;
        }

        public void setOldReview(String old_review) {
            this.old_review = old_review;
        }

        public void setOldRestaurantId(String old_restaurant_id) {
            this.old_restaurant_id = old_restaurant_id;
        }

        public void setNewRating(Integer new_rating) {
            this.new_rating = new_rating;
        }

        public void setOldRating(Integer old_rating) {
            this.old_rating = old_rating;
        }

        public void setOldMenuItemId(String old_menu_item_id) {
            this.old_menu_item_id = old_menu_item_id;
        }
    }

    /**
     * Describes a change of restaurant or menu item: old and new restaurant ids, the old menu item
     * id and rating, a provider restaurant id with coordinates, and nested details for the new
     * menu item and the new restaurant. Only the provider id, latitude and old restaurant id can
     * be read back; the other fields are write-only.
     */
    public class UpdatedRestaurantMenuDetails implements Serializable {
        private String old_restaurant_id;
        private String new_restaurant_id;
        private String provider_restaurant_id;
        /**
         * Latitude and longitude exist both here and in NewRestaurantDetail, and these setters
         * fill only this level, so the nested object needs its own values.
         */
        private Double latitude;
        private String old_menu_item_id;
        private NewMenuItemDetail new_menu_item_details;
        private NewRestaurantDetail new_restaurant_details;
        private Integer old_rating;
        private String menu_item_name;
        private Double longitude;

        public void setNewRestaurantId(String new_restaurant_id) {
            this.new_restaurant_id = new_restaurant_id;
        }

        public String getProviderRestaurantId( ) {
            return provider_restaurant_id;
        }

        public Double getLatitude() {
            return latitude;
        }

        public String getOldRestaurantId() {
            return old_restaurant_id;
        }

        public void setProviderRestaurantId(String provider_restaurant_id) {
            this.provider_restaurant_id = provider_restaurant_id;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setOldRestaurantId(String old_restaurant_id) {
            this.old_restaurant_id = old_restaurant_id;
        }

        public void setOldRating(Integer old_rating) {
            this.old_rating = old_rating;
        }

        public void setMenuItemName(String menu_item_name) {
            this.menu_item_name = menu_item_name;
        }

        public void setOldMenuItemId(String old_menu_item_id) {
            this.old_menu_item_id = old_menu_item_id;
        }

        public void setNewMenuItemDetails(NewMenuItemDetail new_menu_item_details) {
            this.new_menu_item_details = new_menu_item_details;
        }

        public void setNewRestaurantDetails(NewRestaurantDetail new_restaurant_details) {
            this.new_restaurant_details = new_restaurant_details;
        }
    }

    /**
     * Location of a newly chosen restaurant. provider_restaurant_id has no setter, so these
     * methods cannot fill it and it stays null.
     */
    public class NewRestaurantDetail implements Serializable {
        private Double latitude;
        private String provider_restaurant_id;
        private Double longitude;

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Name of a new menu item. The tags list has no setter and no initializer, so it stays null
     * after construction.
     */
    public class NewMenuItemDetail implements Serializable {
        private String menu_item_name;
        private List<String> tags;

        public void setMenuItemName(String menu_item_name) {
            this.menu_item_name = menu_item_name;
        }
    }
}
