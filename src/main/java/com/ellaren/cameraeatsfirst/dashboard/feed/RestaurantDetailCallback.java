/*
 * Receives restaurant detail results: loading start and end, the restaurant data, its posts, and
 * an error message to display.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;

import java.util.List;

public interface RestaurantDetailCallback {

    void showRestaurantLoading();

    void showRestaurant(FetchRestaurantDetailResponse.Data restaurant);

    void showRestaurantPosts(List<FetchRestaurantPostsResponse.Item> data);

    void showRestaurantError(String message);

    void hideRestaurantLoading();
}
