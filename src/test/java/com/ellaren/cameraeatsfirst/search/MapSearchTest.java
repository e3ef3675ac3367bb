/*
 * Checks the search screen opened from the Find tab's search bar. Typed text yields suggestions in
 * a fixed order of cuisines, dishes, then places. A picked cuisine, a picked dish or submitted
 * free text returns a result that narrows the map to matching places with dish and restaurant
 * filters, while a picked place opens its restaurant screen directly. Each test signs in, opens
 * the map, builds SearchActivity from the recorded launch intent and, once the search finishes,
 * delivers its result back to the dashboard by hand, because the two activities are built apart.
 * Suggestion rows are read by binding every adapter position, and failures come from
 * BackendServer.failNext or the offline switch, which is always restored.
 */
package com.ellaren.cameraeatsfirst.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapFragment;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** M4: search suggestions and their results on the map, with the dish and restaurant filters. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSearchTest {

    /**
     * Set by openMap and read by every helper, so openMap must run first in each test.
     */
    private DashboardActivity dashboard;
    private MapFragment map;

    @After
    public void closeApp() {
        SearchRun.close();
    }

    private void openMap(String email) {
        dashboard = SearchRun.signIn(email);
        map = SearchRun.openFind(dashboard);
        // Waits until the cuisines in AppConstants.tags have loaded, so no suggestion check starts
        // before them.
        AppRun.await("the cuisines", () -> AppConstants.tags != null);
    }

    /** Taps the search bar and shows the search screen the map opened. */
    private ShadowActivity.IntentForResult openSearch() {
        map.getView().findViewById(R.id.comment_area).performClick();
        // The search screen is launched for a result; this request intent is the one later passed
        // to receiveResult.
        ShadowActivity.IntentForResult search = shadowOf(dashboard).getNextStartedActivityForResult();
        // The same launch is also queued among plain started activities. Taking it off here keeps
        // later checks of the next started screen from finding this one.
        shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        return search;
    }

    /** The suggestion rows as the list binds them: "title · subtitle". */
    private static List<String> suggestions(SearchActivity search) {
        // Title and subtitle are joined into one string so a single compare pins both, e.g. "Pizza
        // · Cuisine" or a place name with its address.
        List<String> rows = new ArrayList<>();
        for (View row : rows(search)) {
            rows.add(((TextView) row.findViewById(R.id.search_suggestion_title)).getText() + " · "
                    + ((TextView) row.findViewById(R.id.search_suggestion_sub_title)).getText());
        }
        return rows;
    }

    private static List<View> rows(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.search_activity_recyclerview);
        List<View> rows = new ArrayList<>();
        // Each position is bound into a fresh holder instead of read from the RecyclerView's
        // children, so rows that are not laid out are seen too. Every call creates new views.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static void pick(SearchActivity search, String suggestion) {
        List<String> rows = suggestions(search);
        for (int i = 0; i < rows.size(); i++) {
            // Matching the title up to the separator means "Pizza" would not pick a row titled
            // "Pizza Place". The first match wins, so a cuisine listed first beats a dish of the
            // same name.
            if (rows.get(i).startsWith(suggestion + " · ")) {
                // Clicks a newly bound copy of that row, so the list must still hold the same rows
                // as when the titles were read.
                rows(search).get(i).performClick();
                return;
            }
        }
        // The failure lists every row so a missing or renamed suggestion shows what was offered
        // instead.
        throw new AssertionError("no suggestion " + suggestion + " in " + rows);
    }

    /** Waits for the search screen to finish and hands its result back to the map. */
    private void returnToMap(ShadowActivity.IntentForResult request, SearchActivity search) {
        // A picked suggestion or a submitted query finishes the search screen only after its
        // search completes, hence the wait.
        AppRun.await("the results", search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The separately built search screen has no link to the dashboard, so its result is handed
        // to the dashboard by hand together with the original request intent.
        shadowOf(dashboard).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    private String text(int id) {
        // Reads a view of the map fragment by id; the cast fails if that view is not a TextView.
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void cuisineSuggestionShowsItsPlacesWithDishAndRestaurantFilters() {
        openMap("sara.search@example.com");
        ShadowActivity.IntentForResult request = openSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        EditText query = search.findViewById(R.id.search_activity_edittext);

        // Cuisines first, then dishes, then places
        query.setText("P");
        // Two text changes in a row, as typing produces; the wait below holds until the results
        // for "Pi" include the place.
        query.setText("Pi");
        AppRun.await("suggestions for Pi", () -> suggestions(search).contains("Pike Street Pizzeria · 1510 Pike St, Seattle, WA 98101"));
        List<String> rows = suggestions(search);
        // Order check for "Pi": the cuisine is row 0, a dish is row 1, and the other dish falls
        // between row 1 and the place row.
        assertEquals("Pizza · Cuisine", rows.get(0));
        assertTrue(rows.toString(), rows.get(1).startsWith("Margherita Pizza · ") && rows.indexOf("Marionberry Pie · 1 Dish") > 1
                && rows.indexOf("Marionberry Pie · 1 Dish") < rows.indexOf("Pike Street Pizzeria · 1510 Pike St, Seattle, WA 98101"));

        query.setText("Vegan");
        AppRun.await("suggestions for Vegan", () -> suggestions(search).contains("Vegan · Cuisine"));
        // Picking the cuisine ends the search and returns to the map.
        pick(search, "Vegan");
        returnToMap(request, search);

        // Four places: two matched by their dishes only, two as vegan restaurants
        assertEquals("Vegan", text(R.id.search_view_header_search_text));
        // The map switches into search mode: filter bar and back button shown, bottom navigation
        // hidden.
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.fragment_map_filter).getVisibility());
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.search_view_back_btn).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.navigation).getVisibility());
        assertEquals(Arrays.asList("rest-1", "rest-2", "rest-3", "rest-5"), SearchRun.cards(map));
        assertEquals("6 Dishes", text(R.id.map_filter_dish_count));
        // Four pins with the unselected icon, matching the four cards.
        assertEquals(4, SearchRun.markers(SearchRun.googleMap(map), R.drawable.non_selected_pin).size());

        // Dishes off: the restaurants stay; restaurants off too is refused; dishes back on
        map.getView().findViewById(R.id.map_filter_dish).performClick();
        // With dishes off only the two vegan restaurants remain, and their pins drop to two.
        assertEquals(Arrays.asList("rest-3", "rest-5"), SearchRun.cards(map));
        assertEquals(2, SearchRun.markers(SearchRun.googleMap(map), R.drawable.non_selected_pin).size());
        map.getView().findViewById(R.id.map_filter_restaurant).performClick();
        // Turning off the last active filter is refused with a toast, and the cards stay as they
        // were.
        assertEquals("Select dish or restaurant", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("rest-3", "rest-5"), SearchRun.cards(map));
        map.getView().findViewById(R.id.map_filter_dish).performClick();
        // Turning dishes back on restores all four places in the original order.
        assertEquals(Arrays.asList("rest-1", "rest-2", "rest-3", "rest-5"), SearchRun.cards(map));
        AppRun.saveScreen(dashboard, "nm-search-vegan");

        // Back leaves the search and shows the nearby places again
        dashboard.onBackPressed();
        // Back hides the filter bar and reloads nearby results, which include the six base places.
        assertEquals(View.GONE, map.getView().findViewById(R.id.fragment_map_filter).getVisibility());
        assertTrue(SearchRun.cards(map).containsAll(Arrays.asList("rest-1", "rest-2", "rest-3", "rest-4", "rest-5", "rest-6")));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.navigation).getVisibility());
    }

    @Test
    public void dishPlaceAndFreeTextSearches() {
        openMap("seth.search@example.com");

        // A dish: only its places, and the restaurant filter stays off
        ShadowActivity.IntentForResult request = openSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_activity_edittext)).setText("Miso");
        AppRun.await("the dish", () -> suggestions(search).contains("Miso Soup · 1 Dish"));
        pick(search, "Miso Soup");
        returnToMap(request, search);
        assertEquals("Miso Soup", text(R.id.search_view_header_search_text));
        // The dish search lists only the one place serving it.
        assertEquals(Arrays.asList("rest-2"), SearchRun.cards(map));
        assertEquals("1 Dish", text(R.id.map_filter_dish_count));
        // For a dish search the restaurant filter is off; tapping it answers with the toast
        // checked next.
        map.getView().findViewById(R.id.map_filter_restaurant).performClick();
        assertEquals("Showing max results", ShadowToast.getTextOfLatestToast());

        // A place: its restaurant screen
        ShadowActivity.IntentForResult request2 = openSearch();
        SearchActivity search2 = Robolectric.buildActivity(SearchActivity.class, request2.intent).setup().get();
        ((EditText) search2.findViewById(R.id.search_activity_edittext)).setText("Harbor");
        AppRun.await("the place", () -> suggestions(search2).contains("Harbor Sushi Bar · 88 Alaskan Way, Seattle, WA 98104"));
        pick(search2, "Harbor Sushi Bar");
        // A place suggestion never returns to the map; the search screen itself starts
        // RestaurantDetailActivity.
        Intent restaurant = AppRun.awaitStarted(search2, "the restaurant screen");
        assertEquals(RestaurantDetailActivity.class.getName(), restaurant.getComponent().getClassName());
        // The restaurant screen receives a FeedModel under "feed"; its latitude is held as a
        // string, hence the text compare.
        FeedModel feed = (FeedModel) restaurant.getSerializableExtra("feed");
        assertEquals("place-harbor-sushi", feed.getPlaceId());
        assertEquals("47.6035", feed.getLatitude());

        // Free text: everything that matches it
        ShadowActivity.IntentForResult request3 = openSearch();
        SearchActivity search3 = Robolectric.buildActivity(SearchActivity.class, request3.intent).setup().get();
        EditText query = search3.findViewById(R.id.search_activity_edittext);
        query.setText("taco");
        // The IME search action submits the typed text as a free-text search, which returns to the
        // map the same way as a picked suggestion.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        returnToMap(request3, search3);
        assertEquals("taco", text(R.id.search_view_header_search_text));
        // "taco" matches three dishes, all at the one place rest-3.
        assertEquals(Arrays.asList("rest-3"), SearchRun.cards(map));
        assertEquals("3 Dishes", text(R.id.map_filter_dish_count));

        // Nothing found: says so and shows the nearby places
        ShadowActivity.IntentForResult request4 = openSearch();
        SearchActivity search4 = Robolectric.buildActivity(SearchActivity.class, request4.intent).setup().get();
        query = search4.findViewById(R.id.search_activity_edittext);
        query.setText("zzzz");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        returnToMap(request4, search4);
        // An empty search still comes back as RESULT_OK. The map then shows the toast and the
        // no-data view and falls back to the nearby places.
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.map_filter_no_data_found).getVisibility());
        assertTrue(SearchRun.cards(map).containsAll(Arrays.asList("rest-1", "rest-2", "rest-3", "rest-4", "rest-5", "rest-6")));
    }

    @Test
    public void offlineSuggestionsKeepTheCuisines() {
        openMap("sol.search@example.com");
        ShadowActivity.IntentForResult request = openSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        try {
            // Offline starts after the search screen is built, so only the lookups for the typed
            // text fail.
            AppRun.setOffline(true);
            ((EditText) search.findViewById(R.id.search_activity_edittext)).setText("Pi");
            AppRun.await("the cuisine", () -> suggestions(search).contains("Pizza · Cuisine"));
        } finally {
            AppRun.setOffline(false);
        }
        // Checked after going back online: the cuisine row is the only suggestion, so no dish or
        // place rows came in while offline.
        assertEquals(Arrays.asList("Pizza · Cuisine"), suggestions(search));
    }

    @Test
    public void failedSearchesHideTheLoading() {
        openMap("fern.search@example.com");
        ShadowActivity.IntentForResult request = openSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        View loading = search.findViewById(R.id.search_activity_progressbar);
        EditText query = search.findViewById(R.id.search_activity_edittext);
        query.setText("Pi");
        // Waits for the full list so every later pick finds its row.
        AppRun.await("suggestions for Pi", () -> suggestions(search).contains("Pike Street Pizzeria · 1510 Pike St, Seattle, WA 98101"));

        // A cuisine, a dish and the typed text whose search fails
        for (String suggestion : new String[]{"Pizza", "Margherita Pizza", null}) {
            // Makes the next CF-elasticSearchDB call fail with a server error, so each pass fails
            // exactly one search.
            BackendServer.failNext("CF-elasticSearchDB", "Internal server error");
            if (suggestion == null) {
                query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else {
                pick(search, suggestion);
            }
            // The loading view shows as soon as the search starts and must hide again after the
            // failure, not stay up.
            assertEquals(View.VISIBLE, loading.getVisibility());
            AppRun.await("the loading hidden after " + suggestion, () -> loading.getVisibility() == View.GONE);
        }

        // A place whose lookup fails
        try {
            // The place lookup is failed by going offline rather than through failNext.
            AppRun.setOffline(true);
            pick(search, "Pike Street Pizzeria");
            assertEquals(View.VISIBLE, loading.getVisibility());
            AppRun.await("the loading hidden after the place", () -> loading.getVisibility() == View.GONE);
        } finally {
            AppRun.setOffline(false);
        }
        // None of the failed searches closes the search screen.
        assertTrue(!search.isFinishing());
    }
}
