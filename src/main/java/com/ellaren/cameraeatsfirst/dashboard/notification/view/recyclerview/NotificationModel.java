/*
 * Holds one notification record as a Serializable object with snake_case fields covering
 * reactions, comments, follows, moderation and events. Getters expose the fields, and several of
 * them replace a missing value with "" or 0 so callers can use the result directly.
 * countUniqueCommenters counts distinct user ids across the nested comment entries. toFeedModel
 * copies the post-related fields into a FeedModel. The nested types model nested objects and are
 * Serializable too, so the whole record can be serialized along with its parts.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NotificationModel implements Serializable {
    List<String> notification_ids;
    String google_vision_status;
    Integer yum_count;
    Integer meh_count;
    Integer yuk_count;
    /**
     * In seconds; the adapter multiplies it by 1000 before formatting.
     */
    Integer last_reacted_time;
    String last_user_first_name;
    String last_user_last_name;
    String last_user_image_url;
    ArrayList<String> recent_reacted_users;
    String image_url;
    String meal_id;
    String meal_creator_first_name;
    String meal_creator_last_name;
    String meal_creator_user_id;
    String image_id;
    String image_status;
    String cuisine_type;
    String restaurant_id;
    String restaurant_name;
    Integer reviews_count;
    /**
     * In seconds, like last_reacted_time.
     */
    Integer created_timestamp;
    String menu_item_id;
    String menu_item_name;
    String address;
    Boolean active;
    String latitude;
    String longitude;
    String moderation_status;
    String provider_restaurant_id;
    MenuItemDetail menu_item_details;
    RestaurantDetails restaurant_details;
    ReviewDetail review_details;
    Float rating;
    String review;
    String event_name;
    String notification_type;
    Boolean notification_read_status;
    String follower_user_id;
    /**
     * A primitive, so it is false when absent. It is the only follow field with a setter, which
     * updateFollowState uses.
     */
    boolean is_following;
    String follower_first_name;
    String follower_last_name;
    String follower_image_url;
    String follow_id;
    int follower_count;
    /**
     * Holds one entry per comment. countUniqueCommenters reads only each entry's commenter id.
     */
    List<CommentList> notifications;
    List<String> comment_ids;
    String commenter_first_name;
    String commenter_last_name;
    String commenter_image_url;
    String commenter_user_id;
    List<OptionButton> buttons;
    String title;
    String text;
    ReportingUser reporting_user;

    /**
     * Copies post fields into a new FeedModel. lastUpdated is the current wall-clock time in
     * milliseconds, so two calls produce different values. The timestamp is the creation time in
     * seconds as text, "0" when missing. The rating is rounded to the nearest whole number: 3.5
     * becomes 4, 2.4 becomes 2, and a missing rating becomes 0.
     */
    public FeedModel toFeedModel() {
        FeedModel feedModel = new FeedModel();
        feedModel.setImageUrl(getImageUrl());
        feedModel.setRestaurantName(getRestaurantName());
        feedModel.setMenuItemName(getMenuItemName());
        feedModel.setMealId(getMealId());
        feedModel.setMenuItemId(getMenuItemId());
        feedModel.setRestaurantId(getRestaurantId());
        feedModel.setLatitude(getLatitude());
        feedModel.setLongitude(getLongitude());
        feedModel.setLastUpdated(Long.toString(System.currentTimeMillis()));
        feedModel.setTimestamp(Integer.toString(getCreatedTimestamp()));
        feedModel.setUserId(getCreatorUserId());
        feedModel.setGoogleVisionStatus(getGoogleVisionStatus());
        feedModel.setRating(Math.round(getRatingValue()));
        feedModel.setReview(getReview());
        return feedModel;
    }

    public List<OptionButton> getButtons() {
        return buttons;
    }

    public List<String> getNotificationIds() {
        return notification_ids;
    }

    public String getFollowerUserId() {
        return follower_user_id;
    }

    public boolean isFollowing() {
        return is_following;
    }

    public String getFollowerFirstName() {
        return follower_first_name;
    }

    public String getFollowerLastName() {
        return follower_last_name;
    }

    public String getFollowerImageUrl() {
        return follower_image_url;
    }

    public String getFollowId() {
        return follow_id;
    }

    public int getFollowerCount() {
        return follower_count;
    }

    public String getMealCreatorFirstName() {
        return meal_creator_first_name;
    }

    public String getMealCreatorUserId() {
        return meal_creator_user_id;
    }

    public String getCommenterFirstName() {
        return commenter_first_name;
    }

    public String getCommenterLastName() {
        // Treats both null and the literal text "null" as absent and returns "" for them, so the
        // name can be concatenated without printing "null".
        return (commenter_last_name != null && !(commenter_last_name == null || commenter_last_name.equals("null"))) ? commenter_last_name : "";
    }

    public String getCommenterImageUrl() {
        return commenter_image_url;
    }

    public String getCommenterUserId() {
        return commenter_user_id;
    }

    /**
     * Returns 0 for a missing or empty list. Otherwise it collects ids in a HashSet: for example,
     * entries by A, B and A give 2. A null id counts as one distinct commenter.
     */
    public int countUniqueCommenters() {
        int count = 0;
        if (notifications == null || notifications.size() == 0) {
            return count;
        }
        HashSet<String> userIds = new HashSet<>();
        for (int i = 0; i < notifications.size(); i++) {
            if (!userIds.contains(notifications.get(i).getCommenterUserId())) {
                userIds.add(notifications.get(i).getCommenterUserId());
            }
        }
        count = userIds.size();
        return count;
    }

    public String getModerationStatus() {
        return moderation_status;
    }

    public String getImageUrl() {
        return image_url;
    }

    /**
     * Never returns null; a missing timestamp becomes 0.
     */
    public Integer getCreatedTimestamp() {
        return created_timestamp == null ? 0 : created_timestamp;
    }

    public Integer getReviewsCount() {
        return reviews_count;
    }

    /**
     * Reads the same field as getMealCreatorUserId.
     */
    public String getCreatorUserId() {
        return meal_creator_user_id;
    }

    public String getMealId() {
        return meal_id;
    }

    public String getGoogleVisionStatus() {
        return google_vision_status;
    }

    /**
     * Returns null when the field is absent; the adapter unboxes this value, so it must be set
     * before a row is bound.
     */
    public Boolean getNotificationReadStatus() {
        return notification_read_status;
    }

    public void setNotificationReadStatus(Boolean notificationReadStatus) {
        this.notification_read_status = notificationReadStatus;
    }

    public String getNotificationType() {
        return notification_type;
    }

    public void setFollowing(boolean isFollowing) {
        is_following = isFollowing;
    }

    /**
     * Returns "" when either the nested details object or its name is missing.
     */
    public String getMenuItemName() {
        return menu_item_details == null || menu_item_details.menu_item_name == null ? "" : menu_item_details.menu_item_name;
    }

    public String getRestaurantName() {
        return restaurant_details == null || restaurant_details.restaurant_name == null ? "" : restaurant_details.restaurant_name;
    }

    public String getReview() {
        return review == null ? "" : review;
    }

    public Float getRatingValue() {
        return rating == null ? 0.0f : rating;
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

    public String getRestaurantId() {
        return restaurant_id;
    }

    /**
     * Maps null to 0 so the adapter can subtract from it safely. The meh and yuk getters below
     * return their raw values, which may be null.
     */
    public Integer getYumCount() {
        return yum_count == null ? 0 : yum_count;
    }

    public Integer getMehCount() {
        return meh_count;
    }

    public Integer getYukCount() {
        return yuk_count;
    }

    public Integer getLastReactedTime() {
        return last_reacted_time;
    }

    public String getLastUserFirstName() {
        return last_user_first_name == null ? "" : last_user_first_name;
    }

    public String getLastUserImageUrl() {
        return last_user_image_url;
    }

    public String getLastUserLastName() {
        return last_user_last_name == null ? "" : last_user_last_name;
    }

    public ArrayList<String> getRecentReactedUsers() {
        return recent_reacted_users;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public ReportingUser getReportingUser() {
        return reporting_user;
    }

    /**
     * One comment entry; only its commenter id is read.
     */
    class CommentList implements Serializable {
        String commenter_user_id;

        public String getCommenterUserId() {
            return commenter_user_id;
        }
    }

    public class OptionButton implements Serializable {
        boolean success;
        String button_text;
        String url;

        public boolean isSuccess() {
            return success;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Only menu_item_name is read, through getMenuItemName.
     */
    class MenuItemDetail implements Serializable {
        String menu_item_id;
        String symbol;
        String menu_item_name;
        String price;
        String description;
        String category;
        Boolean new_item;
        List<FetchRestaurantPostsResponse.Tags> tags;
        List<Object> buttons;
    }

    /**
     * Only restaurant_name is read, through getRestaurantName.
     */
    class RestaurantDetails implements Serializable {
        String restaurant_name;
        String address;
    }

    class ReviewDetail implements Serializable {
        String review;
        Float rating;
    }

    public class ReportingUser implements Serializable {
        String reporting_user_id;

        public String getReportingUserId() {
            return reporting_user_id;
        }
    }
}
