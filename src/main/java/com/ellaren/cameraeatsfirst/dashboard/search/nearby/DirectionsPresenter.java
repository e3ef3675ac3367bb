/*
 * Declares attaching a route view and requesting one route for two points and a mode.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import com.ellaren.cameraeatsfirst.dashboard.search.ui.RouteView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Finds a route between two points for a travel mode ("driving" or "walking").
 */
public interface DirectionsPresenter {
    void attachView(RouteView view);

    void requestDirections(LatLng source, LatLng destination, String mode);
}
