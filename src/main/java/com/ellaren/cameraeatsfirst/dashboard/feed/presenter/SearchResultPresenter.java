package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;

/**
 * Contract whose results go to the RestaurantDetailCallback given through setProfileView. Menu
 * items are ElasticSearchDBResponse types.
 */
public interface SearchResultPresenter {
    void setProfileView(RestaurantDetailCallback view);

    void openPost(FeedModel model);

    void sharePost(FeedModel model);

    void selectMenuItem(ElasticSearchDBResponse.MenuItem menuItem);
}
