/*
 * Edits the signed-in user's own review from the post detail screen and checks where the edit
 * lands. It must reach the backend store, the detail header and the dashboard feed's adapter, but
 * not another open detail screen. Cancel, offline and failed saves must leave the stored review as
 * it was. openDetail and position are shared with the other feed tests: position finds a post's
 * row by meal id, and openDetail opens that row's detail and waits for it to load.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest {

    /**
     * The same account signs in and makes the posts, so every post edited here is the viewer's
     * own.
     */
    private static final String EMAIL = "f2.reviewer@example.com";

    @Test
    public void editOwnReviewInTheDetail() {
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL);
        // The posts are made before the dashboard is built from the sign-in intent, so the feed
        // loads with them.
        String meal = AppRun.newPost(EMAIL, "item-6", 4, "Warm and salty.");
        String other = AppRun.newPost(EMAIL, "item-7", 5, "Crisp.");
        DashboardActivity dashboard = AppRun.dashboard(next);
        // The other post's detail is opened first and kept open. It shows that an edit to one post
        // does not leak into another screen.
        RecyclerView otherList = openDetail(dashboard, other).findViewById(R.id.feed_detail_recycler_view);
        FeedDetailActivity detail = openDetail(dashboard, meal);
        RecyclerView list = detail.findViewById(R.id.feed_detail_recycler_view);
        // Row 0 of the detail list is the post header that holds the review text and the edit
        // control.
        View header = AppRun.row(list, 0);
        TextView review = header.findViewById(R.id.content_feed_detail_tv_selfReview);
        assertEquals("Warm and salty.", review.getText().toString());

        header.findViewById(R.id.content_feed_detail_edit).performClick();
        // Clicking edit shows the Done and Cancel options bar at the activity level, outside the
        // list row.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_reviews_action_options).getVisibility());
        ((EditText) header.findViewById(R.id.content_feed_detail_edit_tv_selfReview)).setText("Better the second time.");
        detail.findViewById(R.id.edit_review_action_done).performClick();

        // The backend is awaited first, then the screen. The row is looked up again each time
        // because the header may be rebound.
        AppRun.await("the edited review at the backend", () -> "Better the second time.".equals(review(meal)));
        AppRun.await("the edited review on screen", () -> "Better the second time.".equals(
                ((TextView) AppRun.row(list, 0).findViewById(R.id.content_feed_detail_tv_selfReview)).getText().toString()));
        // After a save, the edit control returns, the options bar hides and the add-comment view
        // shows again.
        assertEquals(View.VISIBLE, AppRun.row(list, 0).findViewById(R.id.content_feed_detail_edit).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.edit_reviews_action_options).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_comment_view).getVisibility());
        // another open detail screen keeps its own review
        assertEquals("Crisp.", ((TextView) AppRun.row(otherList, 0).findViewById(R.id.content_feed_detail_tv_selfReview)).getText().toString());
        // the feed's copy of the post follows
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        // The feed's adapter list is read directly, so this checks the data copy and not only a
        // bound view.
        assertEquals("Better the second time.", ((FeedAdapter) feed.getAdapter()).feedItems.get(position(feed, meal)).getReview());
    }

    @Test
    public void editReachesTheFeedPastADetailWhosePostHasNotLoaded() {
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL);
        String meal = AppRun.newPost(EMAIL, "item-5", 4, "Fresh.");
        DashboardActivity dashboard = AppRun.dashboard(next);
        // a detail opened by id whose post does not come
        BackendServer.failNext("CF-fetchFeedDetails", "Service unavailable");
        FeedDetailActivity pending = Robolectric.buildActivity(FeedDetailActivity.class, new Intent(dashboard, FeedDetailActivity.class)
                .putExtra("fetchData", true)
                .putExtra("feedDetailRequest", new FeedDetailRequest(Store.identityFor("google:" + EMAIL), "", 0.0, 0.0, meal))).setup().get();
        FeedDetailActivity detail = openDetail(dashboard, meal);
        View header = AppRun.row(detail.findViewById(R.id.feed_detail_recycler_view), 0);
        header.findViewById(R.id.content_feed_detail_edit).performClick();
        ((EditText) header.findViewById(R.id.content_feed_detail_edit_tv_selfReview)).setText("Fresh and bright.");
        detail.findViewById(R.id.edit_review_action_done).performClick();

        AppRun.await("the edited review at the backend", () -> "Fresh and bright.".equals(review(meal)));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        AppRun.await("the feed's copy", () -> "Fresh and bright.".equals(((FeedAdapter) feed.getAdapter()).feedItems.get(position(feed, meal)).getReview()));
        // The pending screen still has no rows, so the edit does not put the post into a detail
        // that never loaded.
        assertEquals(0, ((RecyclerView) pending.findViewById(R.id.feed_detail_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void cancelOrOfflineLeavesTheReview() {
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL);
        String meal = AppRun.newPost(EMAIL, "item-10", 3, "Thick.");
        FeedDetailActivity detail = openDetail(AppRun.dashboard(next), meal);
        RecyclerView list = detail.findViewById(R.id.feed_detail_recycler_view);
        View header = AppRun.row(list, 0);

        header.findViewById(R.id.content_feed_detail_edit).performClick();
        ((EditText) header.findViewById(R.id.content_feed_detail_edit_tv_selfReview)).setText("Too thick.");
        detail.findViewById(R.id.edit_review_action_cancel).performClick();
        // The header row is fetched again after Cancel, since the list may have bound a new view
        // for it.
        header = AppRun.row(list, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.content_feed_detail_tv_selfReview).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.content_feed_detail_edit_tv_selfReview).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.edit_reviews_action_options).getVisibility());

        header.findViewById(R.id.content_feed_detail_edit).performClick();
        ((EditText) header.findViewById(R.id.content_feed_detail_edit_tv_selfReview)).setText("Too thick.");
        // A null active network makes this detail see itself as offline. The toast is asserted
        // right after the click, with no wait, so the check runs during the click.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail.findViewById(R.id.edit_review_action_done).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // The stored review is still the original text, so nothing was sent.
        assertEquals("Thick.", review(meal));
    }

    @Test
    public void aFailedEditSaysSo() {
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL);
        String meal = AppRun.newPost(EMAIL, "item-7", 3, "Okay.");
        FeedDetailActivity detail = openDetail(AppRun.dashboard(next), meal);
        View header = AppRun.row(detail.findViewById(R.id.feed_detail_recycler_view), 0);
        header.findViewById(R.id.content_feed_detail_edit).performClick();
        ((EditText) header.findViewById(R.id.content_feed_detail_edit_tv_selfReview)).setText("Much better.");
        // The next edit call fails, so the first Done gets the error toast.
        BackendServer.failNext("CF-editReview", "Internal server error");
        detail.findViewById(R.id.edit_review_action_done).performClick();
        AppRun.await("the failure message", () -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Okay.", review(meal));
        // the edit stays open with Done and Cancel, so it can be sent again
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_reviews_action_options).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.add_comment_view).getVisibility());
        detail.findViewById(R.id.edit_review_action_done).performClick();
        AppRun.await("the edited review at the backend", () -> "Much better.".equals(review(meal)));
    }

    /**
     * Taps the post image of the meal's feed row and builds the detail from the intent that fired.
     * It waits for at least one row so callers can take row 0 right away.
     */
    static FeedDetailActivity openDetail(DashboardActivity dashboard, String meal) {
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        AppRun.row(feed, position(feed, meal)).findViewById(R.id.image_food).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the post detail");
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(next)).setup().get();
        RecyclerView list = detail.findViewById(R.id.feed_detail_recycler_view);
        AppRun.await("the post", () -> list.getAdapter().getItemCount() > 0);
        return detail;
    }

    /**
     * Scans the feed adapter's items in order and returns the first index whose meal id matches.
     * It throws AssertionError when none does. Callers that ignore the result use it as a presence
     * check.
     */
    static int position(RecyclerView feed, String mealId) {
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        for (int i = 0; i < adapter.feedItems.size(); i++) {
            if (mealId.equals(adapter.feedItems.get(i).getMealId())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + mealId);
    }

    /**
     * Reads the stored review under the store lock. The meal must exist in store.meals.
     */
    private static String review(String meal) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.meals.get(meal).review;
        }
    }
}
