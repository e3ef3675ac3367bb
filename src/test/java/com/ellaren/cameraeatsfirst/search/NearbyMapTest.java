/*
 * Checks the Find tab's nearby map. It covers the carousel of places and their pins, paging to
 * farther places, the preselected nearest pin, and the dish list opened from a card. It also
 * covers moving the search to a place picked with PlacePicker, a recreated dashboard and failure
 * handling. Tests share static state: AppConstants holds the search location, and PlacePicker
 * holds the place it will return. closeApp resets both after each test. Restaurants and dishes
 * added through SearchRun are removed in finally blocks so later tests do not see them. Pins are
 * told apart by their drawable icon. The last test checks MenuItem ordering and equality straight
 * from parsed JSON.
 */
package com.ellaren.cameraeatsfirst.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDishDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapFragment;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** M1–M3: the nearby map with its carousel and paging, the dish list, and another location. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyMapTest {

    /**
     * Restores the location the picked-place test moves and clears the queued place, so the next
     * test starts at the default location with a cancelled pick.
     */
    @After
    public void closeApp() {
        SearchRun.close();
        AppConstants.latitude = 47.6097;
        AppConstants.longitude = -122.3331;
        PlacePicker.setPlaceToPick(null, 0, 0);
    }

    @Test
    public void findTabShowsNearbyRestaurantsAndPagesOn() {
        // Two added places: the first is expected on the first page, the second only after paging,
        // as asserted below.
        String far = SearchRun.addRestaurant("Tideflat Noodle Hall", 47.25, -122.44, 45);
        String farthest = SearchRun.addRestaurant("Capital Fish Shack", 47.04, -122.90, 2);
        try {
            DashboardActivity dashboard = SearchRun.signIn("mia.map@example.com");
            MapFragment map = SearchRun.openFind(dashboard);
            GoogleMap googleMap = SearchRun.googleMap(map);
            List<String> cards = SearchRun.cards(map);
            assertTrue(cards.toString(), cards.containsAll(java.util.Arrays.asList("rest-1", "rest-2", "rest-3", "rest-4", "rest-5", "rest-6", far)));
            // The farthest place is left out of the first page.
            assertFalse(cards.contains(farthest));
            // The number of pins with the unselected icon equals the number of cards.
            assertEquals(cards.size(), SearchRun.markers(googleMap, R.drawable.non_selected_pin).size());
            Marker me = SearchRun.markers(googleMap, R.drawable.my_location).get(0);
            assertEquals(47.6097, me.getPosition().latitude, 1e-6);
            // The first card's group starts with the nearest menu item, and card 0 shows that
            // item's restaurant name.
            ElasticSearchDBResponse.MenuItem nearest = SearchRun.group(map, cards.get(0)).get(0);
            assertEquals(nearest.getRestaurantName(), SearchRun.cardName(map, 0));

            // The nearest restaurant is preselected: its pin shows the distance and the way there
            Marker selected = SearchRun.selected(map);
            assertEquals(Double.parseDouble(nearest.getLatitude()), selected.getPosition().latitude, 1e-4);
            // The title is a distance under one mile, e.g. "0.42 mi"; the snippet is the window
            // DirectionsTest taps.
            assertTrue(selected.getTitle(), selected.getTitle().matches("0\\.\\d+ mi"));
            assertEquals("GET DIRECTIONS >", selected.getSnippet());
            assertTrue(selected.isInfoWindowShown());
            assertEquals(16f, googleMap.getCameraPosition().zoom, 0.01f);

            // Swiping to the last card loads the next page
            SearchRun.carousel(map).smoothScrollToPosition(cards.size() - 1);
            SearchRun.settle();
            AppRun.await("the next page", () -> SearchRun.cards(map).contains(farthest));
            // The next page adds exactly one pin, for the farthest place, and the far place's
            // group now holds 46 items.
            assertEquals(cards.size() + 1, SearchRun.markers(googleMap, R.drawable.non_selected_pin).size());
            assertEquals(46, SearchRun.group(map, far).size());
            AppRun.saveScreen(dashboard, "nm-find");
        } finally {
            // Removed even when an assertion fails, so the next test sees only its own data.
            SearchRun.remove(far);
            SearchRun.remove(farthest);
        }
    }

    @Test
    public void expiredSessionSignsInAgainAndShowsNearby() {
        String me = "max.map@example.com";
        DashboardActivity dashboard = SearchRun.signIn(me);
        // The session is expired after sign-in but before the Find tab loads, so the nearby search
        // must sign in again first.
        CognitoCachingCredentialsProvider provider = AppRun.expireSession(me);
        MapFragment map = SearchRun.openFind(dashboard);
        assertTrue(SearchRun.cards(map).containsAll(java.util.Arrays.asList("rest-1", "rest-2", "rest-3", "rest-4", "rest-5", "rest-6")));
        // Signing in again puts the Google login back into the credentials provider under
        // accounts.google.com, as "google:" plus the account.
        assertEquals("google:" + me, provider.getLogins().get("accounts.google.com"));
    }

    @Test
    public void markerAndCardOpenTheDishListAndItsScreens() {
        DashboardActivity dashboard = SearchRun.signIn("milo.map@example.com");
        MapFragment map = SearchRun.openFind(dashboard);
        // The dish is added after the map has loaded, so only the dish list's own fetch, made when
        // the card opens, can show it.
        String newDish = SearchRun.addDish("rest-2", "Tuna Tataki");
        try {
            View mapView = map.getView().findViewById(R.id.fragment_search_mapView);
            GoogleMap googleMap = SearchRun.googleMap(map);
            int sushi = SearchRun.card(map, "rest-2");
            // The card index also picks the pin, which relies on unselected pins being listed in
            // card order.
            Marker pin = SearchRun.markers(googleMap, R.drawable.non_selected_pin).get(sushi);
            SearchRun.tap(mapView, googleMap, pin, false);
            SearchRun.settle();
            // Waits until the tapped place is the selected one, compared by latitude within 1e-4.
            AppRun.await("the sushi bar selected", () -> Math.abs(SearchRun.selected(map).getPosition().latitude - 47.6035) < 1e-4);

            // Its card opens the dish list, which loads the dishes posted since (CF-fetchMenuItems)
            View sheet = map.getView().findViewById(R.id.bottom_sheet);
            RecyclerView dishes = SearchRun.openDishes(map, sushi);
            try {
                AppRun.await("the new dish", () -> SearchRun.dishRow(dishes, "Tuna Tataki") >= 0);
            } catch (AssertionError e) {
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < dishes.getAdapter().getItemCount(); i++) {
                    rows.append(((TextView) AppRun.row(dishes, i).findViewById(R.id.search_menu_name)).getText()).append(", ");
                }
                throw new AssertionError(e.getMessage() + " in " + rows, e);
            }
            assertEquals("Harbor Sushi Bar", ((TextView) sheet.findViewById(R.id.menu_list_bottom_sheet_restaurant_name)).getText().toString());
            assertEquals("88 Alaskan Way, Seattle, WA 98104", ((TextView) sheet.findViewById(R.id.menu_list_bottom_sheet_restaurant_address)).getText().toString());
            assertTrue(((TextView) sheet.findViewById(R.id.menu_list_bottom_sheet_restaurant_distance)).getText().toString().matches("Distance: 0\\.\\d+ mi"));
            assertEquals(View.GONE, dashboard.findViewById(R.id.navigation).getVisibility());
            // The newly posted dish is the last row.
            assertEquals(dishes.getAdapter().getItemCount() - 1, SearchRun.dishRow(dishes, "Tuna Tataki"));
            AppRun.saveScreen(dashboard, "nm-dish-list");

            // A dish opens the dish screen, the restaurant its screen
            AppRun.row(dishes, SearchRun.dishRow(dishes, "Salmon Nigiri")).performClick();
            Intent dish = AppRun.awaitStarted(dashboard, "the dish screen");
            assertEquals(RestaurantDishDetailActivity.class.getName(), dish.getComponent().getClassName());
            assertEquals("Salmon Nigiri", ((FetchRestaurantPostsResponse.Item) dish.getSerializableExtra("dish")).getMenuItemName());
            // The list also has a row titled with the restaurant name; it opens
            // RestaurantDetailActivity with a MenuItem under "empty_restaurant".
            AppRun.row(dishes, SearchRun.dishRow(dishes, "Harbor Sushi Bar")).performClick();
            Intent restaurant = AppRun.awaitStarted(dashboard, "the restaurant screen");
            assertEquals(RestaurantDetailActivity.class.getName(), restaurant.getComponent().getClassName());
            assertEquals("rest-2", ((ElasticSearchDBResponse.MenuItem) restaurant.getSerializableExtra("empty_restaurant")).getRestaurantId());

            // Back closes the list
            dashboard.onBackPressed();
            SearchRun.settle();
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.navigation).getVisibility());
        } finally {
            SearchRun.remove(newDish);
        }
    }

    @Test
    public void pickedPlaceMovesTheSearchThereAndCancelKeepsIt() {
        DashboardActivity dashboard = SearchRun.signIn("mona.map@example.com");
        MapFragment map = SearchRun.openFind(dashboard);
        View location = map.getView().findViewById(R.id.map_fragment_user_location_view);

        // Cancelled: nothing moves
        PlacePicker.setPlaceToPick(null, 0, 0);
        location.performClick();
        // The location view stays disabled while the picker is open and is enabled again by the
        // cancelled result. The stored latitude does not change.
        assertFalse(location.isEnabled());
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(location.isEnabled());
        assertEquals(47.6097, AppConstants.latitude, 1e-6);

        // Green Lake: the nearest restaurant there comes first
        PlacePicker.setPlaceToPick("Green Lake", 47.6790, -122.3280);
        location.performClick();
        picker = shadowOf(dashboard).getNextStartedActivityForResult();
        // The result carries the picker's intent as its data, with the place queued by
        // setPlaceToPick above.
        shadowOf(dashboard).receiveResult(picker.intent, Activity.RESULT_OK, picker.intent);
        TextView place = map.getView().findViewById(R.id.search_view_user_location);
        // Waits for the label to show the place name and for the selection to move to the nearest
        // place there, at latitude 47.6270.
        AppRun.await("the picked place's results", () -> "Green Lake".equals(place.getText().toString())
                && SearchRun.selected(map) != null && Math.abs(SearchRun.selected(map).getPosition().latitude - 47.6270) < 1e-4);
        // rest-4 leads the cards as the place nearest the picked point.
        assertEquals("rest-4", SearchRun.cards(map).get(0));
        GoogleMap googleMap = SearchRun.googleMap(map);
        // The user marker moves to the picked point and there is still only one.
        AppRun.await("the location marker moved", () -> SearchRun.markers(googleMap, R.drawable.my_location).size() == 1
                && Math.abs(SearchRun.markers(googleMap, R.drawable.my_location).get(0).getPosition().latitude - 47.6790) < 1e-6);
        assertTrue(location.isEnabled());
    }

    @Test
    public void recreatedFindTabShowsNearbyAndOpensTheDishList() {
        DashboardActivity first = SearchRun.signIn("rory.map@example.com");
        SearchRun.openFind(first);
        // SearchRun.recreate hands back a new dashboard instance; the first one is not used again.
        DashboardActivity dashboard = SearchRun.recreate();
        android.support.design.widget.BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
        // Switches to the feed tab and back to show the Find tab on the new instance, then finds
        // its fragment by the "search_fragment" tag.
        navigation.setSelectedItemId(R.id.navigation_feeds);
        navigation.setSelectedItemId(R.id.navigation_search);
        MapFragment map = (MapFragment) dashboard.getSupportFragmentManager().findFragmentByTag("search_fragment");
        SearchRun.layout(dashboard);
        // The fragment view, a filled carousel and a selected pin all come after recreation, so
        // the wait covers all three.
        AppRun.await("nearby results", () -> map.getView() != null && SearchRun.carousel(map).getAdapter().getItemCount() > 0
                && SearchRun.selected(map) != null);
        SearchRun.openDishes(map, SearchRun.card(map, "rest-2"));
        // Opening the dish list hides the bottom navigation on the recreated screen too.
        assertEquals(View.GONE, dashboard.findViewById(R.id.navigation).getVisibility());
    }

    @Test
    public void failedNearbySearchHidesTheProgress() {
        DashboardActivity dashboard = SearchRun.signIn("nell.map@example.com");
        try {
            // Offline starts before the Find tab is first selected, so the first nearby search
            // fails.
            AppRun.setOffline(true);
            ((android.support.design.widget.BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
            AppRun.await("the connection message", () -> ShadowToast.showedToast("Please check your internet connection"));
        } finally {
            AppRun.setOffline(false);
        }
        // Any ProgressDialog fragment still attached keeps the wait going; it passes once the
        // failure has removed it.
        AppRun.await("the progress hidden", () -> {
            for (android.support.v4.app.Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void menuItemsSortAndMatchByTheirId() {
        // Four items carrying only ids, out of order, with item-1 twice.
        ElasticSearchDBResponse response = new com.google.gson.Gson().fromJson("{\"status\":\"success\",\"data\":["
                + "{\"menu_item_id\":\"item-3\"},{\"menu_item_id\":\"item-1\"},{\"menu_item_id\":\"item-2\"},{\"menu_item_id\":\"item-1\"}]}",
                ElasticSearchDBResponse.class);
        List<ElasticSearchDBResponse.MenuItem> items = new ArrayList<>(response.getData());
        // Uses MenuItem's natural order; the result shows it sorts by menu_item_id.
        java.util.Collections.sort(items);
        List<String> ids = new ArrayList<>();
        for (ElasticSearchDBResponse.MenuItem item : items) {
            ids.add(item.getMenuItemId());
        }
        assertEquals(Arrays.asList("item-1", "item-1", "item-2", "item-3"), ids);
        // The set holds three, so the two item-1 entries are equal and hash alike.
        assertEquals(3, new HashSet<>(response.getData()).size());
    }
}
