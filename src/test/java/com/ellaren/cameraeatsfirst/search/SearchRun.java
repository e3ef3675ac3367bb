/*
 * Drives the dashboard's map search through Robolectric for the search tests. signIn builds a
 * dashboard and keeps its controller in a static field, so close and recreate later act on that
 * same activity. openFind switches to the Find tab, lays the window out and waits for results. The
 * other view helpers read the carousel's adapter and the map's markers, or tap them.
 * addRestaurant, addDish and remove change the in-process backend store under its lock, so later
 * searches see or lose the places.
 */
package com.ellaren.cameraeatsfirst.search;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.search.adapter.SearchResultsAdapter;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapFragment;
import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** Steps the map search tests share: a signed-in user, the Find tab, its map and carousel, and places of their own. */
final class SearchRun {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private SearchRun() {
    }

    /**
     * The controller from the last signIn, or null before any signIn and after close; recreate on
     * a null controller throws NullPointerException.
     */
    private static ActivityController<DashboardActivity> dashboard;

    static DashboardActivity signIn(String email) {
        // The dashboard keeps its last tab in statics, so it is forgotten first; otherwise a tab
        // left by an earlier dashboard could decide which tab this one opens on.
        AppRun.forgetLastTab();
        LoginActivity login = AppRun.launch().get();
        Intent next = AppRun.signInWithGoogle(login, email);
        // setup runs create, start, postCreate, resume and visible in order, with the intent the
        // Google sign-in produced on a fresh login screen.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        return dashboard.get();
    }

    /** Leaves the dashboard as closing the app would: it keeps the last tab in statics until it is destroyed. */
    static void close() {
        if (dashboard != null) {
            // The lifecycle must end in destroy, because only then does the dashboard give up the
            // last tab it holds in statics.
            dashboard.pause().stop().destroy();
            // Clearing the field makes a second close do nothing.
            dashboard = null;
        }
    }

    /** Recreates the signed-in dashboard as the system does after a rotation; gives the new one. */
    static DashboardActivity recreate() {
        // The controller stays, but it now holds a new activity instance, so references to the old
        // one are stale and callers must use the returned one.
        dashboard.recreate();
        return dashboard.get();
    }

    /** Taps the Find tab and waits for the nearby results on the map. */
    static MapFragment openFind(DashboardActivity dashboard) {
        BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_search);
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand back the fragment it found.
        Fragment[] tab = new Fragment[1];
        // The wait also needs the fragment's view, because every helper below looks up views
        // inside it.
        AppRun.await("the Find tab", () -> (tab[0] = dashboard.getSupportFragmentManager().findFragmentByTag("search_fragment")) != null
                && tab[0].getView() != null);
        MapFragment map = (MapFragment) tab[0];
        // The window is laid out before the results wait so the map has a real size; the screen
        // points used by tap depend on it.
        layout(dashboard);
        // Results count as loaded only when the carousel has at least one card and some marker
        // carries the selected pin.
        AppRun.await("nearby results", () -> carousel(map).getAdapter().getItemCount() > 0 && selected(map) != null);
        return map;
    }

    static DiscreteScrollView carousel(MapFragment map) {
        // Looked up afresh on each call, so it follows the fragment's current view.
        return map.getView().findViewById(R.id.fragment_search_scrollview);
    }

    /** The restaurant ids of the carousel's cards, in order. */
    static List<String> cards(MapFragment map) {
        // The keys are copied into a new list, so later adapter changes do not alter the list the
        // caller holds.
        return new ArrayList<>(((SearchResultsAdapter) carousel(map).getAdapter()).getKeys());
    }

    /** The restaurant name the card shows. */
    static String cardName(MapFragment map, int position) {
        // A throwaway holder of view type 0 is bound to the position, so the name can be read
        // without that card being on screen.
        RecyclerView.ViewHolder holder = carousel(map).getAdapter().createViewHolder(carousel(map), 0);
        carousel(map).getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.search_result_restaurant_name)).getText().toString();
    }

    static GoogleMap googleMap(View mapView) {
        // Same one-element array trick; getMapAsync may call back later, so the wait below polls
        // until the map has arrived.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        AppRun.await("the map", () -> map[0] != null);
        return map[0];
    }

    static GoogleMap googleMap(MapFragment map) {
        return googleMap(map.getView().findViewById(R.id.fragment_search_mapView));
    }

    /**
     * The cast of the reflected field's value cannot be checked at run time.
     */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) {
        try {
            // Reads the GoogleMap's private markers field by reflection; if the field is missing,
            // a RuntimeException wrapping the reflective error reaches the test.
            java.lang.reflect.Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            // The list is copied, so markers added or removed later do not change the result.
            return new ArrayList<>((List<Marker>) field.get(map));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The markers showing the given pin. */
    static List<Marker> markers(GoogleMap map, int pin) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : markers(map)) {
            // Markers without an icon are skipped; the icon's resourceId is compared with a
            // drawable id such as R.drawable.selected_pin.
            if (marker.getIcon() != null && marker.getIcon().resourceId == pin) {
                found.add(marker);
            }
        }
        return found;
    }

    /** The selected restaurant's pin, or null. */
    static Marker selected(MapFragment map) {
        List<Marker> pins = markers(googleMap(map), R.drawable.selected_pin);
        // When several markers carry the selected pin, the first in the map's order wins.
        return pins.isEmpty() ? null : pins.get(0);
    }

    /** Taps the map where it draws the marker's pin (or, with infoWindow, its open info window). */
    static void tap(View mapView, GoogleMap map, Marker marker, boolean infoWindow) {
        // The screen point of the marker's anchor, worked out from the map's current projection.
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        // The pin's height in pixels, taken from its drawable.
        int height = mapView.getContext().getDrawable(marker.getIcon().resourceId).getIntrinsicHeight();
        // The pin is drawn above its anchor. Example: with the anchor at y 800 and a 96 px pin, a
        // pin tap lands at 752, the middle of the pin, and an info window tap lands at 694, 10 px
        // above the pin's top.
        float y = infoWindow ? p.y - height - 10 : p.y - height / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and one point, and up comes 50 ms later, so the map sees
        // a single tap rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, y, 0));
    }

    /** Lays the activity's window out at phone size, as the first frame would. */
    static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 1080 by 1920 whatever the views ask for; layout then places the root
        // at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper's clock run on, so scrolls and animations finish. */
    static void settle() {
        // Twenty steps of 100 ms let 2 s of main-looper time pass, running delayed tasks as each
        // one falls due.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Adds a restaurant with the given number of dishes (one of them posted) to the backend; gives its id. */
    static String addRestaurant(String name, double lat, double lng, int dishes, String... tags) {
        Store s = BackendServer.store();
        // The whole insert, dishes included, runs under the store's monitor, so other code
        // synchronizing on the store sees the restaurant either complete or not at all.
        synchronized (s) {
            Store.Restaurant r = new Store.Restaurant();
            r.restaurant_id = s.newId("rest");
            r.place_id = s.newId("place");
            r.name = name;
            r.address = "1 Test Way";
            // Empty strings instead of null for the text fields the app reads.
            r.phone = "";
            r.website = "";
            r.menu_url = "";
            r.description = "";
            r.lat = lat;
            r.lng = lng;
            // A mutable copy of the tags; each dish and its post copy them again.
            r.tags = new ArrayList<>(java.util.Arrays.asList(tags));
            s.restaurants.put(r.restaurant_id, r);
            // Dish names run from 1, for example "Name Dish 1". With zero dishes none are added.
            // The nested addDish lock is allowed because Java monitors are reentrant.
            for (int i = 1; i <= dishes; i++) {
                addDish(r.restaurant_id, name + " Dish " + i);
            }
            return r.restaurant_id;
        }
    }

    /** Adds a dish to the restaurant's menu and a post of it; gives the dish's id. */
    static String addDish(String restaurantId, String name) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.MenuItem m = new Store.MenuItem();
            m.menu_item_id = s.newId("item");
            m.restaurant_id = restaurantId;
            m.name = name;
            m.description = "";
            m.price = "9.00";
            // The restaurant must already be in the store; an unknown id throws
            // NullPointerException here.
            m.tags = new ArrayList<>(s.restaurants.get(restaurantId).tags);
            s.menuItems.put(m.menu_item_id, m);
            Store.Meal meal = new Store.Meal();
            meal.meal_id = s.newId("meal");
            // The post takes its user and image from the store's meal-1, which must exist, or this
            // throws NullPointerException.
            meal.user_id = s.meals.get("meal-1").user_id;
            meal.menu_item_id = m.menu_item_id;
            meal.restaurant_id = restaurantId;
            meal.image_id = s.meals.get("meal-1").image_id;
            meal.image_url = s.meals.get("meal-1").image_url;
            meal.timestamp = Store.now();
            // last_updated starts equal to the creation time.
            meal.last_updated = meal.timestamp;
            meal.tags = new ArrayList<>(m.tags);
            s.meals.put(meal.meal_id, meal);
            return m.menu_item_id;
        }
    }

    /** Takes the dish or the restaurant (with its dishes) and their posts out of the backend again. */
    static void remove(String id) {
        Store s = BackendServer.store();
        synchronized (s) {
            // One id serves for both kinds. A restaurant id removes the restaurant, its menu items
            // and their meals; a dish id removes only that dish and its meals. Removing through
            // values() changes the maps themselves.
            s.restaurants.remove(id);
            s.menuItems.values().removeIf(m -> m.menu_item_id.equals(id) || m.restaurant_id.equals(id));
            s.meals.values().removeIf(m -> m.menu_item_id.equals(id) || m.restaurant_id.equals(id));
        }
    }

    /** The position of the row that shows the name in the dish list, or -1. */
    static int dishRow(RecyclerView dishes, String name) {
        for (int i = 0; i < dishes.getAdapter().getItemCount(); i++) {
            // Matches the exact shown text and gives the first matching row.
            if (name.equals(((TextView) AppRun.row(dishes, i).findViewById(R.id.search_menu_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the card at the position and waits for its dish list; a tap before the carousel settles is made again. */
    static RecyclerView openDishes(MapFragment map, int position) {
        DiscreteScrollView carousel = carousel(map);
        // Scrolls first so the card at that position exists as a view before it is clicked.
        carousel.scrollToPosition(position);
        View card = AppRun.row(carousel, position);
        RecyclerView dishes = map.getView().findViewById(R.id.menu_list_bottom_sheet_recyclerview);
        card.performClick();
        settle();
        // A click made while the carousel was still moving can be lost, which leaves the list
        // empty after settling, so the card is clicked once more.
        if (dishes.getAdapter().getItemCount() == 0) {
            card.performClick();
        }
        AppRun.await("the dish list", () -> dishes.getAdapter().getItemCount() > 0);
        return dishes;
    }

    /** The index of the card (restaurant id) in the carousel. */
    static int card(MapFragment map, String restaurantId) {
        // Gives -1 when the restaurant has no card.
        return cards(map).indexOf(restaurantId);
    }

    /** The items of the card's group. */
    static List<ElasticSearchDBResponse.MenuItem> group(MapFragment map, String restaurantId) {
        // Read straight from the adapter's map, not copied.
        return ((SearchResultsAdapter) carousel(map).getAdapter()).getMenuMap().get(restaurantId);
    }
}
