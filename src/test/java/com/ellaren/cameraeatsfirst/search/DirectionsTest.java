/*
 * Checks the directions screen from the end of the Find tab flow. Each test signs in, opens the
 * Find tab and taps the preselected pin's info window. It captures the MapDirectionsActivity
 * intent this starts and builds that activity itself from the intent. The intent's "route" bundle
 * gives the source and destination that the drawn routes and markers are checked against. Routes
 * are read from the polylines held by each tab's GoogleMap and are waited for, since they arrive
 * after the screen is set up. The offline switch is turned on only inside try blocks and is always
 * turned back off.
 */
package com.ellaren.cameraeatsfirst.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapDirectionsActivity;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** M5: the directions screen with its driving and walking routes. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectionsTest {

    /**
     * Runs SearchRun.close after every test, including failed ones, so each test starts from its
     * own sign-in.
     */
    @After
    public void closeApp() {
        SearchRun.close();
    }

    /** Taps the selected pin's "GET DIRECTIONS >" window on the Find tab and gives the screen it opens. */
    private static Intent directions(String email) {
        DashboardActivity dashboard = SearchRun.signIn(email);
        MapFragment map = SearchRun.openFind(dashboard);
        GoogleMap googleMap = SearchRun.googleMap(map);
        SearchRun.tap(map.getView().findViewById(R.id.fragment_search_mapView), googleMap, SearchRun.selected(map), true);
        // The directions screen is only recorded as started, not created, so the caller gets the
        // intent and builds the activity with whatever lifecycle it needs.
        Intent open = AppRun.awaitStarted(dashboard, "the directions");
        assertEquals(MapDirectionsActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /**
     * Reads the list named polylines declared on GoogleMap by reflection and returns that same
     * list object, so calls made later see lines added since. Any reflection failure, such as a
     * renamed field, is rethrown unchecked so the test fails at once.
     */
    @SuppressWarnings("unchecked")
    private static List<PolylineOptions> polylines(GoogleMap map) {
        try {
            java.lang.reflect.Field field = GoogleMap.class.getDeclaredField("polylines");
            field.setAccessible(true);
            return (List<PolylineOptions>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until exactly one polyline exists, so a route drawn twice or not at all fails. It then
     * checks the point count. The line must start at the source latitude and end at the
     * destination longitude, within 1e-5. The first my-location marker must sit at the source and
     * the first selected-pin marker at the destination, within 1e-9.
     */
    private static void assertRoute(GoogleMap map, LatLng from, LatLng to, int points) {
        AppRun.await("the route", () -> polylines(map).size() == 1);
        List<LatLng> line = polylines(map).get(0).getPoints();
        assertEquals(points, line.size());
        assertEquals(from.latitude, line.get(0).latitude, 1e-5);
        assertEquals(to.longitude, line.get(line.size() - 1).longitude, 1e-5);
        Marker start = SearchRun.markers(map, R.drawable.my_location).get(0);
        Marker end = SearchRun.markers(map, R.drawable.selected_pin).get(0);
        assertEquals(from.latitude, start.getPosition().latitude, 1e-9);
        assertEquals(to.latitude, end.getPosition().latitude, 1e-9);
    }

    @Test
    public void directionsShowDrivingAndWalkingRoutes() {
        Intent open = directions("dana.directions@example.com");
        // The endpoints come from the intent rather than fixed values, so the checks follow
        // whichever place was preselected.
        LatLng from = open.getBundleExtra("route").getParcelable("source");
        LatLng to = open.getBundleExtra("route").getParcelable("destination");
        MapDirectionsActivity screen = Robolectric.buildActivity(MapDirectionsActivity.class, open).setup().get();
        // Lays the activity out before its views and maps are read.
        SearchRun.layout(screen);
        String name = ((TextView) screen.findViewById(R.id.map_directions_restaurant_name)).getText().toString();
        assertTrue(name, name.length() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map_directions_restaurant_address).getVisibility());
        TabLayout tabs = screen.findViewById(R.id.map_directions_tabs);
        // The tabs use custom views, so their labels are read from the TextView each tab holds.
        assertEquals("Driving", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Walking", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        // Driving keeps to the street grid (two legs), walking goes straight
        assertRoute(SearchRun.googleMap(screen.findViewById(R.id.driving_directions_mapView)), from, to, 9);
        assertRoute(SearchRun.googleMap(screen.findViewById(R.id.walking_directions_mapView)), from, to, 5);
        AppRun.saveScreen(screen, "nm-directions");
    }

    @Test
    public void directionsOfflineSayTheyCannotBeFound() {
        Intent open = directions("dirk.directions@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Both the app's offline switch and the active network info are cleared before the
            // screen is built, so its first route requests already see no network.
            AppRun.setOffline(true);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MapDirectionsActivity screen = Robolectric.buildActivity(MapDirectionsActivity.class, open).setup().get();
            SearchRun.layout(screen);
            // Each route request must fail on its own with its own message; the connection message
            // is checked once after both.
            AppRun.await("both messages", () -> ShadowToast.showedToast("Sorry we couldn't find the driving directions")
                    && ShadowToast.showedToast("Sorry we couldn't find the walking directions"));
            assertTrue(ShadowToast.showedToast("Please check your internet connection"));
            // A failed request leaves the driving map with no route line at all.
            assertEquals(0, polylines(SearchRun.googleMap(screen.findViewById(R.id.driving_directions_mapView))).size());
        } finally {
            AppRun.setOffline(false);
        }
    }

    @Test
    public void recreatedDirectionsScreenKeepsBothRoutes() {
        Intent open = directions("rhea.directions@example.com");
        LatLng from = open.getBundleExtra("route").getParcelable("source");
        LatLng to = open.getBundleExtra("route").getParcelable("destination");
        ActivityController<MapDirectionsActivity> controller = Robolectric.buildActivity(MapDirectionsActivity.class, open).setup();
        // recreate destroys the activity and builds a new instance, which get() returns. The
        // routes checked below must therefore be drawn again by the new instance.
        controller.recreate();
        MapDirectionsActivity screen = controller.get();
        SearchRun.layout(screen);
        assertRoute(SearchRun.googleMap(screen.findViewById(R.id.driving_directions_mapView)), from, to, 9);
        assertRoute(SearchRun.googleMap(screen.findViewById(R.id.walking_directions_mapView)), from, to, 5);
        // Ends the recreated instance's lifecycle so it is not left resumed after the test.
        controller.pause().stop().destroy();
    }
}
