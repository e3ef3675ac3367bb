/*
 * Tests that actions taken in a post's detail screen stay in step with the dashboard's feed and
 * with another detail screen that is still open: a yum, a follow, an edit and a delete. Each
 * action is first confirmed at the backend store, read under its lock, and then the rows of the
 * feed and of both details are checked. Details are opened through ReviewTest.openDetail and feed
 * rows are found through ReviewTest.position. The menu helper opens a row's popup and picks an
 * item; the model helper reads a post's FeedModel from the feed adapter.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InStepTest {

    /**
     * The signed-in account; in the edit test it is also the post's author.
     */
    private static final String EMAIL = "f2.instep@example.com";
    /**
     * The author of the posts in the yum and follow test.
     */
    private static final String DEV = Store.identityFor("google:dev.patel@example.com");

    @Test
    public void yumAndFollowInTheDetailShowInTheFeed() {
        // Two posts by the same author, so one follow has to update both of the author's rows.
        String first = AppRun.newPost("dev.patel@example.com", "item-2", 4, "Earthy.");
        String second = AppRun.newPost("dev.patel@example.com", "item-6", 3, "Salty.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL));
        // findViewById returns the first recycler_feed in the dashboard's views, which these
        // checks use as the main feed.
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        FeedDetailActivity detail = ReviewTest.openDetail(dashboard, first);
        RecyclerView list = detail.findViewById(R.id.feed_detail_recycler_view);
        // a second detail screen, of the author's other post, stays open too
        RecyclerView other = ReviewTest.openDetail(dashboard, second).findViewById(R.id.feed_detail_recycler_view);

        // Row 0 of a detail list is the post itself; the yum is given there.
        AppRun.row(list, 0).findViewById(R.id.yum).performClick();
        AppRun.await("the yum at the backend", () -> {
            synchronized (BackendServer.store()) {
                // The yum is recorded under the signed-in identity.
                return BackendServer.store().meals.get(first).yums.containsKey(Store.identityFor("google:" + EMAIL));
            }
        });
        // The feed's model records the reaction as well as its row text.
        assertEquals("yum", model(feed, first).getUserReaction());
        assertEquals("1 Yum", ((TextView) AppRun.row(feed, ReviewTest.position(feed, first)).findViewById(R.id.txt_first_react)).getText().toString());
        // The other detail shows a different post, so the yum on the first one must not reach it.
        assertEquals("Be the first to react!", ((TextView) AppRun.row(other, 0).findViewById(R.id.txt_first_react)).getText().toString());

        // The follow is made from the first detail's header.
        AppRun.row(list, 0).findViewById(R.id.feed_detail_follow_view).performClick();
        AppRun.await("the follow at the backend", () -> {
            synchronized (BackendServer.store()) {
                // follow returns null while the relation does not exist.
                return BackendServer.store().follow(Store.identityFor("google:" + EMAIL), DEV) != null;
            }
        });
        // Waits until the detail the follow was made in shows it.
        AppRun.await("Following in the detail", () -> "Following".contentEquals(
                ((TextView) AppRun.row(list, 0).findViewById(R.id.txt_feed_detail_follow)).getText()));
        // The second detail, of the same author's other post, is checked right away, with no wait
        // of its own.
        assertEquals("Following", ((TextView) AppRun.row(other, 0).findViewById(R.id.txt_feed_detail_follow)).getText().toString());
        // both of the author's rows in the feed
        assertEquals("Following", ((TextView) AppRun.row(feed, ReviewTest.position(feed, first)).findViewById(R.id.txt_feed_follow)).getText().toString());
        assertEquals("Following", ((TextView) AppRun.row(feed, ReviewTest.position(feed, second)).findViewById(R.id.txt_feed_follow)).getText().toString());
    }

    @Test
    public void editAndDeleteInTheDetailShowInTheFeed() {
        // The post belongs to the signed-in account, so the detail's menu has edit and delete
        // visible, which menu() asserts.
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), EMAIL);
        String meal = AppRun.newPost(EMAIL, "item-4", 4, "Buttery.");
        DashboardActivity dashboard = AppRun.dashboard(next);
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        FeedDetailActivity detail = ReviewTest.openDetail(dashboard, meal);
        RecyclerView list = detail.findViewById(R.id.feed_detail_recycler_view);

        menu(list, R.id.menu_edit);
        // The editor is built from the intent the detail started.
        Intent editIntent = AppRun.awaitStarted(detail, "the post editor");
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, AppRun.parceled(editIntent)).setup().get();
        ((EditText) edit.findViewById(R.id.edit_post_review_txt)).setText("Buttery and fresh.");
        edit.findViewById(R.id.post_btn_save).performClick();
        // The new review text must reach the backend before the screens are checked.
        AppRun.await("the edit at the backend", () -> {
            synchronized (BackendServer.store()) {
                return "Buttery and fresh.".equals(BackendServer.store().meals.get(meal).review);
            }
        });
        AppRun.await("the edit in the detail", () -> "Buttery and fresh.".contentEquals(
                ((TextView) AppRun.row(list, 0).findViewById(R.id.content_feed_detail_tv_selfReview)).getText()));
        // The feed model's review changes too, not only the detail's text.
        assertEquals("Buttery and fresh.", model(feed, meal).getReview());

        // Delete asks for confirmation first; the dialog's positive button confirms.
        menu(list, R.id.menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until no feed item has this meal id.
        AppRun.await("the post gone from the feed", () -> {
            for (FeedModel item : ((FeedAdapter) feed.getAdapter()).feedItems) {
                if (item.getMealId().equals(meal)) {
                    return false;
                }
            }
            return true;
        });
        synchronized (BackendServer.store()) {
            // The store keeps the meal record while liveMeal no longer returns it.
            assertNotNull(BackendServer.store().meals.get(meal));
            assertTrue(BackendServer.store().liveMeal(meal) == null);
        }
        // A second dialog confirms the delete; its positive button finishes the detail.
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your post has been deleted", done.getContentView().getText().toString());
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(detail.isFinishing());
    }

    private static void menu(RecyclerView list, int item) {
        // Opens the three-dot menu of the detail's header row.
        AppRun.row(list, 0).findViewById(R.id.three_dots_background).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        // The shadow gives the popup's click listener, which is called with the item as a tap on
        // it would be.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static FeedModel model(RecyclerView feed, String meal) {
        // position() fails the test when the meal has no row in the feed.
        return ((FeedAdapter) feed.getAdapter()).feedItems.get(ReviewTest.position(feed, meal));
    }
}
