package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.DishDetailCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;

/**
 * Contract reporting to a DishDetailCallback. followUser has the same parameters, in the same
 * order, as the implementation in FeedPresenter, where following is the current state.
 */
public interface RestaurantPostsPresenter {
    void setRestaurantPostsView(DishDetailCallback view);

    void showPost(FetchRestaurantPostsResponse.Item item);

    void markReviewHelpful(ListReviewsResponse.Data data, Boolean helpful);

    void followUser(final boolean following, final String userId,
                    final int position, final int list_id,
                    final String restaurantId, final String latlong,
                    final String mealId);

    void openRestaurant(FetchRestaurantPostsResponse.Item item);
}
