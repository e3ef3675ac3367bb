/*
 * Screen calls for map search: progress and messages, search keys, restaurant-grouped menu items,
 * map markers, the selected item or restaurant, a paged dish list and result filters. The view
 * only renders, while the caller decides what to show and when, and it can clear results and keys
 * separately.
 */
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

    /**
     * The map has the same String-to-list shape as MenuItemListParser's restaurantMenuMap, which
     * keys items by restaurant id.
     */
    void showMenuItems(Map<String, List<ElasticSearchDBResponse.MenuItem>> menuItems);

    void addMarkers(ArrayList<LatLng> points);

    void showSelectedItem(ElasticSearchDBResponse.MenuItem menuItem);

    void showRestaurantPost(FetchRestaurantPostsResponse.Item post);

    void showRestaurant(ElasticSearchDBResponse.MenuItem menuItem);

    void showRestaurantHeader(ElasticSearchDBResponse.MenuItem menuItem);

    void showMenuItemList(List<ElasticSearchDBResponse.MenuItem> items);

    void showListProgress();

    void appendMenuItems(List<ElasticSearchDBResponse.MenuItem> items);

    void hideKeyboard();

    void showPlaceName(String placeName);

    void showNoResults();

    void showResultFilters();

    void setDishCount(int dishCount);

    void setRestaurantFilterOn(boolean enable);

    void setDishFilterOn(boolean enable);

    void showFilterRequired();

    void clearResults();

    void clearKeys();

    void refreshList();
}
