/*
 * Holds one feed post: its image, restaurant, menu item, author, counts, tags, review and
 * location. Besides the empty constructor, four constructors each copy the subset of fields that
 * one response type carries and leave the rest at Java defaults, so which getters return data
 * depends on where the post came from. Several getters turn missing values into fixed text, and
 * equals compares meal ids alone, so collections that use equals treat two instances with the same
 * meal id as one post.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import android.util.Log;

import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class FeedModel extends Observable implements Serializable {
    String follow_id;
    private String image_url;
    private String image_id;
    private String restaurant_name;
    private String restaurant_id;
    private String user_reaction;
    private String menu_item_name;
    private String menu_item_id;
    private String address;
    private String latitude;
    private String longitude;
    private String meal_id;
    private String user_id;
    private String timestamp;
    private String user_image_url;
    private String user_first_name;
    private String user_last_name;
    private String last_updated;
    private Tag[] tags;
    private String review;
    /**
     * Boxed Integer: null means the post has no rating, as in the user-log constructor when the
     * source rating is null.
     */
    private Integer rating;
    /**
     * Primitive counts default to 0 when a constructor does not set them.
     */
    private int yum_count;
    private int follower_count;
    private int followee_count;
    private Integer comments_count;
    private String google_vision_status;
    private int user_review_count;
    private boolean is_following;
    private String place_id;
    private Float distance;
    /**
     * Stays null unless set; only the user-log constructor fills it, always with a non-null list
     * that may be empty.
     */
    private List<ReactorDetails> reactor_details = null;
    private String cuisineType;
    Integer reviews_count;
    private String review_id;

    /**
     * Leaves every field at its Java default, so strings are null and counts are 0. getLastUpdated
     * then returns "0" and the coordinate getters return empty strings.
     */
    public FeedModel() {

    }

    /**
     * Builds a post from the upload response. Most fields come from its news-feed detail, while
     * meal id, image id, vision status, follow id and the following flag come from the top-level
     * body and its image info. Restaurant and menu item names are trimmed, so both must be
     * non-null. Yum count starts at 0 and the user's reaction at null.
     */
    public FeedModel(SaveImagesResponse body) {
        setYumCount(0);
        SaveImagesResponse.FeedDetail data = body.getNewsFeedDetails();

        setImageUrl(data.getImageUrl());
        setRestaurantName(data.getRestaurantName().trim());
        setMealId(body.getImageInfo().getMealId());
        setLatitude(data.getLatitude());
        setLongitude(data.getLongitude());
        setLastUpdated(data.getLastUpdated());
        setUserReaction(null);
        setMenuItemName(data.getMenuItemName().trim());
        setMenuItemId(data.getMenuItemId());
        setUserId(data.getUserId());
        setUserImageUrl(data.getUserImageUrl());
        setUserFirstName(data.getUserFirstName());
        setUserLastName(data.getUserLastName());

        setRestaurantId(data.getRestaurantId());
        setTags(data.getTags());
        setTimestamp(data.getTimestamp());
        setUserReviewCount(data.getUserReviewCount());

        setGoogleVisionStatus(body.getGoogleVisionStatus());
        setImageId(body.getImageInfo().getImageId());

        setFollowId(body.getFollowId());
        setFollowing(body.isFollowing());
        setAddress(body.getNewsFeedDetails().getAddress());

        setReviewId(body.getNewsFeedDetails().getReviewId());

        setPlaceId(body.getNewsFeedDetails().getPlaceId());
        // Both values are assigned directly. If distance is null, getFormattedDistance returns an
        // empty string.
        distance = data.getDistance();
        follower_count = data.getFollowerCount();
    }


    /**
     * A restaurant-post item carries only image, restaurant, location and menu item data. Author,
     * meal id and counts stay unset, so meal_id is null and equals falls back to identity for
     * these posts.
     */
    public FeedModel(FetchRestaurantPostsResponse.Item data) {
        setYumCount(0);

        setImageUrl(data.getImageUrl());
        setRestaurantName(data.getRestaurantName());

        setLatitude(data.getLatitude());
        setLongitude(data.getLongitude());

        setUserReaction(null);
        setMenuItemName(data.getMenuItemName());
        setMenuItemId(data.getMenuItemId());

        setRestaurantId(data.getRestaurantId());
    }

    /**
     * Takes only the first image URL: an empty array throws ArrayIndexOutOfBoundsException and a
     * null array throws NullPointerException. Restaurant name, menu item name, location, tags and
     * yum count are not copied, so the names stay null and the coordinates read back as empty
     * strings.
     */
    public FeedModel(ListReviewsResponse.Data data) {


        setImageUrl(data.image_url[0]);


        setMealId(data.getMealId());
        setLastUpdated(data.getLastUpdated());
        setUserReaction(null);
        setMenuItemId(data.getMenuItemId());
        setUserId(data.getUserId());
        setUserImageUrl(data.getUserImageUrl());
        setUserFirstName(data.getUserFirstName());
        setUserLastName(data.getUserLastName());

        setRestaurantId(data.getRestaurantId());

        setTimestamp(data.getTimestamp());
        setUserReviewCount(data.getUserReviewCount());


        setFollowing(data.isFollowing());
        setFolloweeCount(data.getFolloweeCount());
        setFollowerCount(data.getFollowerCount());

        setReviewId(data.getReviewId());
    }

    /**
     * Combines a restaurant detail with a user detail. Location is set only when both coordinates
     * are present, and rating and review are copied together only when a rating exists. Each
     * reactor entry keeps its first name and image, with an empty last name.
     */
    public FeedModel(UserLogsResponse.RestaurantDetail restaurantDetail, UserLogsResponse.UserDetail userDetail) {

        setImageUrl(restaurantDetail.getImageUrls()[0]);
        setRestaurantName(restaurantDetail.getRestaurantName());
        setFollowerCount(restaurantDetail.getFollowerCount());
        setFolloweeCount(restaurantDetail.getFolloweeCount());
        setMealId(restaurantDetail.getMealId());
        if (restaurantDetail.getLatitude() != null && restaurantDetail.getLongitude() != null) {

            setLatitude(restaurantDetail.getLatitude().toString());
            setLongitude(restaurantDetail.getLongitude().toString());
        }
        setLastUpdated(restaurantDetail.getTimestamp());
        // getSelfReactionDetails here and getReactionDetails further down are dereferenced without
        // a check, so both must be non-null.
        setUserReaction(restaurantDetail.getSelfReactionDetails().getReactionType());
        setMenuItemName(restaurantDetail.getMenuItemName());
        setMenuItemId(restaurantDetail.getMenuItemId());

        setRestaurantId(restaurantDetail.getRestaurantId());
        setImageId(restaurantDetail.getImageId());
        setGoogleVisionStatus(restaurantDetail.getGoogleVisionStatus());

        List<UserLogsResponse.ReactorDetail> reactorDetailList = restaurantDetail.getReactorDetails();

        List<ReactorDetails> reactorsList = new ArrayList<>();
        // A null reactor list from the source still yields an empty list, so getReactorDetails is
        // never null for posts built here.
        if (reactorDetailList != null) {
            for (UserLogsResponse.ReactorDetail reactor : reactorDetailList) {
                reactorsList.add(new ReactorDetails(
                        reactor.getUserFirstName(),
                        "",
                        reactor.getUserImageUrl()
                ));
            }
        }
        setReactorDetails(reactorsList);
        setTimestamp(restaurantDetail.getTimestamp());
        if (restaurantDetail.getRating() != null) {
            // When the source rating is fractional, intValue truncates it; for example, 4.7 is
            // stored as 4.
            setRating(restaurantDetail.getRating().intValue());
            setReview(restaurantDetail.getReview());
        }
        setUserId(userDetail.getUserId());
        setUserImageUrl(userDetail.getUserImageUrl());
        setUserFirstName(userDetail.getUserFirstName());
        // comments_count stays null when the source has none, unlike the primitive counts, which
        // default to 0.
        if (restaurantDetail.getCommentsCount() != null) {
            comments_count = restaurantDetail.getCommentsCount();
        }
        // A missing review count becomes 0.
        user_review_count = userDetail.getUserReviewCount() == null ? 0 : userDetail.getUserReviewCount();
        // A source value of -1 is mapped to 0; all other values, including other negative numbers,
        // pass through unchanged.
        follower_count = userDetail.getFollowerCount() == -1 ? 0 : userDetail.getFollowerCount();
        is_following = userDetail.isFollowing();
        tags = restaurantDetail.getTags();
        setAddress(restaurantDetail.getAddress());
        yum_count = restaurantDetail.getReactionDetails().getYumCount();

        setReviewId(restaurantDetail.getReviewId());

        place_id = restaurantDetail.getPlaceId();
    }

    /**
     * No constructor or setter in this class assigns reviews_count, so this returns null unless
     * the field is filled outside this code.
     */
    public Integer getReviewsCount() {
        return reviews_count;
    }

    public void setFollowing(boolean following) {
        is_following = following;
    }

    public void setFollowerCount(int follower_count) {
        this.follower_count = follower_count;
    }

    public void setFolloweeCount(int followee_count) {
        this.followee_count = followee_count;
    }

    public String getImageId() {
        return image_id;
    }

    public void setImageId(String image_id) {
        this.image_id = image_id;
    }


    public void setGoogleVisionStatus(String google_vision_status) {
        this.google_vision_status = google_vision_status;
    }

    public String getGoogleVisionStatus() {
        return google_vision_status;
    }

    public List<ReactorDetails> getReactorDetails() {
        return reactor_details;
    }

    public void setReactorDetails(List<ReactorDetails> reactorDetails) {
        this.reactor_details = reactorDetails;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public void setUserFirstName(String firstName) {
        this.user_first_name = firstName;
    }

    public void setFollowId(String follow_id) {
        this.follow_id = follow_id;
    }

    public boolean isFollowing() {
        return is_following;
    }

    public int getFollowerCount() {
        return follower_count;
    }

    public int getFolloweeCount() {
        return followee_count;
    }

    /**
     * Never returns null: a missing last name reads as empty, so callers can join first and last
     * names without a null check.
     */
    public String getUserLastName() {
        if (user_last_name == null) {
            return "";
        }
        return user_last_name;
    }

    public String getReviewId() {
        return review_id;
    }

    public void setReviewId(String review_id) {
        this.review_id = review_id;
    }

    public void setUserLastName(String lastName) {
        this.user_last_name = lastName;
    }

    public String getUserImageUrl() {
        return user_image_url;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.user_image_url = userImageUrl;
    }

    public String getLastUpdated() {
        // A missing value reads as the string "0", not null.
        return last_updated == null ? "0" : last_updated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.last_updated = lastUpdated;
    }

    public int getUserReviewCount() {
        return user_review_count;
    }

    public void setUserReviewCount(int review_count) {
        this.user_review_count = review_count;
    }

    /**
     * Boxed, so callers must handle null for posts without a rating.
     */
    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getMenuItemId() {
        return menu_item_id;
    }

    public void setMenuItemId(String menuItemId) {
        this.menu_item_id = menuItemId;
    }

    public String getMenuItemName() {
        return menu_item_name;
    }

    public void setMenuItemName(String menuItemName) {
        this.menu_item_name = menuItemName;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String imageUrl) {
        this.image_url = imageUrl;
    }

    public String getRestaurantName() {
        return restaurant_name;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurant_name = restaurantName;
    }

    public String getUserReaction() {
        return user_reaction;
    }

    public void setUserReaction(String reaction) {
        this.user_reaction = reaction;
    }

    public int getYumCount() {
        return yum_count;
    }


    public void setYumCount(int yum_count) {
        this.yum_count = yum_count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns an empty string, not null, when the coordinate was never set, as with posts built
     * from list reviews.
     */
    public String getLongitude() {
        return longitude == null ? "" : longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude == null ? "" : latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMealId() {
        return meal_id;
    }

    public void setMealId(String mealId) {
        this.meal_id = mealId;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public String getRestaurantId() {
        return restaurant_id;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurant_id = restaurantId;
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

    public String getPlaceId() {
        return place_id;
    }

    public void setPlaceId(String place_id) {
        this.place_id = place_id;
    }

    /**
     * A null distance gives "", anything above 100 gives "+100", and any other value is printed
     * with two decimals in the US locale. For example, 3.456 becomes "3.46", and exactly 100 stays
     * "100.00".
     */
    public String getFormattedDistance() {
        return distance == null ? "" : distance > 100 ? "+100" : String.format(Locale.US, "%.2f", distance);

    }

    public Integer getCommentsCount() {
        return comments_count;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.comments_count = commentsCount;
    }

    /**
     * Two FeedModels are equal when their meal ids match by content; all other fields are ignored.
     * A model without a meal id equals only itself. Any other object falls back to Observable's
     * identity check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FeedModel) {
            FeedModel other = (FeedModel) obj;
            if (meal_id != null ? meal_id.equals(other.meal_id) : other == this) {
                Log.d("FeedModel", "equal true");
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(obj);
        }
    }
}
