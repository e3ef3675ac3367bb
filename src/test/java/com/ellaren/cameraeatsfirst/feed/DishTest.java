/*
 * Drives the dish detail screen under Robolectric against the in-process backend. Each test makes
 * a fresh menu item and posts for it, signs a viewer in, opens the dish from the dashboard feed
 * and reads the reviews list row by row. Screen rows are fetched with AppRun.row and read through
 * the text helper. The vote and newDish helpers touch the backend's Store while holding its lock.
 * Checks that depend on a request finishing go through AppRun.await, so the assertions after a
 * wait read settled state.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDishDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.AvgRatingFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DishTest {

    /**
     * The viewer who signs in. The vote helper looks votes up by the identity built from "google:"
     * plus this value, so both must use the same account.
     */
    private static final String VIEWER = "f2.taster@example.com";

    @Test
    public void dishScreenWithReviewsDistributionAndHelpfulVotes() {
        // Three posts rated 5, 3 and 5. The third has empty text, so it counts as a rating but not
        // as a review.
        String item = newDish("Smoked Salmon Pizza");
        String ann = AppRun.newPost("ann.lee@example.com", item, 5, "Smoky, salty, great.");
        String ben = AppRun.newPost("ben.ortiz@example.com", item, 3, "Too oily.");
        String dev = AppRun.newPost("dev.patel@example.com", item, 5, "");
        // The dish is opened from the third post's feed row. The screen lists every post for the
        // item, not just that one.
        RestaurantDishDetailActivity dish = openDish(AppRun.signInWithGoogle(AppRun.launch().get(), VIEWER), dev);
        RecyclerView list = dish.findViewById(R.id.dish_reviews_recyclerview);
        // Three posts give 7 rows, four more than the posts. The second test agrees: one post
        // gives 5 rows.
        AppRun.await("the reviews", () -> list.getAdapter().getItemCount() == 7);

        // Row 1 is the rating summary. The average is (5 + 3 + 5) / 3 = 4.33, shown as "4.3".
        // There are three ratings but only two reviews with text. Two fives of three show as 66%,
        // not 67, and one three of three as 33%.
        View rating = AppRun.row(list, 1);
        assertEquals("4.3", text(rating, R.id.avg_rating_content_rating));
        assertEquals("3 Ratings", text(rating, R.id.avg_rating_content_count_ratings));
        assertEquals("& 2 Reviews", text(rating, R.id.avg_rating_content_count_reviews));
        assertEquals("66%", text(rating, R.id.avg_rating_content_percentage5));
        assertEquals("0%", text(rating, R.id.avg_rating_content_percentage4));
        assertEquals("33%", text(rating, R.id.avg_rating_content_percentage3));
        // The screen's own total label is lowercase, unlike the "3 Ratings" in the summary row.
        assertEquals("3 ratings", ((TextView) dish.findViewById(R.id.txt_rating_total)).getText().toString());
        assertEquals("Pike Street Pizzeria", text(AppRun.row(list, 0), R.id.restaurant_dish_detail_restaurant_name));
        AppRun.saveScreen(dish, "f2-dish");

        // Reviews are found by author name rather than by fixed position, since the test does not
        // pin their order.
        int annRow = row(list, "Ann Lee");
        assertEquals("Smoky, salty, great.", text(AppRun.row(list, annRow), R.id.restaurant_dish_review_text));
        // A "yes" vote replaces the buttons with a message. The row is fetched again after the
        // click instead of reusing the earlier view.
        AppRun.row(list, annRow).findViewById(R.id.review_helpful_btn_yes).performClick();
        assertEquals("You have found this helpful", text(AppRun.row(list, annRow), R.id.helpful_text));
        assertEquals(View.GONE, AppRun.row(list, annRow).findViewById(R.id.button_layout).getVisibility());
        int benRow = row(list, "Ben Ortiz");
        AppRun.row(list, benRow).findViewById(R.id.review_helpful_btn_no).performClick();
        assertEquals("You have found this not helpful", text(AppRun.row(list, benRow), R.id.helpful_text));
        // Both votes must reach the store as the exact strings "helpful" and "not helpful", keyed
        // by the viewer's identity.
        AppRun.await("the votes at the backend", () -> "helpful".equals(vote(ann)) && "not helpful".equals(vote(ben)));

        // the header's actions
        AppRun.row(list, 0).findViewById(R.id.restaurant_dish_detail_get_direction_action).performClick();
        // The directions action starts an activity whose intent carries the restaurant in a Bundle
        // extra named "route".
        Bundle route = AppRun.awaitStarted(dish, "the directions").getBundleExtra("route");
        assertEquals("Pike Street Pizzeria", route.getString("restaurant_name"));
        AppRun.row(list, 0).findViewById(R.id.restaurant_dish_detail_view_restaurant_action).performClick();
        Intent restaurant = AppRun.awaitStarted(dish, "the restaurant");
        assertEquals(RestaurantDetailActivity.class.getName(), restaurant.getComponent().getClassName());
        // "rest-1" is the restaurant that newDish gives every item, so the restaurant screen
        // receives the dish's own restaurant.
        assertEquals("rest-1", ((FeedModel) restaurant.getSerializableExtra("feed")).getRestaurantId());
    }

    @Test
    public void reviewsLoadAfterTheSessionIsRenewed() {
        // A single post rated 4, so the list should hold 5 rows.
        String item = newDish("Clam Pizza");
        String ann = AppRun.newPost("ann.lee@example.com", item, 4, "Briny.");
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), VIEWER);
        DashboardActivity dashboard = AppRun.dashboard(next);
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        // The feed row is found while the session is still valid. Only the dish screen's requests
        // run after it expires.
        View row = AppRun.row(feed, ReviewTest.position(feed, ann));
        // The session is expired before the dish is opened, so the reviews request must get past a
        // renewal to load.
        AppRun.expireSession(VIEWER);
        row.findViewById(R.id.txt_dish_name).performClick();
        RestaurantDishDetailActivity dish = Robolectric.buildActivity(RestaurantDishDetailActivity.class, AppRun.parceled(
                AppRun.awaitStarted(dashboard, "the dish"))).setup().get();
        RecyclerView list = dish.findViewById(R.id.dish_reviews_recyclerview);
        // With one post, row 3 is the first row the row helper treats as a review.
        AppRun.await("the reviews", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("Briny.", text(AppRun.row(list, 3), R.id.restaurant_dish_review_text));
    }

    @Test
    public void averageRatingFragmentShowsTheResponseItIsGiven() {
        // The response is built from JSON by Gson, so the fragment is tested without the backend.
        ListReviewsResponse response = new Gson().fromJson("{\"status\":\"success\",\"rating_distribution\":{\"number_of_rating\":4,"
                + "\"number_of_reviews\":2,\"avg_rating\":4.25,\"distribution\":{\"rating_5\":50,\"rating_4\":25,\"rating_3\":25}}}",
                ListReviewsResponse.class);
        // FeedActivity only serves as a host that has the feed_container view.
        FeedActivity host = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be read on the next
        // line.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.feed_container, AvgRatingFragment.newInstance(response)).commitNow();
        // An average of 4.25 is shown to one decimal place as "4.3".
        assertEquals("4.3", ((TextView) host.findViewById(R.id.avg_rating_content_rating)).getText().toString());
        assertEquals("4 Ratings", ((TextView) host.findViewById(R.id.avg_rating_content_count_ratings)).getText().toString());
        // The percentages come straight from the distribution: 50 is shown as "50%" with no
        // recalculation.
        assertEquals("50%", ((TextView) host.findViewById(R.id.avg_rating_content_percentage5)).getText().toString());
        assertEquals("25%", ((TextView) host.findViewById(R.id.avg_rating_content_percentage3)).getText().toString());
    }

    @Test
    public void aDishFromAFeedRowKeepsThePostsRatingAndAFailedListSaysSo() {
        String item = newDish("White Pizza");
        String ann = AppRun.newPost("ann.lee@example.com", item, 4, "Garlicky.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), VIEWER));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        AppRun.row(feed, ReviewTest.position(feed, ann)).findViewById(R.id.txt_dish_name).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the dish");
        FetchRestaurantPostsResponse.Item dish = (FetchRestaurantPostsResponse.Item) next.getSerializableExtra("dish");
        // The started intent's "dish" extra carries the post's rating of 4 as the dish's average
        // rating, 4.0.
        assertEquals(4.0, dish.getAverageRating(), 0.0);
        // the restaurant model made from the dish has no meal id, and matches no post
        assertFalse(((FeedAdapter) feed.getAdapter()).feedItems.contains(new FeedModel(dish)));

        // The next listReviews call to the backend fails, so the screen built below receives an
        // error and must show the failure toast.
        BackendServer.failNext("CF-listReviews", "Internal server error");
        // The same captured intent is reused; only the backend's answer differs from the normal
        // path.
        Robolectric.buildActivity(RestaurantDishDetailActivity.class, AppRun.parceled(next)).setup();
        AppRun.await("the failure message", () -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Robolectric records started activities but does not launch them. The helper therefore
     * captures the intent that the dish-name tap starts and builds the dish screen from it.
     */
    private static RestaurantDishDetailActivity openDish(Intent signedIn, String meal) {
        DashboardActivity dashboard = AppRun.dashboard(signedIn);
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        AppRun.row(feed, ReviewTest.position(feed, meal)).findViewById(R.id.txt_dish_name).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the dish");
        return Robolectric.buildActivity(RestaurantDishDetailActivity.class, AppRun.parceled(next)).setup().get();
    }

    /** A dish of its own at the first restaurant, so no other test's posts change its ratings. */
    private static String newDish(String name) {
        // The new item is stored under the store's lock, as every store access in these tests is.
        Store store = BackendServer.store();
        synchronized (store) {
            Store.MenuItem item = new Store.MenuItem();
            item.menu_item_id = store.newId("item");
            item.restaurant_id = "rest-1";
            item.name = name;
            item.description = "";
            item.price = "18.00";
            // The tag and price are fixed values. Only the name and a fresh id differ between
            // dishes.
            item.tags.add("tag-pizza");
            store.menuItems.put(item.menu_item_id, item);
            return item.menu_item_id;
        }
    }

    /**
     * Review rows begin at position 3 and stop before the last row. The rows outside that range
     * are never matched. An author with no review fails the test with an AssertionError that names
     * them.
     */
    private static int row(RecyclerView list, String name) {
        for (int i = 3; i < list.getAdapter().getItemCount() - 1; i++) {
            if (name.equals(text(AppRun.row(list, i), R.id.txt_user_name))) {
                return i;
            }
        }
        throw new AssertionError("no review by " + name);
    }

    /**
     * Returns the viewer's vote string for the meal, or null if the viewer has not voted on it.
     */
    private static String vote(String meal) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.meals.get(meal).votes.get(Store.identityFor("google:" + VIEWER));
        }
    }

    /**
     * Reads a TextView's text as a String. The id must name a TextView inside the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
