/*
 * Carries the restaurant-posts result as a status string and a data wrapper holding an array of
 * menu-item entries. Each Item is built either from an ElasticSearchDBResponse.MenuItem or from a
 * FeedModel. Both constructors copy the same set of fields by hand and convert the source Tag
 * array into this class's own Tags objects. Data, Item, Geometry and Tags are inner classes, so
 * building an Item needs an enclosing response, as in response.new Item(menuItem).
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;

import java.io.Serializable;

public class FetchRestaurantPostsResponse implements Serializable {
    String status;
    Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        /**
         * Stays null unless populated, so callers of getItems must check before iterating.
         */
        Item[] items;

        public Item[] getItems() {
            return items;
        }
    }

    public class Item implements Serializable {
        Double average_rating;
        String distance;
        String image_url;
        String latitude;
        String longitude;
        String menu_item_id;
        String menu_item_name;
        String place_id;
        String restaurant_id;
        String restaurant_name;
        String address;
        Geometry geometry;
        Integer reviews_count;
        Tags[] tags;

        String price;
        String currency;
        String symbol;
        String city;
        String description;
        String vicinity;

        /**
         * Copies the menu item field by field, and its average rating is assigned without
         * conversion.
         */
        public Item(ElasticSearchDBResponse.MenuItem menuItem) {
            this.average_rating = menuItem.getAverageRating();
            this.distance = menuItem.getDistance();
            this.image_url = menuItem.getImageUrl();
            this.latitude = menuItem.getLatitude();
            this.longitude = menuItem.getLongitude();
            this.menu_item_id = menuItem.getMenuItemId();
            this.menu_item_name = menuItem.getMenuItemName();
            this.place_id = menuItem.getPlaceId();
            this.restaurant_id = menuItem.getRestaurantId();
            this.restaurant_name = menuItem.getRestaurantName();
            this.address = menuItem.getAddress();
            this.reviews_count = menuItem.getReviewsCount();
            // A null tag array leaves tags null, and an empty one yields an empty array. Each
            // element must be non-null, because its id and name are read directly. For three
            // source tags the loop fills slots 0, 1 and 2 in turn, so the output keeps the source
            // order.
            if (menuItem.getTags() != null) {
                Tags[] tagModelArray = new Tags[menuItem.getTags().length];
                int counter = 0;
                for (Tag tag : menuItem.getTags()) {
                    Tags tagModel = new Tags();
                    tagModel.setTagId(tag.getTagId());
                    tagModel.setTagName(tag.getTagName());
                    tagModelArray[counter++] = tagModel;
                }
                this.tags = tagModelArray;
            }
        }

        /**
         * average_rating takes the model's rating, and stays null when the model has none.
         */
        public Item(FeedModel feedModel) {
            // Here the rating is a boxed number, so it is checked before doubleValue is called,
            // which would throw on null.
            if (feedModel.getRating() != null) {
                this.average_rating = feedModel.getRating().doubleValue();
            }
            // Takes the formatted distance rather than a raw value.
            this.distance = feedModel.getFormattedDistance();
            this.image_url = feedModel.getImageUrl();
            this.latitude = feedModel.getLatitude();
            this.longitude = feedModel.getLongitude();
            this.menu_item_id = feedModel.getMenuItemId();
            this.menu_item_name = feedModel.getMenuItemName();
            this.place_id = feedModel.getPlaceId();
            this.restaurant_id = feedModel.getRestaurantId();
            this.restaurant_name = feedModel.getRestaurantName();
            this.address = feedModel.getAddress();
            this.reviews_count = feedModel.getReviewsCount();
            // Same conversion as in the MenuItem constructor: null stays null, and the result
            // matches the source in length and order.
            if (feedModel.getTags() != null) {
                Tags[] tagModelArray = new Tags[feedModel.getTags().length];
                int counter = 0;
                for (Tag tag : feedModel.getTags()) {
                    Tags tagModel = new Tags();
                    tagModel.setTagId(tag.getTagId());
                    tagModel.setTagName(tag.getTagName());
                    tagModelArray[counter++] = tagModel;
                }
                this.tags = tagModelArray;
            }
        }

        public Double getAverageRating() {
            return average_rating;
        }

        public String getDistance() {
            return distance;
        }

        public String getImageUrl() {
            return image_url;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getMenuItemId() {
            return menu_item_id;
        }

        public String getMenuItemName() {
            return menu_item_name;
        }

        public String getPlaceId() {
            return place_id;
        }

        public String getRestaurantId() {
            return restaurant_id;
        }

        public String getRestaurantName() {
            return restaurant_name;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Address is the only Item field with a setter, so it can be replaced after construction
         * while the other fields stay as copied.
         */
        public void setAddress(String address) {
            this.address = address;
        }

        public Integer getReviewsCount() {
            return reviews_count;
        }

        /**
         * Returns the internal array itself, so any change the caller makes to it shows up in this
         * item.
         */
        public Tags[] getTags() {
            return tags;
        }
    }

    public class Geometry implements Serializable {
        Double lat;
        Double lng;
    }

    /**
     * Only tag_name can be read back here; tag_id is written by the Item constructors and nothing
     * in this class reads it.
     */
    public class Tags implements Serializable {
        String tag_id;
        String tag_name;

        public void setTagId(String tagId) {
            this.tag_id = tagId;
        }

        public String getTagName() {
            return tag_name;
        }

        public void setTagName(String tagName) {
            this.tag_name = tagName;
        }
    }
}
