/*
 * Holds a review-list result: a status, an array of review entries and a summary of the rating
 * distribution. Each entry carries the review text and ids, its author's profile and counts, vote
 * totals and a marked action. Votes and the action can be changed in place through setters. Their
 * getters turn null into 0 or an empty string, so after any change the getters still return a
 * usable value.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class ListReviewsResponse implements Serializable {
    String status;
    /**
     * May be null when the payload has no entries, and getData returns this array itself rather
     * than a copy.
     */
    Data[] data;
    RatingDistribution rating_distribution;

    public String getStatus() {
        return status;
    }

    public Data[] getData() {
        return data;
    }

    public RatingDistribution getRatingDistribution() {
        return rating_distribution;
    }

    public class Data implements Serializable {
        String[] image_url;
        String meal_id;
        String menu_item_id;
        String restaurant_id;
        String review;
        String review_id;
        String user_first_name;
        String user_last_name;
        String user_image_url;
        String action_marked;
        String user_age;
        String user_gender;
        String user_id;
        String last_image_updated_timestamp;
        String bio;
        String user_email;
        String last_updated;
        String timestamp;
        /**
         * Boxed Float, so a review without a rating gives null from getRating.
         */
        Float rating;
        Integer score;
        Integer user_review_count;
        Integer upvotes;
        Integer downvotes;
        Integer follower_count;
        Integer followee_count;
        /**
         * Primitive boolean, so a missing value reads as false through isFollowing.
         */
        boolean is_following;
        Boolean reported_before;
        String[] medium_image_url;
        String[] small_image_url;

        public Float getRating() {
            return rating;
        }

        public String getLastUpdated() {
            return last_updated;
        }

        /**
         * Null counts read as 0, so callers can add to the result; for example, with upvotes null,
         * setUpvotes(getUpvotes() + 1) stores 1.
         */
        public Integer getUpvotes() {
            return upvotes == null ? 0 : upvotes;
        }

        public Integer getDownvotes() {
            return downvotes == null ? 0 : downvotes;
        }

        public String getReviewId() {
            return review_id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getRestaurantId() {
            return restaurant_id;
        }

        public String getUserFirstName() {
            return user_first_name;
        }

        public String getUserId() {
            return user_id;
        }

        public String getReview() {
            return review;
        }

        public String getMenuItemId() {
            return menu_item_id;
        }

        public String getUserLastName() {
            return user_last_name;
        }

        /**
         * A null action reads as an empty string, so callers can compare it with equals without a
         * null check.
         */
        public String getActionMarked() {
            return action_marked == null ? "" : action_marked;
        }

        /**
         * Accepts null, which getDownvotes then reports as 0.
         */
        public void setDownvotes(Integer downvotes) {
            this.downvotes = downvotes;
        }

        public void setUpvotes(Integer upvotes) {
            this.upvotes = upvotes;
        }

        public void setActionMarked(String actionMarked) {
            this.action_marked = actionMarked;
        }

        public String[] getImageUrl() {
            return image_url;
        }

        public String getMealId() {
            return meal_id;
        }

        public Integer getUserReviewCount() {
            return user_review_count;
        }

        public String getUserImageUrl() {
            return user_image_url;
        }

        public boolean isFollowing() {
            return is_following;
        }

        public Integer getFolloweeCount() {
            return followee_count;
        }

        public Integer getFollowerCount() {
            return follower_count;
        }
    }

    public class RatingDistribution implements Serializable {
        /**
         * The counts and the average are primitives, so a summary value missing from the data
         * reads as 0 rather than null.
         */
        int number_of_rating;
        int number_of_reviews;
        Distribution distribution;
        float avg_rating;

        public Distribution getDistribution() {
            return distribution;
        }

        public int getNumberOfRating() {
            return number_of_rating;
        }

        public int getNumberOfReviews() {
            return number_of_reviews;
        }

        public float getAvgRating() {
            return avg_rating;
        }

        /**
         * Holds one float for each rating level from 1 to 5, and a level missing from the data
         * reads as 0.0.
         */
        public class Distribution implements Serializable {
            float rating_1;
            float rating_2;
            float rating_3;
            float rating_4;
            float rating_5;

            public float getRating1() {
                return rating_1;
            }

            public float getRating2() {
                return rating_2;
            }

            public float getRating3() {
                return rating_3;
            }

            public float getRating4() {
                return rating_4;
            }

            public float getRating5() {
                return rating_5;
            }
        }
    }
}
