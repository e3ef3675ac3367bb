/*
 * DirectionsFetcher reports only through onRouteDrawn and never calls onRouteCleared.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Receives the route a DirectionsPresenter found, or null when there is none.
 */
public interface RouteView {
    void onRouteDrawn(PolylineOptions polylineOptions);

    void onRouteCleared();
}
