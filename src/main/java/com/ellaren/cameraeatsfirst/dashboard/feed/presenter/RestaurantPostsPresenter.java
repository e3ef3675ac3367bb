/*
 * Contract for a presenter reporting to a DishDetailCallback, covering showing a restaurant post,
 * opening its restaurant, marking a review helpful and following a user.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.DishDetailCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;

/**
 * Contract reporting to a DishDetailCallback. In followUser, following is the current state.
 */
public interface RestaurantPostsPresenter {
    void setRestaurantPostsView(DishDetailCallback view);

    void showPost(FetchRestaurantPostsResponse.Item item);

    void markReviewHelpful(ListReviewsResponse.Data data, Boolean helpful);

    /**
     * Here the two counts are named follower and followee counts, unlike the review and follower
     * counts in FeedPresenterContract.
     */
    void followUser(final boolean following, final String userId,
                    final int followerCount, final int followeeCount,
                    final String firstName, final String lastName,
                    final String imageUrl);

    void openRestaurant(FetchRestaurantPostsResponse.Item item);
}
