/*
 * Declares the calls a map search screen makes into its presenter. They cover picking a place,
 * loading nearby pages, moving the location, selecting a restaurant group and opening a dish or
 * restaurant, loading more posts, handling an incoming intent and toggling the restaurant and dish
 * filters.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import android.content.Intent;

import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.SearchMapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * Presenter behind the map search screen.
 */
public interface MapPresenter {
    void attachView(SearchMapView view);

    void onPlacePicked(LatLng placeLatLng);

    void loadNearbyPage(LatLng mapLatLng);

    void selectRestaurant(Map<String, List<ElasticSearchDBResponse.MenuItem>> map, String key);

    void openGroup(List<ElasticSearchDBResponse.MenuItem> itemList);

    void onMenuItemSelected(ElasticSearchDBResponse.MenuItem item);

    void loadMorePosts(ElasticSearchDBResponse.MenuItem selectedMenuItem);

    void openRestaurant(ElasticSearchDBResponse.MenuItem item);

    void onLocationChanged(LatLng latLng);

    void lookUpPlaceName(LatLng latLng, String placeName);

    void handleIntent(Intent intent);

    void showNearbyResults();

    void toggleRestaurantFilter();

    void toggleDishFilter();
}
