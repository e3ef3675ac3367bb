package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;

import java.util.List;

/**
 * View for editing a post. getQuery returns the review, getCategory the dish, getRadius the rating
 * and getLocation the restaurant; isOpenNowOnly tells whether the form is valid.
 */
public interface SearchResultsView {
    void showRestaurants(List<FetchRestaurantsResponse.Data> restaurants);

    void clearResults();

    void showMenuItems(FetchMenuItemsResponse response);

    void showEmptyState();

    void onRetry();

    void hideKeyboard();

    void setRefreshing(boolean refreshing);

    void setLoadingMore(boolean loading);

    String getQuery();

    String getCategory();

    float getRadius();

    String getLocation();

    boolean isOpenNowOnly();

    void showError(String message);
}
