/*
 * Models a user-logs response: a status, a continuation key, the user's details, and a map from a
 * string key to lists of DishGroup. Each DishGroup holds RestaurantDetail entries with a
 * timestamp. A RestaurantDetail can also be built from a FeedModel, and it converts its reactor
 * list to and from the feed's ReactorDetails type, so entries can move between the two models.
 * Every nested type is an inner class and needs a UserLogsResponse instance to construct, as in
 * response.new RestaurantDetail(feedModel). TimelineBuilder sorts the map's keys and groups and
 * flattens them into one list.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ReactorDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLogsResponse implements Serializable {

    String status;
    LastEvaluatedKey LastEvaluatedKey;
    /**
     * The map is keyed by string. TimelineBuilder sorts these keys in reverse string order and
     * sorts each group list by timestamp.
     */
    Map<String, List<DishGroup>> data;
    UserDetail user_details;

    public String getStatus() { return status; }

    public LastEvaluatedKey getLastEvaluatedKey() {
        return LastEvaluatedKey;
    }

    public Map<String, List<DishGroup>> getData() {
        return data;
    }

    public UserDetail getUserDetails() {
        return user_details;
    }

    /**
     * This is a raw Comparable. compareTo casts its argument to DishGroup, so comparing with any
     * other type throws ClassCastException.
     */
    public class DishGroup implements Serializable, Comparable {
        List<RestaurantDetail> restaurant_details;
        String timestamp;
        String address;
        String restaurant_id;
        String restaurant_name;

        public List<RestaurantDetail> getRestaurantDetails() {
            return restaurant_details;
        }

        public String getTimestamp() {
            return timestamp;
        }

        @Override
        public int compareTo(Object o) {
            // Orders by the timestamp string, character by character, so "9" sorts after "10". A
            // null timestamp on this group throws NullPointerException.
            return this.getTimestamp().compareTo(((DishGroup) o).getTimestamp());
        }
    }

    public class RestaurantDetail implements Serializable {
        String meal_id;
        String address;
        private String review_id;
        Float rating;
        String timestamp;
        String review;
        String google_vision_status;
        /**
         * These primitive counts read as 0 when absent, and they have getters only.
         */
        private int followee_count;
        private int follower_count;
        String user_id;
        String restaurant_id;
        String place_id;
        String restaurant_name;
        /**
         * There are three image URL arrays, and the FeedModel constructor fills only image_urls.
         */
        String[] small_image_urls;
        String[] image_urls;
        String[] medium_image_urls;
        Tag[] tags;
        String menu_item_id;
        String menu_item_name;
        String image_id;
        SelfReactionDetails self_reaction_details;
        List<ReactorDetail> reactor_details;
        ReactionDetails reaction_details;
        String category_type;
        String cuisine_type;
        Double distance;
        /**
         * This is boxed, so it can be unset, and getShowDate maps null to false.
         */
        Boolean showDate;
        Double latitude;
        Double longitude;
        Integer comments_count;
        MenuItemDetail menu_item_details;
        Boolean notification_read_status;

        /**
         * Copies a feed entry into the profile shape. Fields the feed entry does not supply stay
         * at their defaults: small and medium image URLs, follower and followee counts, reaction
         * details, distance, category, cuisine, user id, menu item details and read status.
         */
        public RestaurantDetail(FeedModel it) {
            // The rating goes through int and then float, so 4 becomes 4.0f, and a null rating
            // stays null.
            setRating(it.getRating()!=null?(float)(int)it.getRating():null);
            setRestaurantId(it.getRestaurantId());
            setPlaceId(it.getPlaceId());
            // A SelfReactionDetails object is always attached, even when it holds a null reaction,
            // so setSelfReactionType later has a target.
            SelfReactionDetails self_reaction_details = new SelfReactionDetails();
            self_reaction_details.setReactionType(it.getUserReaction()!=null?it.getUserReaction():null);
            setSelfReactionDetails(self_reaction_details);
            setRestaurantName(it.getRestaurantName());
            setReview(it.getReview()!=null?it.getReview():null);
            setGoogleVisionStatus(it.getGoogleVisionStatus());
            // Coordinates are parsed only when latitude is a non-empty string. Longitude is then
            // parsed without its own check, so a null longitude throws NullPointerException and a
            // non-numeric one throws NumberFormatException.
            if (it.getLatitude() != null && it.getLatitude().length() > 0) {
                setLatitude(Double.valueOf(it.getLatitude()));
                setLongitude(Double.valueOf(it.getLongitude()));
            }
            setMealId(it.getMealId());
            setTags(it.getTags()!=null?it.getTags():null);
            setTimestamp(it.getTimestamp());
            // The array has four slots, but only the first holds the feed's single image URL; the
            // other three stay null.
            String[] imageUrls = new String[4];
            imageUrls[0] = it.getImageUrl();
            setImageUrls(imageUrls);
            setAddress(it.getAddress());
            setMenuItemId(it.getMenuItemId());
            setMenuItemName(it.getMenuItemName());
            setImageId(it.getImageId());
            ReactorDetail reactorDetails = new ReactorDetail();
            List<ReactorDetail> reactorList = new ArrayList<>();
            // When the feed entry has no reactors, reactor_details stays null rather than becoming
            // an empty list.
            if (it.getReactorDetails() != null) {
                for (ReactorDetails feedReactor: it.getReactorDetails()) {
                    reactorList.add(new ReactorDetail(feedReactor));
                }
                setReactorDetails(reactorList);
            }
            // Only a non-null count is copied, so an absent count leaves comments_count null.
            if (it.getCommentsCount()!=null)
                setCommentsCount(it.getCommentsCount());
            setReviewId(it.getReviewId());
            setPlaceId(it.getPlaceId());
        }

        public Boolean getShowDate() {
            // Null is treated as false, so a date shows only on entries set by TimelineBuilder or
            // by setShowDate(true).
            return showDate==null?false:showDate;
        }

        public void setShowDate(Boolean showDate) {
            this.showDate = showDate;
        }

        public Float getRating() {
            return rating;
        }

        public void setRating(Float rating) {
            this.rating = rating;
        }

        public String getRestaurantId() {
            return restaurant_id;
        }

        public void setRestaurantId(String restaurant_id) {
            this.restaurant_id = restaurant_id;
        }

        public SelfReactionDetails getSelfReactionDetails() { return self_reaction_details; }

        /**
         * This does nothing when no SelfReactionDetails is attached; it never creates one.
         */
        public void setSelfReactionType(String self_reaction_type) {
            if (self_reaction_details!=null)
                self_reaction_details.setReactionType(self_reaction_type);
        }

        public void setSelfReactionDetails(SelfReactionDetails self_reaction_details) {
            this.self_reaction_details = self_reaction_details;
        }

        public String getPlaceId() {
            return place_id;
        }

        public void setPlaceId(String place_id) {
            this.place_id = place_id;
        }

        public int getFolloweeCount() { return followee_count; }

        public int getFollowerCount() { return follower_count; }

        public String getRestaurantName() {
            return restaurant_name;
        }

        public void setRestaurantName(String restaurant_name) {
            this.restaurant_name = restaurant_name;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public String getGoogleVisionStatus() { return google_vision_status; }

        public void setGoogleVisionStatus(String google_vision_status) {
            this.google_vision_status = google_vision_status;
        }

        public ReactionDetails getReactionDetails() {
            // The object is created on first use, so callers always get a non-null value whose yum
            // count starts at 0.
            if (reaction_details == null)
                reaction_details = new ReactionDetails();
            return reaction_details;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getMealId() {
            return meal_id;
        }

        public void setMealId(String meal_id) {
            this.meal_id = meal_id;
        }

        public String getReviewId() {
            return review_id;
        }

        public void setReviewId(String review_id) {
            this.review_id = review_id;
        }

        public Tag[] getTags() {
            return tags;
        }

        public void setTags(Tag[] tags) {
            this.tags = tags;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String[] getImageUrls() {
            return image_urls;
        }

        public void setImageUrls(String[] image_urls) {
            this.image_urls = image_urls;
        }

        public String getImageId() {
            return image_id;
        }

        public void setImageId(String image_id) {
            this.image_id = image_id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<ReactorDetail> getReactorDetails() {
            return reactor_details;
        }

        /**
         * Converts each reactor back to the feed's ReactorDetails, passing its name, image URL and
         * user id, with an empty string as the second argument. Returns null, not an empty list,
         * when there are no reactors.
         */
        public List<ReactorDetails> toReactorDetailsList() {
            if (reactor_details == null)
                return null;
            List<ReactorDetails> reactors = new ArrayList<>();
            for (int i=0; i<reactor_details.size(); i++) {
                reactors.add(new ReactorDetails(reactor_details.get(i).getUserFirstName(),"",reactor_details.get(i).getUserImageUrl(),reactor_details.get(i).getUserId()));
            }
            return reactors;
        }

        public void setReactorDetailsList(List<ReactorDetails> list) {
            // Null sets the field to null. Otherwise the existing list is emptied and refilled in
            // place, so a list handed in earlier through setReactorDetails is changed too.
            if (list == null){
                reactor_details = null;
                return;
            }
            if (reactor_details == null)
                reactor_details = new ArrayList<>();
            reactor_details.clear();
            for (int i=0; i<list.size(); i++) {
                reactor_details.add(new ReactorDetail(list.get(i)));
            }
        }

        public void setReactorDetails(List<ReactorDetail> reactor_details) {
            this.reactor_details = reactor_details;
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

        public Integer getCommentsCount() {
            return comments_count;
        }

        public void setCommentsCount(Integer comments_count) {
            this.comments_count = comments_count;
        }

        @Override
        public boolean equals(Object obj) {
            // Two entries are equal when their meal ids hold the same characters, for example two
            // objects that both have meal id "m1". A null meal id on either side throws
            // NullPointerException, and a mismatch falls back to identity.
            if (obj instanceof RestaurantDetail){
                RestaurantDetail other=(RestaurantDetail) obj;
                if(meal_id.contentEquals(other.getMealId())){
                    return true;
                }
            }

            return super.equals(obj);
        }
    }

    public class SelfReactionDetails implements Serializable {
        String reaction_type;
        String timestamp;

        public String getReactionType() {
            return reaction_type;
        }

        public void setReactionType(String reaction_type) {
            this.reaction_type = reaction_type;
        }
    }

    /**
     * Holds a reactor in profile form. The second constructor copies the name, image URL and id
     * from the feed's ReactorDetails.
     */
    public class ReactorDetail implements Serializable {
        String user_first_name;
        String user_image_url;
        String user_id;

        public String getUserId() {
            return user_id;
        }

        public void setUserId(String user_id) {
            this.user_id = user_id;
        }

        public String getUserFirstName() {
            return user_first_name;
        }

        public void setUserFirstName(String user_first_name) {
            this.user_first_name = user_first_name;
        }

        public String getUserImageUrl() {
            return user_image_url;
        }

        public void setUserImageUrl(String user_image_url) {
            this.user_image_url = user_image_url;
        }

        /**
         * Builds an empty reactor whose fields stay null until set.
         */
        public ReactorDetail() {}

        public ReactorDetail(ReactorDetails reactorDetails){
            setUserFirstName(reactorDetails.getUserFirstName());
            setUserImageUrl(reactorDetails.getUserImageUrl());
            setUserId(reactorDetails.getUserId());
        }
    }

    /**
     * Holds only a yum count, which starts at 0 because it is a primitive int.
     */
    public class ReactionDetails implements Serializable {
        int yum_count;

        public int getYumCount() {
            return yum_count;
        }

        public void setYumCount(int yum_count) {
            this.yum_count = yum_count;
        }
    }

    /**
     * Holds a menu item name and tags, with no accessors.
     */
    public class MenuItemDetail implements Serializable {
        String menu_item_name;
        List<String> tags;
    }

    /**
     * Holds the profile owner's details. The getters turn a null count into 0, while is_following
     * is primitive and reads false when absent.
     */
    public class UserDetail implements Serializable {
        String user_id;
        String user_email;
        String user_image_url;
        String user_first_name;
        String user_last_name;
        String user_gender;
        String user_age;
        boolean is_following;
        Boolean reported_before;
        Integer follower_count;
        Integer user_review_count;

        public String getUserId() {
            return user_id;
        }

        public void setUserId(String user_id) {
            this.user_id = user_id;
        }

        public String getUserFirstName() {
            return user_first_name;
        }

        public void setUserFirstName(String user_first_name) {
            this.user_first_name = user_first_name;
        }

        public String getUserLastName() {
            return user_last_name;
        }

        /**
         * For example, a response with no review count gives 0 here instead of throwing on
         * unboxing.
         */
        public Integer getUserReviewCount() { return user_review_count==null?0:user_review_count; }

        public String getUserImageUrl() {
            return user_image_url;
        }

        public int getFollowerCount() { return follower_count==null?0:follower_count; };

        public boolean isFollowing() {return is_following;}
    }
}
