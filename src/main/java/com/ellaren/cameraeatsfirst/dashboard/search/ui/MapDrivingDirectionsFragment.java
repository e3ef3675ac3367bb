/*
 * Shows the driving route between two points on an embedded MapView. The route Bundle arrives as
 * fragment arguments: onCreate reads source and destination and attaches a DirectionsFetcher
 * presenter, and onCreateView creates the map. Once the map is ready, it asks the presenter for
 * "driving" directions. The presenter answers through RouteView.onRouteDrawn, which adds two
 * markers and the polyline and fits the camera, or shows a toast when no polyline arrives. The
 * fragment forwards its lifecycle calls to the MapView.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.DirectionsFetcher;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.DirectionsPresenter;

import java.util.ArrayList;

public class MapDrivingDirectionsFragment extends Fragment implements RouteView {

    LatLng source;
    LatLng destination;
    private GoogleMap googleMap;
    private MapView mapView;
    private ProgressDialog progressDialog;
    private BitmapDescriptor sourceIcon;
    private BitmapDescriptor destinationIcon;
    private ArrayList<Marker> markers;
    /**
     * Typed as the DirectionsPresenter interface, though onCreate always assigns a
     * DirectionsFetcher.
     */
    private DirectionsPresenter directionsFetcher;

    /**
     * The route goes into the fragment arguments, so a fragment the system recreates keeps it.
     * route must be non-null and hold LatLng values under "source" and "destination".
     */
    public static MapDrivingDirectionsFragment newInstance(Bundle route) {
        MapDrivingDirectionsFragment mapDirectionsFragment = new MapDrivingDirectionsFragment();
        mapDirectionsFragment.setArguments(route);
        return mapDirectionsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The untyped get is cast, so the arguments must hold LatLng values under these keys. They
        // are read here, before onCreateView, because the map callback and onRouteDrawn both use
        // them.
        source = (LatLng) getArguments().get("source");
        destination = (LatLng) getArguments().get("destination");
        directionsFetcher = new DirectionsFetcher();
        // Registers this fragment as the presenter's RouteView, so direction results come back
        // through onRouteDrawn and onRouteCleared.
        directionsFetcher.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_map_driving_directions, container, false);
        // initMapView must run first so that mapView is set. MapView.onCreate then receives the
        // fragment's saved state, and it has to come before the other MapView calls in initMap.
        initMapView(layout);
        mapView.onCreate(savedInstanceState);
        initMap();
        return layout;
    }

    private void initMapView(View layout) {
        mapView = layout.findViewById(R.id.driving_directions_mapView);
        progressDialog = ProgressDialog.newInstance();
    }

    private void initMap() {
        // Resumes the map as soon as its view is created; the fragment's onResume later calls this
        // again.
        mapView.onResume();

        try {
            // Initializes the Maps SDK with the application context obtained from FacebookSdk. Any
            // exception is only printed, and the code carries on to getMapAsync.
            MapsInitializer.initialize(FacebookSdk.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Directions are requested only inside this callback, after googleMap and both icons are
        // set, so onRouteDrawn, which uses all three, cannot run before the map is ready.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            @SuppressLint("MissingPermission")
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                sourceIcon = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
                destinationIcon = BitmapDescriptorFactory.fromResource(R.drawable.selected_pin);
                // The lint check for location permission is suppressed here; at runtime,
                // setMyLocationEnabled throws a SecurityException if location permission has not
                // been granted.
                googleMap.setMyLocationEnabled(true);
                // The mode string selects driving directions for the presenter.
                directionsFetcher.requestDirections(source, destination, "driving");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle events forwarded to it in order to start and stop
        // rendering; onPause and onDestroy below do the same.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onRouteDrawn(PolylineOptions polylineOptions) {
        // A null polyline means no route came back, and the else branch shows a toast instead of
        // drawing.
        if (polylineOptions != null) {
            hideProgress();
            // The list holds just the two endpoint markers, which the bounds below are built from.
            markers = new ArrayList<>();
            Marker sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .position(source)
                    .icon(sourceIcon));
            markers.add(sourceMarker);

            Marker destinationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(destination)
                    .icon(destinationIcon));
            markers.add(destinationMarker);

            // The polyline is drawn but is not added to the bounds, so only the two endpoints
            // decide the camera framing.
            googleMap.addPolyline(polylineOptions);

            // fit the camera around both markers
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                boundsBuilder.include(marker.getPosition());
            }

            // 250 is the padding in pixels kept between the endpoints' bounding box and the edges
            // of the map view.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 250));
        } else {
           Toast.makeText(getContext(), "Sorry we couldn't find the driving directions", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRouteCleared() {

    }

    public void hideProgress() {

    }
}
