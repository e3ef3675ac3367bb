// Stand-in for Google Play services' Maps API (play-services-maps): the Google Play services app and
// Google's map servers are not on these machines, and maps of this era are not served.
// The map keeps its markers, polylines and camera, is drawn and touched through its MapView, and
// calls the app's listeners as the real one does: camera moves (by the app or a drag), marker and
// info window taps, and taps on the map.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int REASON_GESTURE = 1;
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    boolean myLocationEnabled;
    OnCameraMoveStartedListener cameraMoveStartedListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
        return new Polyline(options);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.position;
        if (update.bounds != null) {
            double dx = Projection.x(update.bounds.northeast.longitude) - Projection.x(update.bounds.southwest.longitude);
            double dy = Projection.y(update.bounds.southwest.latitude) - Projection.y(update.bounds.northeast.latitude);
            // Before layout the view's size is 0, so this stub floors each side at 1 pixel and
            // ends at the lowest zoom, where the real map throws IllegalStateException for a
            // bounds update with padding before layout.
            double fit = Math.min(Math.max(1, view.getWidth() - 2 * update.padding) / ((dx < 0 ? dx + 1 : dx) * Projection.worldSize(0, density())),
                    Math.max(1, view.getHeight() - 2 * update.padding) / (dy * Projection.worldSize(0, density())));
            target = CameraPosition.fromLatLngZoom(update.bounds.getCenter(), (float) (Math.log(fit) / Math.log(2)));
        }
        moveCamera(target, REASON_DEVELOPER_ANIMATION);
    }

    void moveCamera(CameraPosition position, int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = CameraPosition.fromLatLngZoom(position.target, Math.max(2, Math.min(21, position.zoom)));
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
