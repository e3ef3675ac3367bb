/*
 * Shows a Google map of nearby or searched menu results. Below the map is a horizontal scroll of
 * result groups, and a hideable sheet lists one restaurant's menu items. The fragment is the view
 * for a MapPresenter, a NearbyPresenter built in onCreateView. Taps on filters, markers, groups
 * and list items, scroll ends, list paging and activity results go to the presenter, which calls
 * back into methods such as addMarkers, showSelectedItem and showMenuItemList. The markers list,
 * selectedMarker and the searchActive flag are shared by those paths; searchActive switches the
 * screen between nearby mode and search mode. Views must be bound before initMap and the presenter
 * run. googleMap is only assigned once the asynchronous onMapReady callback fires.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDishDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.EndlessScrollListener;
import com.ellaren.cameraeatsfirst.dashboard.search.adapter.SearchMenuAdapter;
import com.ellaren.cameraeatsfirst.dashboard.search.adapter.SearchResultsAdapter;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.MapPresenter;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.NearbyPresenter;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main Fragment loaded container for find search page. This class deals with
 * logic to setup/manage child components on the page.
 */
public class MapFragment extends Fragment implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        SearchMenuAdapter.OnMenuItemClickListener, SearchResultsAdapter.ResultsClickListener,
        SearchMapView, DiscreteScrollView.ScrollStateChangeListener {

    /**
     * Request code for the place picker started from the location view; onActivityResult compares
     * against it, while the search screen uses the literal 2001.
     */
    public static int placePickerRequestCode = 2002;
    CoordinatorLayout rootLayout;
    ImageView backButton;
    TextView userLocationText;
    TextView searchHeaderText;
    View commentArea;

    View filterView;
    TextView dishFilterButton;
    TextView restaurantFilterButton;
    TextView dishCountText;
    TextView noDataText;

    MapView mapView;
    DiscreteScrollView dishScrollView;
    private GoogleMap googleMap;

  /**
   * Created once in onCreateView; its null check there is what stops map and presenter setup from
   * running twice.
   */
  MapPresenter presenter;

    private LatLng currentLatLng;

    /**
     * Lets the anonymous listeners below reach the fragment, where a bare this would mean the
     * listener object.
     */
    MapFragment self = this;

    /**
     * Adapter of the horizontal dishScrollView. Its key list is read by position in onMarkerClick
     * and onScrollEnd.
     */
    SearchResultsAdapter menuAdapter = new SearchResultsAdapter(this);

    /**
     * Read from rootLayout's layout params at the end of bindViews and written back when
     * setBottomMarginVisible(true) runs.
     */
    int defaultBottomMargin;

    BitmapDescriptor selectedPinIcon;
    BitmapDescriptor nonSelectedPinIcon;
    /**
     * Set by appendMenuItems and cleared by showMenuItemList. While true, the list's onLoadMore
     * requests nothing.
     */
    boolean endOfListReached;
    /**
     * Drives the bottom_sheet view holding the restaurant's menu list. Here the collapsed state is
     * the visible, peeking state and hidden means closed.
     */
    private BottomSheetBehavior topSheetBehavior;
    private BottomSheetBehavior scrollSheetBehavior;
    /**
     * True while the menu sheet is collapsed (shown) and false once it is hidden; handleBackPress
     * reads it to decide what back closes first.
     */
    private boolean topSheetExpanded;
    /**
     * Pins in the order addMarker drew them. onMarkerClick uses a pin's index here as the index of
     * a key in menuAdapter, so pins must be added in the same order as the keys. The list is
     * replaced, not cleared, whenever the map is wiped.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The highlighted pin drawn by showSelectedItem. It is added straight to the map and never put
     * into markers.
     */
    private Marker selectedMarker;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private SearchMenuAdapter menuListAdapter;
    private LinearLayout bottomSheetView;
    private LinearLayout scrollContainer;
    private TextView bottomSheetRestaurantName;
    private TextView bottomSheetRestaurantAddress;
    private TextView bottomSheetRestaurantDistance;
    private BitmapDescriptor myLocationIcon;
    /**
     * Set when onLoadMore asks the presenter for another page; showMenuItemList and
     * appendMenuItems clear it. The scroll listener reports it through isLoading so only one
     * request is in flight.
     */
    private boolean loadingMore;
    private ProgressBar bottomSheetProgressBar;

    private View rootView;

    private App app;

    /**
     * Becomes true when the search screen returns a result and false when handleBackPress leaves
     * search mode. While true, addMarker skips searchMarkers, onScrollEnd does not page, and
     * hiding the menu sheet does not restore the search bar.
     */
    private boolean searchActive = false;
    List<String> markerTitles = new ArrayList<>();
    /**
     * Filled by addMarker only while searchActive is false, so it collects pins drawn in nearby
     * mode.
     */
    ArrayList<Marker> searchMarkers = new ArrayList<>();

    /**
     * State of the results sheet saved just before a marker tap or a scroll starts. The
     * camera-move listener re-expands the sheet once when this was expanded, then resets it to
     * collapsed.
     */
    int previousSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    private String restaurantName;
    private String restaurantAddress;
    private View userLocationView;

    /**
     * Implemented by the host, which shows or hides its search bar. hideSearch runs when a
     * restaurant header or search mode takes over the screen, and showSearch runs when they end.
     */
    public interface MapSearchListener {
        void hideSearch();

        void showSearch();
    }

    private MapSearchListener searchListener;


    /**
     * The listener is held only in the field and not in the arguments bundle. An instance created
     * through the no-argument constructor takes its host activity as the listener in onAttach.
     */
    public static MapFragment newInstance(MapSearchListener listener) {
        MapFragment mapFragment = new MapFragment();
        mapFragment.searchListener = listener;
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the place-picker branch of onActivityResult. The cast requires the application
        // object to be an App.
        app = (App) getContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, for example on return from the back stack, the same inflated
        // tree is handed back. Bindings, listeners and the map survive, and bindViews does not run
        // again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        bindViews(rootView);

        // The map and presenter are set up once per fragment, also when the system recreates it
        // with saved state.
        if (presenter == null) {
            // MapView must receive onCreate with the saved bundle before initMap calls getMapAsync
            // on it.
            mapView.onCreate(savedInstanceState);
            initMap();

            // Empties the list in place by removing every element it holds.
            markers.removeAll(markers);
            selectedMarker = null;

            presenter = new NearbyPresenter(getContext());
            presenter.attachView(this);
            // On a first creation currentLatLng has not been assigned yet (only a place pick sets
            // it), so the presenter receives null here.
            presenter.onLocationChanged(currentLatLng);
            presenter.loadNearbyPage(currentLatLng);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks up every child view and wires its listener. The progress dialog, map size, scroll
     * views and both sheets are set up in turn, and the default bottom margin is captured last.
     * The filter click handlers read presenter when clicked, which is assigned after this returns.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.map_fragment_root);
        backButton = view.findViewById(R.id.search_view_back_btn);
        userLocationView = view.findViewById(R.id.map_fragment_user_location_view);
        userLocationText = view.findViewById(R.id.search_view_user_location);
        searchHeaderText = view.findViewById(R.id.search_view_header_search_text);
        commentArea = view.findViewById(R.id.comment_area);

        filterView = view.findViewById(R.id.fragment_map_filter);
        dishFilterButton = view.findViewById(R.id.map_filter_dish);
        restaurantFilterButton = view.findViewById(R.id.map_filter_restaurant);
        dishCountText = view.findViewById(R.id.map_filter_dish_count);
        noDataText = view.findViewById(R.id.map_filter_no_data_found);

        setupDishFilter();
        setupRestaurantFilter();
        setupSearchClick();

        setupBackButton();

        // The dialog instance is kept across view recreation so showProgress and hideProgress act
        // on the same fragment.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.newInstance();
        }

        mapView = view.findViewById(R.id.fragment_search_mapView);
        resizeMapView();

        dishScrollView = view.findViewById(R.id.fragment_search_scrollview);
        dishScrollView.setSlideOnFling(true);
        dishScrollView.addScrollStateChangeListener(this);
        // Items away from the centre shrink to 95% of their size while scrolling.
        dishScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.95f)
                .build());
        dishScrollView.setAdapter(menuAdapter);
        // Asks the parent chain not to steal touch events from the scroll view.
        dishScrollView.requestDisallowInterceptTouchEvent(true);

        scrollContainer = view.findViewById(R.id.fragment_search_scrollview_container);

        bottomSheetView = view.findViewById(R.id.bottom_sheet);
        bottomSheetProgressBar = view.findViewById(R.id.menu_list_bottom_sheet_progressbar);

        // Despite the field name, this is an ordinary BottomSheetBehavior on bottomSheetView.
        // setupTopSheet then starts it hidden.
        topSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        setupTopSheet();

        recyclerView = view.findViewById(R.id.menu_list_bottom_sheet_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        bottomSheetRestaurantName = view.findViewById(R.id.menu_list_bottom_sheet_restaurant_name);
        bottomSheetRestaurantAddress = view.findViewById(R.id.menu_list_bottom_sheet_restaurant_address);
        bottomSheetRestaurantDistance = view.findViewById(R.id.menu_list_bottom_sheet_restaurant_distance);

        menuListAdapter = new SearchMenuAdapter(this);
        recyclerView.setAdapter(menuListAdapter);
        setupScrollListener();

        scrollSheetBehavior = BottomSheetBehavior.from(scrollContainer);

        setupBottomSheet();

        // The cast requires rootLayout to sit inside a FrameLayout; its starting bottom margin is
        // the one restored later.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        defaultBottomMargin = params.bottomMargin;

        setupLocationClick();
    }

    private void setupLocationClick() {
        // The view is disabled for the duration of the picker. onActivityResult re-enables it for
        // any result code of the picker request, which blocks a second launch while one is open.
        userLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.recordTimedEvent("OnLongPressMap");
                AppUtils.recordTimedEvent("onTapNearbyDropDownFromSearchSection");
                AppUtils.recordTimedEvent("onTapChangeLocationFromSearchSection");
                AppUtils.recordTimedEvent("onTapLongPressFromSearchSectionInMap");
                userLocationView.setEnabled(false);
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    startActivityForResult(builder.build(getActivity()), placePickerRequestCode);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
        });
    }

    /**
     * Makes the map 300 pixels taller than the screen; for example, a 1920 px tall display gives a
     * 2220 px map.
     */
    private void resizeMapView() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        height = height + 300;
        ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
        layoutParams.height = height;
        mapView.setLayoutParams(layoutParams);
    }

    private void setupRestaurantFilter() {
        restaurantFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleRestaurantFilter();
            }
        });

    }

    private void setupDishFilter() {
        dishFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDishFilter();
            }
        });
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
    }

    /**
     * On enables a filled background with white text, and off enables a bordered background with
     * grey text. Both branches change the button only on API 16 and up, where View.setBackground
     * exists; below that the look stays as it was.
     */
    @Override
    public void setDishFilterOn(boolean enable) {
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dishFilterButton.setBackground(getResources().getDrawable(R.drawable.black_round_bg));
                dishFilterButton.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dishFilterButton.setBackground(getResources().getDrawable(R.drawable.black_round_border));
                dishFilterButton.setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFilterRequired() {
        Toast.makeText(getContext(), "Select dish or restaurant", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same styling rules as setDishFilterOn, applied to the restaurant button.
     */
    @Override
    public void setRestaurantFilterOn(boolean enable) {
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                restaurantFilterButton.setBackground(getResources().getDrawable(R.drawable.black_round_bg));
                restaurantFilterButton.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                restaurantFilterButton.setBackground(getResources().getDrawable(R.drawable.black_round_border));
                restaurantFilterButton.setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }

    /**
     * Opens SearchActivity with a "location" bundle carrying the current LatLng and the shown
     * place name. The result arrives in onActivityResult under request code 2001.
     */
    private void setupSearchClick() {
        commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putParcelable("latlng", currentLatLng);
                data.putString("place_name", userLocationText.getText().toString());
                Intent intent = new Intent(self.getContext(), SearchActivity.class);
                intent.putExtra("location", data);
                startActivityForResult(intent, 2001);
            }
        });
    }

    /**
     * Paging for the menu list. A new page is requested only when the list is non-empty and the
     * end flag is clear. The first item in the adapter goes to the presenter as the reference for
     * the next page.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            protected void onLoadMore() {
                if (!endOfListReached) {
                    if (menuListAdapter.getItems().size() > 0) {
                        loadingMore = true;
                        presenter.loadMorePosts(menuListAdapter.getItems().get(0));
                    }
                }
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public boolean isLastPage() {
                // Always false; endOfListReached inside onLoadMore is what actually stops further
                // loads.
                return false;
            }
        });
    }

    /**
     * The menu sheet starts hidden. Its peek height is the screen width in pixels plus that width
     * in dp; for example, 1080 px at density 3 gives 1080 + 360 = 1440 px.
     */
    private void setupTopSheet() {
        topSheetBehavior.setHideable(true);
        topSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int screenWidth = metrics.widthPixels;
        float dp = screenWidth / density;

        topSheetBehavior.setPeekHeight(screenWidth + ((int) dp));

        topSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    // Collapsed is the shown state of this sheet, so it counts as open for
                    // handleBackPress.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        topSheetExpanded = true;
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // In nearby mode, closing the sheet gives the search bar and bottom margin
                        // back. In search mode they stay hidden until back leaves search.
                        if (!searchActive) {
                            searchListener.showSearch();
                            setBottomMarginVisible(true);
                        }
                        topSheetExpanded = false;
                        break;
                    default:
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Sets up the bottom sheet holding the results scroll view
     */
    private void setupBottomSheet() {
        scrollSheetBehavior.setHideable(true);
        scrollSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenHeight = metrics.heightPixels;
        scrollSheetBehavior.setPeekHeight((int) screenHeight / 6);

        scrollSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Although the sheet is hideable, any swipe to hidden is turned straight back into
                // collapsed, so it never stays off screen.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    scrollSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Initializes the map, its location marker and its listeners
     */
    private void initMap() {
        if (mapView == null) {
            return;
        }

        // Starts the map view rendering now; onResume forwards the same call again when the
        // fragment resumes.
        mapView.onResume();

        try {
            // Maps must be initialised before the BitmapDescriptorFactory calls in the ready
            // callback. A failure is only printed and setup goes on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Wipes every map object, but does not touch the markers list or selectedMarker.
                googleMap.clear();
                myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
                selectedPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.selected_pin);
                nonSelectedPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.non_selected_pin);
                // Without either location permission the callback ends here. In that case no
                // location dot or marker appears, and none of the marker, info-window, map-click
                // or camera listeners below is registered.
                if (ActivityCompat.checkSelfPermission(self.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(self.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);

                // The location marker, camera and all listeners are set up only when the global
                // coordinates are known.
                if (AppConstants.latitude != null && AppConstants.longitude != null) {

                    LatLng currentLatLng = new LatLng(AppConstants.latitude, AppConstants.longitude);

                    googleMap.addMarker(new MarkerOptions().position(currentLatLng).icon(myLocationIcon));

                    // Zoom 35 lies beyond the map's range; the map clamps it to its maximum zoom
                    // level.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(35).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    googleMap.setOnMarkerClickListener(self);
                    googleMap.setOnInfoWindowClickListener(self);

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // A tap on empty map re-shows the selected pin's info window if that
                            // pin is in markers; otherwise it collapses the results sheet.
                            if (selectedMarker != null && markers.contains(selectedMarker)) {
                                selectedMarker.showInfoWindow();
                            } else {
                                scrollSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    });

                    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            // Restores an expanded sheet only once: the saved state is reset to
                            // collapsed, so every later camera move collapses the sheet until a
                            // marker tap or scroll saves a new state.
                            if (previousSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                                scrollSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                previousSheetState = BottomSheetBehavior.STATE_COLLAPSED;
                            } else {
                                scrollSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    });
                }
            }


        });

    }

    @Override
    public void showPlaceName(String placeName) {
        userLocationText.setText(placeName);
    }

    /**
     * Show progress indicator
     */
    @Override
    public void showProgress() {
        // A dialog already added to the fragment manager is not shown again, so repeated calls
        // produce one dialog.
        if (progressDialog.isAdded()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Hides progress indicator
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every new pin gets the unselected icon and goes into markers; it is also kept in
     * searchMarkers when the map is in nearby mode.
     */
    void addMarker(LatLng latLng) {
        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(nonSelectedPinIcon));

        markers.add(marker);

        if (!searchActive) {
            searchMarkers.add(marker);
        }
    }

    @Override
    public void showMenuItems(Map<String, List<ElasticSearchDBResponse.MenuItem>> places) {
        menuAdapter.setMenuMap(places);
    }

    @Override
    public void clearKeys() {
        menuAdapter.clearKeys();
    }

    @Override
    public void showKeys(List<String> keys) {
        menuAdapter.addKeys(keys);
    }

    /**
     * Appends the new pins, then fits the camera to all pins now in markers, including any from
     * earlier pages, with zero padding. A null list returns before the camera moves, and an empty
     * one still refits to the existing pins.
     */
    @Override
    public void addMarkers(ArrayList<LatLng> points) {
        if (points == null) {
            return;
        }

        for (LatLng ll : points) {
            addMarker(ll);
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build throws when no point was included, so the refit is skipped if
        // there are no pins.
        if (markers == null || markers.size() < 1) {
            return;
        }

        for (Marker m : markers) {
            builder.include(m.getPosition());
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
    }

    /**
     * Coordinates are parsed as Float and widened, so the same item always yields the same LatLng.
     * The equality test then skips redrawing when that item is already selected. Otherwise the old
     * selected pin is removed and a new one is drawn on top with a distance title. The camera
     * centres there at zoom 16, and the name and address are kept for the directions screen.
     */
    @Override
    public void showSelectedItem(ElasticSearchDBResponse.MenuItem menuItem) {
        LatLng menuItemLatLng = new LatLng(Float.valueOf(menuItem.getLatitude()), Float.valueOf(menuItem.getLongitude()));
        if (selectedMarker != null && selectedMarker.getPosition().latitude == menuItemLatLng.latitude && selectedMarker.getPosition().longitude == menuItemLatLng.longitude) {
            return;
        }
        if (selectedMarker != null) {
            selectedMarker.remove();
        }
        // Rounds to two decimals; for example "1.2345" becomes 123.45, rounds to 123 and divides
        // back to 1.23, giving "1.23 mi". A whole value such as 2 gives "2.0 mi".
        Float distance = Float.valueOf(menuItem.getDistance()) * 100;
        Float roundOff;
        roundOff = (float) (Math.round(distance)) / 100;
        String distanceLabel = roundOff.toString() + " mi";

        selectedMarker = googleMap.addMarker(new MarkerOptions().position(menuItemLatLng).title(distanceLabel).snippet("GET DIRECTIONS >").icon(selectedPinIcon));
        selectedMarker.showInfoWindow();
        // Raises the selected pin above the ordinary pins, which keep the default z-index of 0.
        selectedMarker.setZIndex(1.0f);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(menuItemLatLng).zoom(16).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        restaurantName = menuItem.getRestaurantName();
        restaurantAddress = menuItem.getAddress();
    }

    /**
     * Always returns true, which tells the map the tap is handled, so its default centring and
     * info window do not run. Only pins in markers react: the location marker and selectedMarker
     * do nothing here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markers.contains(marker)) {
            AppUtils.recordTimedEvent("OnTapRestaurantMarker");
            AppUtils.recordTimedEvent("onTapMarkerFromSearchSection");
            AppUtils.recordTimedEvent("onTapAtResturentFromSearchSection");
            int pos = markers.indexOf(marker);
            previousSheetState = scrollSheetBehavior.getState();
            // Uses the pin's index as the index into menuAdapter's keys, then scrolls the carousel
            // to the same position.
            presenter.selectRestaurant(menuAdapter.getMenuMap(), menuAdapter.getKeys().get(pos));
            dishScrollView.smoothScrollToPosition(pos);
        }
        return true;
    }

    /**
     * Opens directions from the global AppConstants location to the tapped pin. The restaurant
     * name and address sent along are the ones stored by the last showSelectedItem call.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        AppUtils.recordTimedEvent("OnTapRestDirection");
        AppUtils.recordTimedEvent("directionMapView");
        AppUtils.recordTimedEvent("OnTapRestaurantDirection");
        AppUtils.recordTimedEvent("onTapGetDirectionFromSearchSection");
        Intent intent = new Intent(getContext(), MapDirectionsActivity.class);
        Log.v("Latitude ", "onInfoWindowClick " + new Double(AppConstants.latitude).toString());
        LatLng sourceLatLng = new LatLng(AppConstants.latitude, AppConstants.longitude);
        LatLng destinationLatLng = marker.getPosition();
        Bundle data = new Bundle();

        data.putParcelable("source", sourceLatLng);
        data.putParcelable("destination", destinationLatLng);
        data.putString("restaurant_name", restaurantName);
        data.putString("restaurant_address", restaurantAddress);
        intent.putExtra("route", data);
        startActivity(intent);
    }


    @Override
    public void onGroupClick(List<ElasticSearchDBResponse.MenuItem> menu) {
        // The first tap on a collapsed results sheet only expands it; a tap while it is not
        // collapsed opens the group.
        if (scrollSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            scrollSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } else {
            presenter.openGroup(menu);
        }
    }

    @Override
    public void showRestaurantPost(FetchRestaurantPostsResponse.Item post) {
        Intent intent = new Intent(getContext(), RestaurantDishDetailActivity.class);
        intent.putExtra("dish", post);
        startActivity(intent);
    }

    /**
     * Removes every map object, including the location marker, and starts a fresh markers list.
     * searchMarkers is left as it is.
     */
    @Override
    public void clearResults() {
        googleMap.clear();
        markers = new ArrayList<>();
        selectedMarker = null;
    }

    /**
     * Hides the search bar and drops the bottom margin before filling the header. Distance uses
     * the same two-decimal rounding as showSelectedItem, with a "Distance: " prefix.
     */
    @Override
    public void showRestaurantHeader(ElasticSearchDBResponse.MenuItem menuItem) {
        searchListener.hideSearch();
        setBottomMarginVisible(false);
        bottomSheetRestaurantName.setText(menuItem.getRestaurantName());
        bottomSheetRestaurantAddress.setText(menuItem.getAddress());
        Float distance = Float.valueOf(menuItem.getDistance()) * 100;
        Float roundOff;
        roundOff = (float) (Math.round(distance)) / 100;
        String distanceLabel = "Distance: " + roundOff.toString() + " mi";
        bottomSheetRestaurantDistance.setText(distanceLabel);
    }

    @Override
    public void showMenuItemList(List<ElasticSearchDBResponse.MenuItem> items) {
        menuListAdapter.replaceItems(items);
        // Collapsed is the shown state of this sheet. Paging flags are reset so the new list can
        // load one more page.
        topSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        loadingMore = false;
        endOfListReached = false;
        bottomSheetProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showListProgress() {
        bottomSheetProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void appendMenuItems(List<ElasticSearchDBResponse.MenuItem> items) {
        // Marks the end right after the first appended page, so each list shown through
        // showMenuItemList pages at most once.
        menuListAdapter.appendUniqueItems(items);

        endOfListReached = true;

        loadingMore = false;
    }

    @Override
    public void onItemClick(ElasticSearchDBResponse.MenuItem menuItem) {
        AppUtils.recordTimedEvent("onTapSelectedDishAndResturentFromSearchSection");
        AppUtils.recordTimedEvent("onTapIndividualDishFromDishPage");
        AppUtils.recordTimedEvent("tapOnMenuDetailFromSearch");
        presenter.onMenuItemSelected(menuItem);
    }

    @Override
    public void onRestaurantClick(ElasticSearchDBResponse.MenuItem menuItem) {
        AppUtils.recordTimedEvent("onTapSelectedDishAndResturentFromSearchSection");
        AppUtils.recordTimedEvent("tapOnResturentDetailFromSearch");
        presenter.openRestaurant(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Search result: enters search mode by wiping keys, map and pins, showing the search text,
        // filters and back button, and hiding the host's search bar. searchActive is set before
        // handleIntent, so pins drawn during that call are not kept in searchMarkers.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    searchActive = true;
                    userLocationText.setEnabled(false);
                    menuAdapter.clearKeys();
                    googleMap.clear();
                    markers = new ArrayList<>();
                    selectedMarker = null;
                    searchHeaderText.setText(data.getStringExtra("search_text"));
                    searchListener.hideSearch();
                    setBottomMarginVisible(false);
                    filterView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    presenter.handleIntent(data);
                }
            }
        }

        // Place-picker result: tells the app the user set the location, then moves the map and the
        // presenter to the picked place.
        if (requestCode == MapFragment.placePickerRequestCode) {
            // The user has selected a place. Extract the name and address.
            if (resultCode == Activity.RESULT_OK) {
                if (app != null) {
                    app.getAppUtils().setEventType("location_set_by_user");
                    app.getAppUtils().notifyChanged();
                }

                final Place place = PlacePicker.getPlace(data, getActivity());
                currentLatLng = place.getLatLng();
                // The picked coordinates replace the global AppConstants location. initMap then
                // runs again and registers a new ready callback that centres on them. It comes
                // before the search, as in onCreateView, so the callback's clear runs before the
                // results are drawn, not after.
                if (place.getLatLng() != null) {
                    AppConstants.latitude = place.getLatLng().latitude;
                    AppConstants.longitude = place.getLatLng().longitude;
                    initMap();
                }
                // When the presenter is null, only these updates and the marker reset are skipped.
                // The AppConstants update above still runs.
                if (presenter != null) {
                    presenter.onPlacePicked(currentLatLng);
                    presenter.loadNearbyPage(currentLatLng);
                    presenter.lookUpPlaceName(currentLatLng, place.getName().toString());

                    menuAdapter.clearKeys();

                    googleMap.clear();
                    markers = new ArrayList<>();
                    selectedMarker = null;
                }

            }

            // Re-enabled for every result of the picker request, including a cancel.
            userLocationView.setEnabled(true);
        }
    }

    @Override
    public void showMessage(String text) {
        hideProgress();
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the filter buttons and count for the no-data text.
     */
    @Override
    public void showNoResults() {
        dishFilterButton.setVisibility(View.GONE);
        restaurantFilterButton.setVisibility(View.GONE);
        dishCountText.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), "No results found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResultFilters() {
        // Inverse of showNoResults: filters and count are shown and the no-data text is hidden.
        dishFilterButton.setVisibility(View.VISIBLE);
        restaurantFilterButton.setVisibility(View.VISIBLE);
        dishCountText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        Toast.makeText(getContext(), "No results found", Toast.LENGTH_SHORT);
    }

    /**
     * For example, 1 gives "1 Dish", 3 gives "3 Dishes", and 0 or a negative count gives "No
     * Dishes".
     */
    @Override
    public void setDishCount(int dishCount) {
        if (dishCount > 0) {
            if (dishCount == 1) {
                dishCountText.setText(new Integer(dishCount).toString() + " Dish");
            } else {
                dishCountText.setText(new Integer(dishCount).toString() + " Dishes");
            }
        } else {
            dishCountText.setText("No Dishes");
        }
    }

    @Override
    public void showRestaurant(ElasticSearchDBResponse.MenuItem menuItem) {
        Intent intent = new Intent(getContext(), RestaurantDetailActivity.class);
        intent.putExtra("empty_restaurant", menuItem);
        startActivity(intent);
    }

    /**
     * Selects the restaurant at the settled position. In nearby mode, settling on the last item
     * loads the next nearby page; for example, with 10 items, position 9 triggers it.
     */
    @Override
    public void onScrollEnd(RecyclerView.ViewHolder viewHolder, int position) {
        presenter.selectRestaurant(menuAdapter.getMenuMap(), menuAdapter.getKeys().get(position));
        if (searchActive) return;
        if (menuAdapter.getItemCount() - 1 == position) { //added -1 as indices are zero based.
            presenter.loadNearbyPage(currentLatLng);
        }
    }

    @Override
    public void onScrollStart(RecyclerView.ViewHolder viewHolder, int position) {
        // Saved so the camera-move listener knows whether to re-expand the sheet after the scroll
        // moves the camera.
        previousSheetState = scrollSheetBehavior.getState();
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void refreshList() {
    }


    /**
     * MapView needs the host's lifecycle calls forwarded; any exception here is logged with its
     * message.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch(Exception e) {
            Log.d("Error ", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Only the default fragment state is saved; currentLatLng, searchActive and the pins are not
     * stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment the system restored but never showed has no map view.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Returns true when back was consumed. An open menu sheet is hidden first, and in nearby mode
     * the search bar and margin come back too. Otherwise, in search mode, the header, map, keys
     * and pins are reset and nearby results are requested again; then filters hide and search mode
     * ends. False means the host should handle back itself.
     */
    public boolean handleBackPress() {
        if (topSheetExpanded) {
            if (!searchActive) {
                searchListener.showSearch();
                setBottomMarginVisible(true);
                topSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                topSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            return true;

        } else if (searchActive) {

            searchListener.showSearch();
            setBottomMarginVisible(true);
            searchHeaderText.setText(null);
            backButton.setVisibility(View.GONE);
            googleMap.clear();
            menuAdapter.clearKeys();
            markers = new ArrayList<>();
            selectedMarker = null;
            // searchActive is cleared only after showNearbyResults. Markers added synchronously during that
            // call are therefore not recorded in searchMarkers.
            presenter.showNearbyResults();
            filterView.setVisibility(View.GONE);
            searchActive = false;
            userLocationText.setEnabled(true);
            return true;
        }

        return false;
    }

    /**
     * True restores the margin captured in bindViews; false sets it to zero so the layout reaches
     * the bottom edge.
     */
    void setBottomMarginVisible(boolean visible) {
        if (visible) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            params.bottomMargin = defaultBottomMargin;
            rootLayout.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            params.bottomMargin = 0;
            rootLayout.setLayoutParams(params);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through newInstance takes precedence. The host is used only when it
        // implements the interface, so otherwise the field stays null.
        if (searchListener == null && context instanceof MapSearchListener) {
            searchListener = (MapSearchListener) context;
        }
    }

  /**
   * ScrollStateChangeListener callback kept empty; only onScrollStart and onScrollEnd act on
   * carousel scrolling.
   */
  @Override
  public void onScroll(float scrollPosition, int currentPosition, int newPosition, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newCurrentHolder) {

  }

  @Override
  public void onPositionChanged(int position) {

  }
}
