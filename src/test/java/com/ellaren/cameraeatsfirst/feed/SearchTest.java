/*
 * Drives the search screen opened from the dashboard's search area. Its ViewPager has a dishes tab
 * at index 0 and a people tab at index 1, and typing text alone starts a search. A result opens a
 * FeedActivity limited to one user id or a list of dish ids. The tests rate a post from a user's
 * feed and follow the rating to the backend and the dashboard. They also cover dish results and
 * the no-results state, a user with no posts, and a search screen that is recreated and then
 * destroyed before a late result comes in.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.RatingFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.SearchPeopleActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.SearchPeopleFragment;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * The typed people query "quokka" matches this account, whose display name is expected as "F2
     * Quokka".
     */
    private static final String EMAIL = "f2.quokka@example.com";

    @Test
    public void searchPeopleOpenTheirFeedAndRateFromThere() {
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL);
        String rated = AppRun.newPost(EMAIL, "item-3", 5, "Light.");
        // Null rating and review leave a post without a rating, which the test then rates from the
        // user's feed.
        String unrated = AppRun.newPost(EMAIL, "item-14", null, null);
        DashboardActivity dashboard = AppRun.dashboard(next);
        SearchPeopleActivity search = openSearch(dashboard);
        type(search, "quokka");
        // Tab 1 holds the people results.
        RecyclerView people = tab(search, 1);
        AppRun.await("people found", () -> people.getAdapter().getItemCount() == 1 && people.getVisibility() == View.VISIBLE);
        View person = AppRun.row(people, 0);
        assertEquals("F2 Quokka", ((TextView) person.findViewById(R.id.item_searchpeople_primarytext)).getText().toString());
        AppRun.saveScreen(search, "f2-search");
        person.findViewById(R.id.item_searchpeople_viewPost).performClick();
        Intent feedIntent = AppRun.awaitStarted(search, "the user's feed");
        // The user feed intent carries the id that Store.identityFor gives for this account's
        // "google:" key.
        assertEquals(Store.identityFor("google:" + EMAIL), feedIntent.getStringExtra("userId"));

        FeedActivity userFeed = Robolectric.buildActivity(FeedActivity.class, AppRun.parceled(feedIntent)).setup().get();
        RecyclerView feed = userFeed.findViewById(R.id.recycler_feed);
        // Exactly two items are expected: the two posts this account just made.
        AppRun.await("the user's posts", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2);
        assertEquals("F2 Quokka", ((TextView) userFeed.findViewById(R.id.search_view_header_search_text)).getText().toString());
        // The return value is ignored. position throws if the rated post is missing, so this line
        // only asserts that it is present.
        ReviewTest.position(feed, rated);

        // rate the unrated post from this feed
        AppRun.row(feed, ReviewTest.position(feed, unrated)).findViewById(R.id.image_food).performClick();
        AppRun.await("the rating dialog", () -> userFeed.getSupportFragmentManager().findFragmentByTag("rating_fragment") != null);
        RatingFragment rating = (RatingFragment) userFeed.getSupportFragmentManager().findFragmentByTag("rating_fragment");
        assertTrue(rating.getDialog().isShowing());
        ((SimpleRatingBar) rating.getDialog().findViewById(R.id.rating_content_stars_ratingBar)).setRating(4);
        ((EditText) rating.getDialog().findViewById(R.id.rating_content_edit_reviews)).setText("Fragrant.");
        rating.getDialog().findViewById(R.id.btnSubmit).performClick();
        Store store = BackendServer.store();
        // The read takes the store lock. Integer.valueOf(4).equals(...) stays false while the
        // stored rating is still null.
        AppRun.await("the rating at the backend", () -> {
            synchronized (store) {
                return Integer.valueOf(4).equals(store.meals.get(unrated).rating);
            }
        });
        // The whole number 4 shows on the row as "4.0".
        AppRun.await("the rating on the row", () -> "4.0".contentEquals(((TextView) AppRun.row(feed, ReviewTest.position(feed, unrated))
                .findViewById(R.id.feed_txt_rating)).getText()));

        AppRun.saveScreen(userFeed, "f2-userfeed");
        // the dashboard's feed has it too
        RecyclerView main = dashboard.findViewById(R.id.recycler_feed);
        // The dashboard's adapter item holds the rating too, as the Integer 4.
        assertEquals(Integer.valueOf(4), ((FeedAdapter) main.getAdapter()).feedItems.get(ReviewTest.position(main, unrated)).getRating());

        // back to the dashboard: the search screen closes too
        userFeed.findViewById(R.id.header_back_arrow).performClick();
        // The back arrow ends the user feed with RESULT_OK. The test passes that result to the
        // search screen itself with receiveResult, and the search screen then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(userFeed).getResultCode());
        shadowOf(search).receiveResult(feedIntent, shadowOf(userFeed).getResultCode(), shadowOf(userFeed).getResultIntent());
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchDishesOpenTheirFeedOrFindNothing() {
        String meal = AppRun.newPost("ann.lee@example.com", "item-12", 4, "Tangy.");
        SearchPeopleActivity search = openSearch(AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL)));
        // A partial query, "pad th", is enough to find the dish.
        type(search, "pad th");
        // Tab 0 holds the dish results.
        RecyclerView dishes = tab(search, 0);
        AppRun.await("dishes found", () -> dishes.getAdapter().getItemCount() == 1 && dishes.getVisibility() == View.VISIBLE);
        View dish = AppRun.row(dishes, 0);
        assertEquals("Pad Thai", ((TextView) dish.findViewById(R.id.item_searchpeople_primarytext)).getText().toString());
        dish.findViewById(R.id.parent_layout).performClick();
        Intent feedIntent = AppRun.awaitStarted(search, "the dish's feed");
        ArrayList<String> ids = feedIntent.getStringArrayListExtra("dishIds");
        // The first dish id in the feed intent is the menu item the new post was made for.
        assertEquals("item-12", ids.get(0));
        FeedActivity dishFeed = Robolectric.buildActivity(FeedActivity.class, AppRun.parceled(feedIntent)).setup().get();
        RecyclerView feed = dishFeed.findViewById(R.id.recycler_feed);
        // More than one post is awaited, and every item must carry the same menu item name.
        AppRun.await("the dish's posts", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        for (int i = 0; i < adapter.feedItems.size(); i++) {
            assertEquals("Pad Thai", adapter.feedItems.get(i).getMenuItemName());
        }
        // Asserts that the post made at the start is among the dish's posts.
        ReviewTest.position(feed, meal);

        type(search, "zzqx");
        TextView title = search.findViewById(R.id.fragment_search_people_primary_text);
        // No results hides the dishes list and quotes the query in the title.
        AppRun.await("no results", () -> dishes.getVisibility() == View.GONE && "No results for \"zzqx\"".contentEquals(title.getText()));
        // the search key then opens a feed of nothing found, not of the earlier dish
        ((AutoCompleteTextView) search.findViewById(R.id.activity_search_header_autocomplete_textview)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent empty = AppRun.awaitStarted(search, "the empty feed");
        assertTrue(empty.getStringArrayListExtra("dishIds").isEmpty());
    }

    @Test
    public void aUserWithNoPostsShowsNoResults() {
        String nobody = "f2.nobody@example.com";
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), nobody));
        // The feed is built straight from userId and searchText extras, without going through the
        // search screen.
        FeedActivity userFeed = Robolectric.buildActivity(FeedActivity.class, new Intent(dashboard, FeedActivity.class)
                .putExtra("userId", Store.identityFor("google:" + nobody)).putExtra("searchText", "F2 Nobody")).setup().get();
        TextView title = userFeed.findViewById(R.id.fragment_feed_people_primary_text);
        AppRun.await("no results", () -> "No results for \"F2 Nobody\"".contentEquals(title.getText()));
        // With no posts, the message layout shows but the follow/unfollow message stays hidden.
        assertEquals(View.VISIBLE, userFeed.findViewById(R.id.fragment_feed_message_layout).getVisibility());
        assertEquals(View.GONE, userFeed.findViewById(R.id.feed_follow_unfollow_msg).getVisibility());
    }

    @Test
    public void searchAfterTheScreenIsRecreatedThenLeave() {
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL));
        dashboard.findViewById(R.id.fragment_feed_holder_search_area).performClick();
        // The controller is kept so the activity can be recreated and later torn down.
        ActivityController<SearchPeopleActivity> controller = Robolectric.buildActivity(SearchPeopleActivity.class,
                AppRun.parceled(AppRun.awaitStarted(dashboard, "the search"))).setup();
        // After recreate, get() returns the new instance, so the search runs on the recreated
        // screen.
        controller.recreate();
        SearchPeopleActivity search = controller.get();
        type(search, "quokka");
        RecyclerView people = tab(search, 1);
        AppRun.await("people found", () -> people.getAdapter().getItemCount() == 1 && people.getVisibility() == View.VISIBLE);

        // an answer that comes after the screen is left, as the presenter hands it over
        SearchPeopleFragment tab = (SearchPeopleFragment) search.getSupportFragmentManager().getFragments().get(1);
        controller.pause().stop().destroy();
        // Results delivered after destroy must not throw. The test fails only if this call or the
        // work it posts does.
        tab.showPeopleResults(new ArrayList<>(), "zzqx");
        // An always-true wait, named for the main looper, gives work posted by the late call a
        // turn to run inside the test.
        AppRun.await("the main looper", () -> true);
    }

    private static SearchPeopleActivity openSearch(DashboardActivity dashboard) {
        // Taps the dashboard search area and builds the search screen from the intent that fired.
        dashboard.findViewById(R.id.fragment_feed_holder_search_area).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the search");
        return Robolectric.buildActivity(SearchPeopleActivity.class, AppRun.parceled(next)).setup().get();
    }

    /**
     * Only sets the text, with no search key press, since typing alone starts the search.
     */
    private static void type(SearchPeopleActivity search, String text) {
        ((AutoCompleteTextView) search.findViewById(R.id.activity_search_header_autocomplete_textview)).setText(text);
    }

    /**
     * Moves the pager to the given tab and takes that fragment's list. Fragment list order must
     * match tab order, and the fragment's view must already exist.
     */
    private static RecyclerView tab(SearchPeopleActivity search, int index) {
        ViewPager pager = search.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        return search.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.fragment_search_people_recycler_view);
    }
}
