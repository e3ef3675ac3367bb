/*
 * Models a search response: a status string and a list of MenuItem entries, each a dish at a
 * restaurant with position, distance, rating, tags, address and image. A MenuItem's identity is
 * its menu_item_id: equals, hashCode and compareTo all go by that id, so items can be deduplicated
 * in hash-based sets and sorted by id. A MenuItem can also be built from a feed item, which copies
 * the fields the two types share and leaves the rest null.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;

import java.io.Serializable;
import java.util.List;

public class ElasticSearchDBResponse implements Serializable {


    String status;

    List<MenuItem> data;


    public String getStatus() {
        return status;
    }

    public List<MenuItem> getData() {
        return data;
    }


    /**
     * An inner (non-static) class, so every instance is tied to an enclosing
     * ElasticSearchDBResponse. It implements the raw Comparable, so compareTo takes an Object and
     * casts it.
     */
    public class MenuItem implements Serializable,Comparable {

        String menu_item_id;

        String _score;

        String geohash_6;

        Boolean open_now;

        String menu_item_name;

        String timestamp;

        String restaurant_name;

        String geohash;

        String distance;

        Integer reviews_count;

        String place_id;

        String longitude;

        String latitude;

        String restaurant_id;

        String vicinity;


        /**
         * Boxed, so isRestaurantCard returns null when this is unset, as it is for items built
         * from a feed item.
         */
        Boolean is_restaurant_card;

        Double average_rating;

        Tag[] tags;

        String geohash_5;

        String created_by;

        String provider_restaurant_id;

        String created_date;


        String image_url;

        String address;

        @Override
        public int compareTo(Object o) {
            // The cast requires the argument to be a MenuItem; any other type throws
            // ClassCastException before any comparison is made.
            return compareByMenuItemId((MenuItem) o);
        }

        /**
         * Copies eleven fields from the feed item: distance, reviews count, place and restaurant
         * ids, coordinates, names, image URL and address. All other fields, such as open_now,
         * average_rating, tags, vicinity and is_restaurant_card, stay null.
         */
        public MenuItem(FetchRestaurantPostsResponse.Item item){
            this.distance = item.getDistance();
            this.reviews_count = item.getReviewsCount();
            this.place_id = item.getPlaceId();
            this.longitude = item.getLongitude();
            this.latitude = item.getLatitude();
            this.restaurant_id = item.getRestaurantId();
            this.restaurant_name = item.getRestaurantName();
            this.menu_item_id = item.getMenuItemId();
            this.menu_item_name = item.getMenuItemName();
            this.image_url = item.getImageUrl();
            this.address = item.getAddress();
        }

        @Override
        public boolean equals(Object obj) {
            // Two MenuItems are equal when their menu_item_id strings are equal, whatever the
            // other fields hold. For example, two items with id "42" but different names are
            // equal. For null or a non-MenuItem argument, super.equals compares references and so
            // returns false.
            if(obj instanceof MenuItem){
                MenuItem menuItem = (MenuItem) obj;
                if(this.menu_item_id.equals(menuItem.getMenuItemId())){
                    return true;
                }
                return false;
            }
            return super.equals(obj);
        }

        /**
         * Matches equals: items with the same menu_item_id share a hash code.
         */
        @Override
        public int hashCode() {
            return menu_item_id == null ? 0 : menu_item_id.hashCode();
        }

        /**
         * Orders by menu_item_id; the same id gives 0.
         */
        public int compareByMenuItemId(MenuItem item) {
            // This is plain String order, not numeric order. For ids "a10" and "a9" the result is
            // negative, because '1' sorts before '9'.
            return getMenuItemId().compareTo(item.getMenuItemId());
        }

        public String getDistance() {
            return distance;
        }

        public Boolean getOpenNow() {
            return open_now;
        }

        public Integer getReviewsCount() {
            return reviews_count;
        }

        public String getPlaceId() {
            return place_id;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getRestaurantId() {
            return restaurant_id;
        }

        public String getMenuItemId() {
            return menu_item_id;
        }

        public Double getAverageRating() {
            return average_rating;
        }

        public Tag[] getTags() {
            return tags;
        }

        public String getRestaurantName() {
            return restaurant_name;
        }

        public String getMenuItemName() {
            return menu_item_name;
        }

        public String getImageUrl() {
            return image_url;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Returns the boxed value. A caller that unboxes it into a boolean gets a
         * NullPointerException when the field is unset.
         */
        public Boolean isRestaurantCard(){
            return is_restaurant_card;
        }

        public String getVicinity(){
            return vicinity;
        }

    }

}
