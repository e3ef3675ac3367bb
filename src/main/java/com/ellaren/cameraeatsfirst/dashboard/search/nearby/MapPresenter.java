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

    void onDestinationSelected(LatLng placeLatLng);

    void onMapClick(LatLng mapLatLng);

    void onCategoriesLoaded(Map<String, List<ElasticSearchDBResponse.MenuItem>> map, String key);

    void onMenuItemsLoaded(List<ElasticSearchDBResponse.MenuItem> itemList);

    void onMenuItemSelected(ElasticSearchDBResponse.MenuItem item);

    void onMenuItemDeselected(ElasticSearchDBResponse.MenuItem selectedMenuItem);

    void onMenuItemLongPressed(ElasticSearchDBResponse.MenuItem item);

    void onLocationChanged(LatLng latLng);

    void onSearch(LatLng latLng, String placeName);

    void handleIntent(Intent intent);

    void onStart();

    void onStop();

    void onClear();
}
