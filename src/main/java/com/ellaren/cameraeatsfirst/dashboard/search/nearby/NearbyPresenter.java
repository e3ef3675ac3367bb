/*
 * Runs the map search screen. loadNearbyPage asks the api for one page of items around a point,
 * merges the reply into menuItems through MenuItemListParser, and pushes keys, items and markers
 * to the attached SearchMapView. handleIntent builds a separate searchResults map from a list
 * carried in the intent, and the two toggle methods narrow that map through applyFilters.
 * attachView must run before any method that touches view, and api and tokenRefresher must be set
 * by injection before any request. Replies are observed on the main thread, so fields change
 * there.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.google.android.gms.maps.model.LatLng;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBRequest;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.SearchMapView;
import com.ellaren.cameraeatsfirst.dashboard.search.utils.MenuItemListParser;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Drives the nearby map search. It pages results by position, keeps the search results from the
 * intent, and filters that list into dishes and restaurant cards.
 */
public class NearbyPresenter implements MapPresenter {

    SearchMapView view;

    /**
     * Nearby results from every loaded page, keyed by the parser's group keys. Insertion order is
     * kept, so the first key is the group that gets selected on screen.
     */
    LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> menuItems;
    ApiService api;

    CognitoCachingCredentialsProvider credentialsProvider;
    Context context;
    /**
     * Number of the next page to request. It is bumped as soon as a request is built, before any
     * reply arrives.
     */
    int page = 1;
    /**
     * Set from the parser after each reply; once false, loadNearbyPage does nothing until
     * onPlacePicked resets it.
     */
    boolean hasMorePages = true;

    SocialLoginManager tokenRefresher;
    /**
     * Read from the intent extra "type", defaulting to 0; a value of 1 keeps the restaurant-card
     * filter locked off.
     */
    private int listType;
    /**
     * Groups built from the intent's list. applyFilters always reads from this map, never from
     * menuItems.
     */
    LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> searchResults;
    // [0]: show items that are not restaurant cards, [1]: show restaurant cards
    private boolean[] filterToggles;
    private LatLng location;
    /**
     * Both filters start on. The app component fills api, credentialsProvider and tokenRefresher
     * during the inject call, so the presenter must be built with a context whose application is
     * App.
     */
    public NearbyPresenter(Context context) {
        menuItems = new LinkedHashMap<>();
        searchResults = new LinkedHashMap<>();
        filterToggles = new boolean[]{true,true};
        this.context = context;
        ((App)context.getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public void attachView(SearchMapView mvpView) {
        view = mvpView;
    }

    @Override
    public void onPlacePicked(LatLng placeLatLng) {
        // A newly picked place resets paging, so the next loadNearbyPage fetches page 1 into empty maps.
        location = placeLatLng;
        menuItems = new LinkedHashMap<>();
        searchResults = new LinkedHashMap<>();
        page = 1;
        hasMorePages = true;
    }

    /**
     * A null point falls back to AppConstants.latitude and AppConstants.longitude.
     */
    @Override
    public void loadNearbyPage(LatLng mapLatLng) {
        // Once the parser reports no more data, further calls send no request.
        if(!hasMorePages)
            return;
        view.showProgress();
        final ElasticSearchDBRequest request = new ElasticSearchDBRequest();
        if(mapLatLng == null) {
            request.setUserLatitude(AppConstants.latitude);
            request.setUserLongitude(AppConstants.longitude);
        }else{
            request.setUserLatitude(mapLatLng.latitude);
            request.setUserLongitude(mapLatLng.longitude);
        }

        request.setPageLimit(MenuItemListParser.PAGE_LIMIT);
        request.setPageNumber(page);
        // With no other call in between, the first call sends page 1 and leaves page at 2. The
        // reply callback uses that value to spot the first page.
        page++;
        api.searchDatabase(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ElasticSearchDBResponse>() {
                    @Override
                    public void accept(ElasticSearchDBResponse dbResponse) throws Exception {
                        // A null reply or a status other than "success" changes nothing, and the
                        // progress indicator is not hidden.
                        if (dbResponse != null && dbResponse.getStatus().contentEquals("success")) {
                            // The parser receives the map built so far plus the new data, and its
                            // returned map replaces the field. How pages combine is therefore
                            // decided by the parser.
                            MenuItemListParser.ParsedResult parsedResult = MenuItemListParser.parseMenuItems(menuItems, dbResponse.getData());
                            menuItems = parsedResult.getRestaurantMenuMap();
                            List<String> keys = parsedResult.getKeys();
                            hasMorePages = parsedResult.hasMorePages();
                            view.hideProgress();
                            view.showKeys(keys);
                            view.showMenuItems(menuItems);
                            showMarkers(menuItems, keys);
                            // page equals 2 only after the first page, so the first group is
                            // auto-selected once and not on later pages.
                            if(page == 2 && keys.size() > 0){
                                selectRestaurant(menuItems,keys.get(0));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On a "token" error, the login is refreshed and the same call is
                        // replayed with the same point. Any other error hides the progress; an
                        // "HTTP request" error also shows a connectivity message.
                        if (e.getMessage() != null && e.getMessage().contains("token")) {
                            tokenRefresher.init();
                            // Undoes the earlier increment, so the retry asks for the same page
                            // number again.
                            page--;
                            loadNearbyPage(mapLatLng);
                        } else if (e.getMessage() != null && e.getMessage().contains("HTTP request")) {
                            view.hideProgress();
                            view.showError("Please check your internet connection");
                        } else {
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Places one marker per key, in key order, using the first item of that key's group. Both
     * coordinate strings must be longer than one character, so "" or "5" is skipped while "12.97"
     * becomes a marker. Each key must map to a non-empty list.
     */
    private void showMarkers(LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> menuItems, List<String> keys) {
        ArrayList<LatLng>  markerList = new ArrayList<>();
        for(String key: keys) {
            if((menuItems.get(key).get(0).getLatitude().length() > 1) && (menuItems.get(key).get(0).getLongitude().length() > 1)) {
                // Values are parsed as Float and then widened to double by LatLng, so precision
                // beyond float is lost.
                Float lat =  Float.valueOf(menuItems.get(key).get(0).getLatitude());
                Float lng =  Float.valueOf(menuItems.get(key).get(0).getLongitude());
                markerList.add(new LatLng(lat,lng));
            }
        }
        view.addMarkers(markerList);
    }

    /**
     * The group's first item is shown only when both of its coordinate strings are longer than one
     * character; otherwise the call does nothing. The key must be present with a non-empty list.
     */
    @Override
    public void selectRestaurant(Map<String,List<ElasticSearchDBResponse.MenuItem>> map,String key) {
        LatLng latlng;
        List<ElasticSearchDBResponse.MenuItem> list = map.get(key);
        Float lat;
        Float lng;
        if((list.get(0).getLatitude().length() > 1) && (list.get(0).getLongitude().length() > 1)) {
            lat = Float.valueOf(list.get(0).getLatitude());
            lng = Float.valueOf(list.get(0).getLongitude());
            latlng = new LatLng(lat, lng);
            view.showSelectedItem(list.get(0));
        }
    }

    @Override
    public void openGroup(List<ElasticSearchDBResponse.MenuItem> itemList) {
        // A single-item group opens that item's post directly. A larger group shows a header taken
        // from its first item, then the whole list. An empty list fails at get(0).
        if(itemList.size() == 1) {
            FetchRestaurantPostsResponse.Item item = new FetchRestaurantPostsResponse().new Item(itemList.get(0));
            view.showRestaurantPost(item);
        }else{
            view.showRestaurantHeader(itemList.get(0));
            view.showMenuItemList(itemList);
        }
    }

    @Override
    public void onMenuItemSelected(ElasticSearchDBResponse.MenuItem item) {
        FetchRestaurantPostsResponse.Item post = new FetchRestaurantPostsResponse().new Item(item);
        view.showRestaurantPost(post);
    }

    /**
     * Builds a post request that mixes the device position from AppConstants with the place
     * details of the selected item. The item's coordinate strings go through Double.valueOf, so a
     * non-numeric value throws here, before any request is sent.
     */
    @Override
    public void loadMorePosts(final ElasticSearchDBResponse.MenuItem selectedMenuItem) {
        view.showListProgress();
        FetchRestaurantPostsRequest request = new FetchRestaurantPostsRequest();
        // A missing user id is sent as an empty string.
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request.setLatitude(AppConstants.latitude);
        request.setLongitude(AppConstants.longitude);
        FetchRestaurantPostsRequest.PlaceDetails placedetails = request.new PlaceDetails();
        placedetails.setName(selectedMenuItem.getRestaurantName());
        placedetails.setRestaurantId(selectedMenuItem.getRestaurantId());
        placedetails.setPlaceId(selectedMenuItem.getPlaceId());
        FetchRestaurantPostsRequest.Geometry geometry = request.new Geometry();
        FetchRestaurantPostsRequest.Location location = request.new Location();
        location.setLat(Double.valueOf(selectedMenuItem.getLatitude()));
        location.setLng(Double.valueOf(selectedMenuItem.getLongitude()));
        geometry.setLocation(location);
        geometry.setVicinity(selectedMenuItem.getVicinity());
        placedetails.setGeometry(geometry);
        request.setPlaceDetails(placedetails);
        api.fetchRestaurantPosts(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchRestaurantPostsResponse>() {
                    @Override
                    public void accept(FetchRestaurantPostsResponse restaurantPostsResponse) throws Exception {
                        // Items are appended only when the status is "success" and both data and
                        // its items array are present.
                        if (restaurantPostsResponse.getStatus().contentEquals("success") && restaurantPostsResponse.getData() != null && restaurantPostsResponse.getData().getItems() != null) {
                            ArrayList<ElasticSearchDBResponse.MenuItem> itemList = new ArrayList<>();
                            ElasticSearchDBResponse elasticSearchDBResponse = new ElasticSearchDBResponse();
                            List<FetchRestaurantPostsResponse.Item> items = Arrays.asList(restaurantPostsResponse.getData().getItems());
                            for (final FetchRestaurantPostsResponse.Item item : items) {
                                // Each returned post is converted back into a MenuItem, so the
                                // list view can append it next to search items.
                                itemList.add(elasticSearchDBResponse.new MenuItem(item));
                            }
                            view.appendMenuItems(itemList);
                            view.hideKeyboard();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Only a "token" error is acted on: the login is refreshed and the same
                        // item is requested again. No page counter is involved here.
                        if (e.getMessage() != null && e.getMessage().contains("token")) {
                            tokenRefresher.init();
                            loadMorePosts(selectedMenuItem);
                        }
                    }
                });
    }

    @Override
    public void openRestaurant(ElasticSearchDBResponse.MenuItem item) {
        view.showRestaurant(item);
    }

    /**
     * Reverse-geocodes the point, or the AppConstants position when it is null, to at most one
     * address.
     */
    @Override
    public void onLocationChanged(LatLng latLng) {

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            if(latLng == null)
                addresses = geocoder.getFromLocation(AppConstants.latitude,AppConstants.longitude,1);
            else {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            }
            if (addresses != null && addresses.size() > 0) {
                Log.v("Nearby==", addresses.get(0).toString());
                final Address address = addresses.get(0);
                String placeName = "";
                // Joins the parts that are present with ", ". For example, "12", "Main St", a null
                // sub-locality and "Springfield" give "12, Main St, Springfield". When the
                // locality is null, a trailing ", " remains.
                placeName = (address.getSubThoroughfare() != null ? address.getSubThoroughfare() + ", " : "")
                +(address.getThoroughfare() != null ? address.getThoroughfare() + ", " : "")
                +(address.getSubLocality() != null ? address.getSubLocality() + ", ":"")
                + (address.getLocality() != null ? address.getLocality() : "");
                view.showPlaceName(placeName);
            }else{
                // With no address nothing is shown, and any exception from the geocoder is
                // swallowed below.
                Log.v("No address","");
            }
        }catch (Exception e){

        }
    }

    /**
     * Works like onLocationChanged, except that the caller's placeName is shown when no address is
     * found. On an exception nothing is shown.
     */
    @Override
    public void lookUpPlaceName(LatLng latLng, String placeName) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            if(latLng == null)
                addresses = geocoder.getFromLocation(AppConstants.latitude,AppConstants.longitude,1);
            else {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            }
            if (addresses != null && addresses.size() > 0) {
                Log.v("Nearby==", addresses.get(0).toString());
                final Address address = addresses.get(0);
                String placeNameText = "";
                placeNameText = (address.getSubThoroughfare() != null ? address.getSubThoroughfare() + ", " : "")
                        +(address.getThoroughfare() != null ? address.getThoroughfare() + ", " : "")
                        +(address.getSubLocality() != null ? address.getSubLocality() + ", ":"")
                        + (address.getLocality() != null ? address.getLocality() : "");
                view.showPlaceName(placeNameText);
            }else{
                view.showPlaceName(placeName);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void handleIntent(Intent intent) {
        listType = intent.getIntExtra("type",0);
        // The cast is unchecked. A missing "menu_list" extra gives null, which fails at size().
        List<ElasticSearchDBResponse.MenuItem> items = (List)intent.getSerializableExtra("menu_list");
        // An empty list means nothing was found. It redraws the nearby results and
        // returns.
        if(items.size() == 0) {
            // Falls back to redrawing the cached nearby groups, so the map is not left empty.
            view.showNoResults();
            showNearbyResults();
            return;
        }else{
            view.showResultFilters();
        }
        // Search results are rebuilt from scratch on every intent and never merged.
        searchResults = new LinkedHashMap<>();
        MenuItemListParser.ParsedResult parsedResult = MenuItemListParser.parseMenuItems(searchResults, items);
        searchResults = parsedResult.getRestaurantMenuMap();
        List<String> keys = parsedResult.getKeys();
        int totalDishCount = parsedResult.getDishCount();
        view.showKeys(keys);
        // The dish count is zero while the items are handed to the view, and is then set to the
        // parser's total.
        view.setDishCount(0);
        view.showMenuItems(searchResults);
        view.setDishCount(totalDishCount);
        showMarkers(searchResults,keys);
        // Assumes that a non-empty item list yields at least one key.
        selectRestaurant(searchResults,keys.get(0));
        // Type 1 leaves only the dish flag on. The view's dish filter is not updated in this
        // branch, and applyFilters is not called, so the toggles take effect on the next toggle.
        if(listType == 1){
            view.setRestaurantFilterOn(false);
            filterToggles[0] = true;
            filterToggles[1] = false;
        }else{
            view.setRestaurantFilterOn(true);
            view.setDishFilterOn(true);
            filterToggles[0] = true;
            filterToggles[1] = true;
        }
    }

    @Override
    public void showNearbyResults() {
        view.clearResults();
            view.showKeys(new ArrayList<String>(menuItems.keySet()));
            view.showMenuItems(menuItems);
            showMarkers(menuItems,new ArrayList<String>(menuItems.keySet()));
            if(menuItems.size() > 0)
            selectRestaurant(menuItems,new ArrayList<String>(menuItems.keySet()).get(0));
    }

    @Override
    public void toggleRestaurantFilter() {
        // When listType is 1, the restaurant filter cannot be toggled at all.
        if(listType == 1){
            view.showMessage("Showing max results");
        }else{
            // Turning the restaurant filter off is refused while the dish filter is already off.
            // For example, toggles {false, true} stay unchanged and the view shows the
            // filter-required message.
            if(filterToggles[1]){
                if(!filterToggles[0]){
                    // at least one filter has to stay on
                    view.showFilterRequired();
                    return;
                }else {
                    filterToggles[1] = false;
                    view.setRestaurantFilterOn(false);
                }
            }else{
                filterToggles[1] = true;
                view.setRestaurantFilterOn(true);
            }
            applyFilters(filterToggles);
        }
    }

    @Override
    public void toggleDishFilter() {
        // Mirrors toggleRestaurantFilter without the listType check: the dish filter can be turned
        // off only while the restaurant filter is on.
        if(filterToggles[0]){
            if(!filterToggles[1]){
                // at least one filter has to stay on
                view.showFilterRequired();
                return;
            }else {
                filterToggles[0] = false;
                view.setDishFilterOn(false);
            }
        }else{
            filterToggles[0] = true;
            view.setDishFilterOn(true);
        }
        applyFilters(filterToggles);
    }


    /**
     * Rebuilds the visible groups from searchResults. Flag [0] keeps groups whose first item is
     * not a restaurant card, with null counting as not a card; flag [1] keeps the card groups.
     */
    public void applyFilters(boolean[] filters) {
        LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> updatedMap = new LinkedHashMap<>();
        if(!filters[0] && !filters[1])
            return;
        if(filters[0]) {
            Iterator entries = searchResults.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                List<ElasticSearchDBResponse.MenuItem> items = ((List) entry.getValue());
                if (items.get(0).isRestaurantCard() == null || !items.get(0).isRestaurantCard()) {
                    updatedMap.put((String) entry.getKey(), (List) entry.getValue());
                }
            }
        }

        // With both flags on, every group is kept but reordered. Non-card groups come first in
        // their original order, then the card groups: A(card), B, C(card) becomes B, A, C.
        if(filters[1]) {
            Iterator entries = searchResults.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                List<ElasticSearchDBResponse.MenuItem> items = ((List) entry.getValue());
                if (items.get(0).isRestaurantCard() != null && items.get(0).isRestaurantCard()) {

                    updatedMap.put((String) entry.getKey(), (List) entry.getValue());
                }
            }
        }
        // An empty result leaves the current view untouched instead of clearing it.
        if(updatedMap.size() > 0){
            view.clearResults();
            view.clearKeys();
            view.showKeys(new ArrayList<String>(updatedMap.keySet()));
            view.showMenuItems(updatedMap);
            showMarkers(updatedMap,new ArrayList<String>(updatedMap.keySet()));
            view.refreshList();
        }
}
}
