package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls through which MapPresenter drives the map search screen.
 */
public interface SearchMapView {
    void showProgress();

    void hideProgress();

    void showError(String error);

    void showMessage(String message);

    void showKeys(List<String> keys);

    void showMenuItems(Map<String, List<ElasticSearchDBResponse.MenuItem>> menuItems);

    void drawRoutePoints(ArrayList<LatLng> points);

    void addMenuItem(ElasticSearchDBResponse.MenuItem menuItem);

    void showRestaurantPost(FetchRestaurantPostsResponse.Item post);

    void selectMenuItem(ElasticSearchDBResponse.MenuItem menuItem);

    void removeMenuItem(ElasticSearchDBResponse.MenuItem menuItem);

    void showMenuItemList(List<ElasticSearchDBResponse.MenuItem> items);

    void showEmptyState();

    void appendMenuItems(List<ElasticSearchDBResponse.MenuItem> items);

    void hideKeyboard();

    void showPlaceName(String placeName);

    void finishLoading();

    void navigateBack();

    void setDishCount(int dishCount);

    void setLoadMoreVisible(boolean enable);

    void setSearchEnabled(boolean enable);

    void enableMyLocation();

    void clearResults();

    void requestLocationPermission();

    void refreshList();
}
