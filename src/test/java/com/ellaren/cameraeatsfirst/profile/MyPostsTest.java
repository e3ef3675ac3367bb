/*
 * Covers the user's own timeline on the Me tab: paging in pages of twenty, the date header shown
 * once per restaurant per day, the actions on each row (yum, comments, restaurant, edit, rate,
 * share), deleting after a confirmation, and reloading after a token error or warning when
 * offline. Posts are seeded through ProfileRun.addPost with times from at(day, hour, minute), and
 * the list shows a lower day number first, so day 1 leads and day 38 comes last; within a day the
 * later hour comes first. Screens a row opens are checked through opened(), which waits for the
 * dashboard to start an intent and compares its target class. Direct store reads and writes take
 * the store's lock.
 */
package com.ellaren.cameraeatsfirst.profile;

import static com.ellaren.cameraeatsfirst.profile.ProfileRun.at;
import static com.ellaren.cameraeatsfirst.AppRun.row;
import static com.ellaren.cameraeatsfirst.profile.ProfileRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.AddReviewsActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.ReactorUsersActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditPostActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyPostsFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPostsTest {

    @After
    public void closeDashboard() {
        ProfileRun.close();
    }

    @Test
    public void timelineIsPagedAndGroupedByDate() {
        String me = "pia.posts@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        // Three day-1 posts plus 37 unrated posts for days 2 to 38 make 40, exactly two pages of
        // twenty.
        ProfileRun.addPost(me, "item-3", at(1, 12, 5), 5, "Sweet");
        ProfileRun.addPost(me, "item-1", at(1, 12, 0), 4, "Crisp");
        ProfileRun.addPost(me, "item-4", at(1, 11, 0), 3, "Fresh");
        for (int day = 2; day <= 38; day++) {
            ProfileRun.addPost(me, "item-9", at(day, 12, 0), null, null);
        }

        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        RecyclerView posts = ProfileRun.posts(profile);
        AppRun.await("the first page", () -> posts.getAdapter().getItemCount() == 20);
        // one day, two restaurants: the day's first post of each restaurant carries the date
        View first = row(posts, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.my_post_date_view).getVisibility());
        assertEquals(AppUtils.formatDate(at(1, 12, 5)), text(first, R.id.my_profile_post_date));
        assertEquals("Pike Street Pizzeria", text(first, R.id.my_post_restaurant_name));
        assertEquals("Tiramisu", text(first, R.id.txt_dish_name));
        // A rating of 5 is shown with one decimal.
        assertEquals("5.0", text(first, R.id.my_post_txt_rating));
        View second = row(posts, 1);
        assertEquals("Margherita Pizza", text(second, R.id.txt_dish_name));
        assertEquals(View.GONE, second.findViewById(R.id.my_post_date_view).getVisibility());
        // Day 1 holds two posts at the first restaurant and one at a second: row 0 shows the date,
        // row 1 at the same restaurant hides it, and row 2, at a new restaurant, shows it again.
        View third = row(posts, 2);
        assertEquals("Harbor Sushi Bar", text(third, R.id.my_post_restaurant_name));
        assertEquals(View.VISIBLE, third.findViewById(R.id.my_post_date_view).getVisibility());

        // scrolling to the end loads the next page; a last page that is full asks once more, for nothing
        row(posts, 19);
        AppRun.await("the second page", () -> posts.getAdapter().getItemCount() == 40);
        row(posts, 39);
        // The list's parent is its SwipeRefreshLayout, whose refreshing flag shows when a load is
        // running; after row 39 ends a full page one more page is requested, and the flag turning
        // off marks that request as done.
        SwipeRefreshLayout loading = (SwipeRefreshLayout) posts.getParent();
        AppRun.await("the end of the list", () -> !loading.isRefreshing());
        // The count staying at 40 shows that the extra request brought nothing, and the newest
        // post is still first.
        assertEquals(40, posts.getAdapter().getItemCount());
        assertEquals("Tiramisu", text(row(posts, 0), R.id.txt_dish_name));
        View last = row(posts, 39);
        assertEquals(AppUtils.formatDate(at(38, 12, 0)), text(last, R.id.my_profile_post_date));
        // The day-38 post was seeded without a rating, so its row asks for one and hides the
        // rating layout.
        assertEquals(View.VISIBLE, last.findViewById(R.id.my_post_item_food_rate_now_noification).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.my_post_layout_rating).getVisibility());

        // a pull to refresh shows the first page, and scrolling to its end pages on again
        ((MyPostsFragment) ProfileRun.tab(profile, MyPostsFragment.class, 0)).onRefresh();
        AppRun.await("the first page again", () -> posts.getAdapter().getItemCount() == 20);
        row(posts, 19);
        AppRun.await("the second page again", () -> posts.getAdapter().getItemCount() == 40);
    }

    @Test
    public void rowActionsYumShareAndOpenTheirScreens() {
        String me = "pia.rows@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        String rated = ProfileRun.addPost(me, "item-1", at(1, 12, 0), 4, "Crisp");
        String unrated = ProfileRun.addPost(me, "item-5", at(2, 12, 0), null, null);
        Store s = BackendServer.store();
        synchronized (s) {
            // A comment from another seeded user is written straight into the store under its
            // lock, so the rated post has one comment when the list loads.
            Store.Comment comment = new Store.Comment();
            comment.comment_id = s.newId("comment");
            comment.meal_id = rated;
            comment.user_id = ProfileRun.userId("ben.ortiz@example.com");
            comment.text = "Nice";
            s.meals.get(rated).comments.add(comment);
        }
        RecyclerView posts = ProfileRun.posts(ProfileRun.openMe(dashboard));
        // The rated day-1 post is row 0 and the unrated day-2 post is row 1.
        AppRun.await("the posts", () -> posts.getAdapter().getItemCount() == 2);

        // yum, then take it back
        View row = row(posts, 0);
        assertEquals("Be the first to react!", text(row, R.id.txt_first_react));
        // Each tap on yum toggles the user's yum; the store count is polled, then the label is
        // read from row(posts, 0) again rather than from the view held before.
        row.findViewById(R.id.yum).performClick();
        AppRun.await("the yum saved", () -> yums(rated) == 1);
        assertEquals("1 Yum", text(row(posts, 0), R.id.txt_first_react));
        row(posts, 0).findViewById(R.id.yum).performClick();
        AppRun.await("the yum removed", () -> yums(rated) == 0);
        assertEquals("Be the first to react!", text(row(posts, 0), R.id.txt_first_react));

        // the photo of a rated post, the comment button and the comment count open the detail
        row = row(posts, 0);
        assertEquals("1 Comment", text(row, R.id.txt_comments_count));
        row.findViewById(R.id.image_food).performClick();
        Intent detail = opened(dashboard, FeedDetailActivity.class);
        // The detail screen gets the post as a FeedModel under the feed extra.
        assertEquals(rated, ((FeedModel) detail.getSerializableExtra("feed")).getMealId());
        row.findViewById(R.id.comments).performClick();
        // The comment button asks the detail screen to start with writing a comment; the comment
        // count opens it without that extra.
        assertTrue(opened(dashboard, FeedDetailActivity.class).getBooleanExtra("write_comment", false));
        row.findViewById(R.id.txt_comments_count).performClick();
        assertFalse(opened(dashboard, FeedDetailActivity.class).hasExtra("write_comment"));
        row.findViewById(R.id.my_post_rest_background).performClick();
        // The restaurant area opens the restaurant screen with the same post.
        assertEquals(rated, ((FeedModel) opened(dashboard, RestaurantDetailActivity.class).getSerializableExtra("feed")).getMealId());

        // the three dots: Edit opens Edit post with the post
        row.findViewById(R.id.my_post_three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Report is hidden on the user's own post.
        assertFalse(menu.getMenu().findItem(R.id.menu_report).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_edit));
        Intent edit = opened(dashboard, EditPostActivity.class);
        // Edit post gets the edit_post flag and the post as a UserLogsResponse.RestaurantDetail
        // under the post extra.
        assertTrue(edit.getBooleanExtra("edit_post", false));
        assertEquals(rated, ((UserLogsResponse.RestaurantDetail) edit.getSerializableExtra("post")).getMealId());

        // an unrated post asks to be rated; its photo opens Add review
        row = row(posts, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_post_item_food_rate_now_noification).getVisibility());
        // For an unrated post the photo opens Add review instead of the detail screen.
        row.findViewById(R.id.image_food).performClick();
        assertEquals(unrated, ((FeedModel) opened(dashboard, AddReviewsActivity.class).getSerializableExtra("feed")).getMealId());

        // share: with storage allowed, the photo goes to the gallery and the share chooser opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's gallery: Robolectric has no media provider, so the first picture inserted is kept here
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        // The chooser wraps an image share whose stream is the gallery uri of the inserted
        // picture, and the bytes caught in gallery must decode as a bitmap, which shows the photo
        // was written.
        row.findViewById(R.id.share).performClick();
        Intent chooser = AppRun.awaitStarted(dashboard, "the share chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertNotNull(BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()));
    }

    @Test
    public void deleteRemovesThePostAfterConfirming() {
        String me = "pia.delete@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        String kept = ProfileRun.addPost(me, "item-1", at(1, 12, 0), 4, "Crisp");
        String deleted = ProfileRun.addPost(me, "item-4", at(1, 13, 0), 5, "Fresh");
        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        TabLayout tabs = profile.getView().findViewById(R.id.my_profile_tabs);
        RecyclerView posts = ProfileRun.posts(profile);
        // The tab title carries the post count as "2 \n My Posts"; waiting on it as well makes
        // sure the count has loaded before the delete.
        AppRun.await("the posts", () -> posts.getAdapter().getItemCount() == 2
                && "2 \n My Posts".equals(String.valueOf(tabs.getTabAt(0).getText())));

        // Row 0 is the 13:00 post, the newer of the two on day 1.
        row(posts, 0).findViewById(R.id.my_post_three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        // Delete asks for confirmation in a MaterialDialog, and its positive button goes ahead.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("This will permanently delete the post", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        AppRun.await("the post gone", () -> posts.getAdapter().getItemCount() == 1);
        // The post is flagged as deleted in the store rather than removed, and the other post
        // keeps its flag unset.
        assertTrue(ProfileRun.meal(deleted).deleted);
        assertFalse(ProfileRun.meal(kept).deleted);
        // A second dialog reports the deletion.
        assertEquals("Your post has been deleted", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The remaining 12:00 post moves up to row 0 and the tab count falls to one.
        assertEquals("Margherita Pizza", text(row(posts, 0), R.id.txt_dish_name));
        assertEquals("1 \n My Posts", String.valueOf(tabs.getTabAt(0).getText()));
    }

    @Test
    public void timelineReloadsAfterATokenErrorAndWarnsWhenOffline() {
        String me = "pia.token@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        ProfileRun.addPost(me, "item-1", at(2, 12, 0), 4, "Crisp");
        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        RecyclerView posts = ProfileRun.posts(profile);
        MyPostsFragment tab = (MyPostsFragment) ProfileRun.tab(profile, MyPostsFragment.class, 0);
        AppRun.await("the post", () -> posts.getAdapter().getItemCount() == 1);

        // the session's token has expired: pull to refresh signs in again and loads the new post
        AppRun.expireSession(me);
        // The new post is dated day 1, newer than the day-2 post, so after the reload it is row 0;
        // its dish at row 0 shows the refresh went through despite the expired session.
        ProfileRun.addPost(me, "item-4", at(1, 12, 0), 5, "Fresh");
        tab.onRefresh();
        AppRun.await("the new post", () -> posts.getAdapter().getItemCount() == 2);
        assertEquals("Salmon Nigiri", text(row(posts, 0), R.id.txt_dish_name));

        // offline: a message, and nothing is loaded
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh ends at the toast, and the no-posts message becomes
        // visible.
        shadowOf(network).setActiveNetworkInfo(null);
        tab.onRefresh();
        AppRun.await("the offline message", () -> "Please check you internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.my_posts_no_posts_msg).getVisibility());
    }

    private static int yums(String meal) {
        // Counts the meal's yums in the store under its lock.
        Store s = BackendServer.store();
        synchronized (s) {
            return s.meals.get(meal).yums.size();
        }
    }

    private static Intent opened(DashboardActivity dashboard, Class<?> screen) {
        // Waits, labelled with the screen's simple name, for the dashboard to start an activity,
        // checks that the intent targets that class and returns it so its extras can be read.
        Intent intent = AppRun.awaitStarted(dashboard, screen.getSimpleName());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
