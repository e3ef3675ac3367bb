/*
 * Receives results for a dish detail screen: the dish, its reviews and rating distribution, follow
 * changes, error messages, the end of loading, and a request to open a restaurant.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;

import java.util.List;

public interface DishDetailCallback {

    void showDish(FetchRestaurantPostsResponse.Item dish);

    void showReviews(List<ListReviewsResponse.Data> reviews);

    void showRatingDistribution(ListReviewsResponse.RatingDistribution ratingDistribution);

    void onReportError(String message);

    /**
     * wasFollowing is the state before the toggle. The activity shows "now following" when it is
     * false.
     */
    void onFollowChanged(boolean wasFollowing, String userId, int followerCount, int followeeCount, String firstName, String lastName, String imageUrl);

    void onLoadingFinished();

    void openRestaurantDetail(FeedModel feedModel);
}
