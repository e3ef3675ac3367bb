/*
 * Tests the post detail and dish review screens: comments load in pages in the detail, the latest
 * ten first and then the earlier ones, and a yum in the detail also shows in the feed. A post can
 * be opened by its id from a dish's review list, its author followed from the review's menu and
 * unfollowed from the detail header. The detail fragment on its own builds an empty list. Seeding
 * comments, finding rows and reading texts reuse the FeedListTest helpers, and follows and yums
 * are checked at the backend through FeedActionsTest.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDishDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedDetailAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostDetailTest {

    @Test
    public void detailShowsTheLatestCommentsThenThePreviousOnes() {
        String meal = AppRun.newPost("ann.lee@example.com", "item-10", 4, "Thick.");
        // Thirteen comments is more than the ten the detail shows first, so a control for the
        // earlier ones appears.
        String[] texts = new String[13];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "Comment " + (i + 1);
        }
        FeedListTest.addComments(meal, "ben.ortiz@example.com", texts);
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.curious@example.com"));
        RecyclerView list = FeedListTest.list(dashboard, 0);
        // The feed row counts all thirteen comments, not just the ten the detail loads.
        assertEquals("13 Comments", FeedListTest.text(AppRun.row(list, FeedListTest.position(list, meal)), R.id.txt_comments_count));

        // Tapping the food image starts the detail, which is then built from the started intent.
        AppRun.row(list, FeedListTest.position(list, meal)).findViewById(R.id.image_food).performClick();
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(AppRun.awaitStarted(dashboard, "the post detail"))).setup().get();
        // The dish and restaurant names come from item-10.
        assertEquals("Chocolate Shake", ((TextView) detail.findViewById(R.id.feed_detail_collapsible_dish_name)).getText().toString());
        assertEquals("Lakeside Burger Co.", ((TextView) detail.findViewById(R.id.feed_detail_collapsible_restaurant_name)).getText().toString());
        RecyclerView comments = detail.findViewById(R.id.feed_detail_recycler_view);
        // the post, the latest ten comments and a spacer
        AppRun.await("the latest comments", () -> comments.getAdapter().getItemCount() == 12);
        // The latest ten of thirteen are comments 4 to 13 (13 - 10 + 1 = 4), so row 1 holds
        // Comment 4 and row 10 holds Comment 13.
        View first = AppRun.row(comments, 1);
        assertEquals("Comment 4", FeedListTest.text(first, R.id.comments_item_comment));
        assertEquals("Ben", FeedListTest.text(first, R.id.comments_user_name));
        assertEquals("Comment 13", FeedListTest.text(AppRun.row(comments, 10), R.id.comments_item_comment));
        AppRun.saveScreen(detail, "f1-detail");

        first.findViewById(R.id.comments_show_previous).performClick();
        // 15 rows is 1 post, all 13 comments and 1 spacer.
        AppRun.await("the previous comments", () -> comments.getAdapter().getItemCount() == 15);
        first = AppRun.row(comments, 1);
        assertEquals("Comment 1", FeedListTest.text(first, R.id.comments_item_comment));
        // With Comment 1 loaded there is nothing earlier, so the control is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.comments_show_previous).getVisibility());

        // a yum from the detail
        AppRun.row(comments, 0).findViewById(R.id.yum).performClick();
        AppRun.await("the yum at the backend", () -> FeedActionsTest.yummed(meal, Store.identityFor("google:f1.curious@example.com")));
        assertEquals("1 Yum", FeedListTest.text(AppRun.row(comments, 0), R.id.txt_first_react));
        // The feed row shows the yum made in the detail.
        assertEquals("1 Yum", FeedListTest.text(AppRun.row(list, FeedListTest.position(list, meal)), R.id.txt_first_react));
    }

    @Test
    public void openAPostByIdFromADishReviewAndFollowItsAuthor() {
        // The review text is unique to this test, so review() can find this post among the dish's
        // reviews.
        String meal = AppRun.newPost("dev.patel@example.com", "item-6", 5, "The best miso, f1.");
        // One comment, expected later as the detail's only comment.
        FeedListTest.addComments(meal, "ann.lee@example.com", "Agreed");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.diner@example.com"));
        RecyclerView list = FeedListTest.list(dashboard, 0);
        // Tapping the dish name starts the dish screen.
        AppRun.row(list, FeedListTest.position(list, meal)).findViewById(R.id.txt_dish_name).performClick();
        RestaurantDishDetailActivity dish = Robolectric.buildActivity(RestaurantDishDetailActivity.class,
                AppRun.parceled(AppRun.awaitStarted(dashboard, "the dish screen"))).setup().get();
        RecyclerView reviews = dish.findViewById(R.id.dish_reviews_recyclerview);
        // A one-element array lets the polling lambda store the found index.
        int[] review = new int[1];
        // Greater than 0 is enough, since review() never returns 0 or any index below 3.
        AppRun.await("my review in the dish screen", () -> (review[0] = review(reviews, "The best miso, f1.")) > 0);

        // follow the author from the review's menu
        String me = Store.identityFor("google:f1.diner@example.com");
        String dev = Store.identityFor("google:dev.patel@example.com");
        AppRun.row(reviews, review[0]).findViewById(R.id.three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu offers Follow because the user does not follow the author yet.
        assertEquals("Follow", menu.getMenu().findItem(R.id.menu_follow).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_follow));
        AppRun.await("the follow from the review", () -> FeedActionsTest.follows(me, dev));
        assertTrue(ShadowToast.showedToast("You are now following Dev Patel"));

        // open that post by its id
        AppRun.await("the review again", () -> (review[0] = review(reviews, "The best miso, f1.")) > 0);
        AppRun.row(reviews, review[0]).findViewById(R.id.restaurant_dish_review_thumbnail).performClick();
        Intent open = AppRun.awaitStarted(dish, "the post detail");
        // The detail is asked to fetch the post, so its names are awaited rather than read at
        // once.
        assertTrue(open.getBooleanExtra("fetchData", false));
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(open)).setup().get();
        TextView dishName = detail.findViewById(R.id.feed_detail_collapsible_dish_name);
        AppRun.await("the post loaded", () -> "Miso Soup".equals(dishName.getText().toString()));
        RecyclerView comments = detail.findViewById(R.id.feed_detail_recycler_view);
        // 3 rows is the post, its one comment and the spacer.
        AppRun.await("its comment", () -> comments.getAdapter().getItemCount() == 3);
        assertEquals("Agreed", FeedListTest.text(AppRun.row(comments, 1), R.id.comments_item_comment));
        // With a single comment there is nothing earlier to show.
        assertEquals(View.GONE, AppRun.row(comments, 1).findViewById(R.id.comments_show_previous).getVisibility());

        // unfollow from the detail's header
        View header = AppRun.row(comments, 0);
        // The header already shows the follow made from the dish screen.
        assertEquals("Following", FeedListTest.text(header, R.id.txt_feed_detail_follow));
        header.findViewById(R.id.feed_detail_follow_view).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // The unfollow confirmed in the dialog reached the backend.
        AppRun.await("the unfollow from the detail", () -> !FeedActionsTest.follows(me, dev));
        AppRun.await("the header not following", () -> "Follow".equals(FeedListTest.text(AppRun.row(comments, 0), R.id.txt_feed_detail_follow)));
    }

    @Test
    public void detailFragmentBuildsItsList() {
        // The activity is built without an intent.
        FeedDetailActivity host = Robolectric.buildActivity(FeedDetailActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view can be looked up right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedDetailFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.fragment_feed_detail_recycler_view);
        assertTrue(list.getAdapter() instanceof FeedDetailAdapter);
        // A fragment with no post has an adapter with no rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static int review(RecyclerView reviews, String text) {
        // Scans from row 3 to the second-to-last row, so rows 0 to 2 and the last row are never
        // examined; returns -1 when no row matches.
        for (int i = 3; i < reviews.getAdapter().getItemCount() - 1; i++) {
            TextView view = AppRun.row(reviews, i).findViewById(R.id.restaurant_dish_review_text);
            // Rows without a review text view are passed over.
            if (view != null && text.equals(view.getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
