package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;

/**
 * Contract whose results go to the RestaurantDetailCallback given through setView. Menu
 * items are ElasticSearchDBResponse types.
 */
public interface SearchResultPresenter {
    void setView(RestaurantDetailCallback view);

    void loadRestaurantPosts(FeedModel model);

    void loadRestaurantDetail(FeedModel model);

    void showRestaurantFromSearch(ElasticSearchDBResponse.MenuItem menuItem);
}
