/*
 * Robolectric tests that drive the dashboard's feed tabs against the backend store. Each test
 * seeds posts, yums or comments straight into the Store under its lock, signs in with a Google
 * account, then waits on the feed lists and checks rows, paging, pull-to-refresh, the following
 * tab, an expired session, offline failures, the new-posts bar and uploads across activity
 * recreation. The static helpers find a FeedFragment by its order among the fragment manager's
 * FeedFragments, wait for its RecyclerView to have rows, and read adapter items and row texts; the
 * other feed tests reuse them. Every asynchronous result is polled through AppRun.await rather
 * than assumed to be there.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedHolderFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedListTest {

    @Test
    public void mainFeedPagesRefreshesAndShowsEachPost() {
        // Twelve posts is more than the ten rows of the first page, so seeing all of them needs a
        // second page.
        String[] posts = new String[12];
        for (int i = 0; i < posts.length; i++) {
            // All twelve share one author, item and rating, which the row checks below expect to
            // read as Ben Ortiz, Miso Soup, Harbor Sushi Bar and 2.0.
            posts[i] = AppRun.newPost("ben.ortiz@example.com", "item-6", 2, "Plate " + i);
        }
        Store store = BackendServer.store();
        // The store's maps are changed only while holding its lock, as every other store access in
        // these tests does.
        synchronized (store) {
            // posts[0] was created first, so it is the oldest; two yums from two different
            // identities should read as "2 Yums".
            Store.Meal oldest = store.meals.get(posts[0]);
            oldest.yums.put(Store.identityFor("google:ann.lee@example.com"), Store.now());
            oldest.yums.put(Store.identityFor("google:dev.patel@example.com"), Store.now());
        }
        // Two comments on the same oldest post, expected later as "2 Comments".
        addComments(posts[0], "ann.lee@example.com", "Looks good", "Where is this?");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.reader@example.com"));
        RecyclerView list = list(dashboard, 0);
        // The first page holds exactly ten rows.
        AppRun.await("page 1", () -> size(list) == 10);
        // a row of one of these posts, not the one with yums and comments
        java.util.List<String> plain = java.util.Arrays.asList(posts).subList(1, posts.length);
        // Scans adapter items from the top until one belongs to posts 1 to 11, so the row checks
        // see a post with no yums and no comments.
        int index = 0;
        while (!plain.contains(((FeedAdapter) list.getAdapter()).feedItems.get(index).getMealId())) {
            index++;
        }
        View row = AppRun.row(list, index);
        assertEquals("Ben Ortiz", text(row, R.id.txt_user_name));
        // The time stamp is relative, so either form is accepted.
        assertTrue(text(row, R.id.txt_time_stamp).endsWith("ago") || text(row, R.id.txt_time_stamp).equals("Just now"));
        // Distance has at least one whole digit, exactly two decimals and the "mi" unit, for
        // example "3.25 mi".
        assertTrue(text(row, R.id.txt_distance).matches("\\d+\\.\\d\\d mi"));
        assertEquals("Miso Soup", text(row, R.id.txt_dish_name));
        assertEquals("Harbor Sushi Bar", text(row, R.id.txt_restraunt_name));
        assertEquals("2.0", text(row, R.id.feed_txt_rating));
        assertEquals("Be the first to react!", text(row, R.id.txt_first_react));
        // With no comments the count view is not visible, so text() returns the "<hidden>"
        // placeholder.
        assertEquals("<hidden>", text(row, R.id.txt_comments_count));
        AppRun.saveScreen(dashboard, "f1-feed");
        // the next page comes with the end of the list: then all twelve are listed
        AppRun.row(list, 9);
        // More than ten rows means the second page was appended to the first.
        AppRun.await("page 2", () -> size(list) > 10);
        // position() fails the test for any post without a row, so this proves all twelve are
        // listed.
        for (String post : posts) {
            position(list, post);
        }
        // The oldest post, the one seeded with yums and comments, is looked up again after paging.
        row = AppRun.row(list, position(list, posts[0]));
        assertEquals("2 Yums", text(row, R.id.txt_n_reactions));
        assertEquals("2 Comments", text(row, R.id.txt_comments_count));

        // A post newer than everything listed, by another author.
        String newest = AppRun.newPost("ann.lee@example.com", "item-6", 3, "Warm.");
        pull(dashboard);
        // After the pull the list holds exactly one page again, with the new post at index 0, so a
        // refresh replaces the loaded pages rather than adding to them.
        AppRun.await("the refreshed page", () -> size(list) == 10 && newest.equals(((FeedAdapter) list.getAdapter()).feedItems.get(0).getMealId()));
        // The refresh spinner must be stopped once the refreshed page is shown.
        assertFalse(((SwipeRefreshLayout) feed(dashboard, 0).getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void followingFeedIsEmptyUntilYouFollowSomeone() {
        // Ann's post gives the main feed a row whose follow control targets her.
        String meal = AppRun.newPost("ann.lee@example.com", "item-9", 4, "Juicy.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.newcomer@example.com"));
        // Index 1 is the second FeedFragment, the following tab.
        FeedFragment following = feed(dashboard, 1);
        TextView message = following.getView().findViewById(R.id.feed_follow_unfollow_msg);
        AppRun.await("the empty message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("You aren't following anyone", message.getText().toString());

        RecyclerView list = list(dashboard, 0);
        // The follow is made from the main tab's row, not from the following tab.
        AppRun.row(list, position(list, meal)).findViewById(R.id.txt_feed_follow).performClick();
        String me = Store.identityFor("google:f1.newcomer@example.com");
        // FeedActionsTest.follows checks the relation at the backend.
        AppRun.await("the follow", () -> FeedActionsTest.follows(me, Store.identityFor("google:ann.lee@example.com")));
        // the app takes the answer after the backend has stored it: the other tab learns of it then
        AppRun.await("the follow in the app", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You are now following Ann"));
        TabLayout tabs = dashboard.findViewById(R.id.fragment_feed_holder_tabs);
        // Selecting the tab brings the following page forward so it loads its posts.
        tabs.getTabAt(1).select();
        RecyclerView followed = following.getView().findViewById(R.id.recycler_feed);
        // The adapter may still be null before the page binds, so both checks are needed.
        AppRun.await("Ann's posts", () -> followed.getAdapter() != null && find(followed, meal) >= 0);
        assertEquals(View.GONE, message.getVisibility());
        // Only Ann is followed, so every post in this tab must be hers.
        for (FeedModel post : ((FeedAdapter) followed.getAdapter()).feedItems) {
            assertEquals("Ann", post.getUserFirstName());
        }

        // unfollowing from this tab takes her posts away and the message comes back
        AppRun.row(followed, 0).findViewById(R.id.txt_feed_follow).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both the message and an empty list are needed: the message alone could show before the
        // rows are removed.
        AppRun.await("the empty message again", () -> message.getVisibility() == View.VISIBLE && size(followed) == 0);
        // The unfollow also reached the backend.
        assertFalse(FeedActionsTest.follows(me, Store.identityFor("google:ann.lee@example.com")));
    }

    @Test
    public void expiredSessionSignsInAgainAndTheFeedLoads() {
        String me = "f1.returning@example.com";
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), me));
        RecyclerView list = list(dashboard, 0);
        // The session is expired after the first feed has loaded, so the next request has to sign
        // in again.
        CognitoCachingCredentialsProvider provider = AppRun.expireSession(me);
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-4", 5, "Buttery.");
        pull(dashboard);
        // The new post at index 0 shows the pull fetched fresh data after signing in again.
        AppRun.await("the new post", () -> find(list, meal) == 0);
        // The provider's logins carry the same Google identity under the Google key, so the
        // session was rebuilt for this account.
        assertEquals("google:" + me, provider.getLogins().get("accounts.google.com"));
    }

    @Test
    public void unreachableBackendShowsThatTheFeedCannotBeFetched() {
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.offline@example.com"));
        RecyclerView list = list(dashboard, 0);
        // Rows shown before going offline, compared after the failed refresh.
        int shown = size(list);
        // The finally block puts the app back online even if the wait fails, so later tests are
        // not left offline.
        try {
            AppRun.setOffline(true);
            pull(dashboard);
            AppRun.await("the message", () -> ShadowToast.showedToast("Unable to fetch feeds"));
        } finally {
            AppRun.setOffline(false);
        }
        // A failed refresh keeps the rows already shown instead of clearing them.
        assertEquals(shown, size(list));
    }

    @Test
    public void newPostsBarShowsAfterThePollAndRefreshes() {
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.watcher@example.com"));
        FeedFragment main = feed(dashboard, 0);
        RecyclerView list = list(dashboard, 0);
        View bar = main.getView().findViewById(R.id.feed_fragment_newfeed_notification);
        // Start of the wait for the poll, taken before the new post is made.
        long shown = System.currentTimeMillis();
        String meal = AppRun.newPost("dev.patel@example.com", "item-5", 5, "Fresh.");
        // The bar stays hidden right after the post appears at the backend; only the poll reveals
        // it.
        assertEquals(View.GONE, bar.getVisibility());
        // the poll runs every 30 s
        AppRun.await("half the poll interval", () -> System.currentTimeMillis() - shown > 15000);
        AppRun.await("the new posts bar", () -> bar.getVisibility() == View.VISIBLE);
        // Tapping the bar refreshes the list and puts the new post first.
        bar.performClick();
        AppRun.await("the new post on top", () -> find(list, meal) == 0);
        // The bar hides again after its refresh.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // Eleven posts fill the first page and leave one for a second page.
        for (int i = 0; i < 11; i++) {
            AppRun.newPost("dev.patel@example.com", "item-5", 4, "Bowl " + i);
        }
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.scroller@example.com"));
        RecyclerView list = list(dashboard, 0);
        AppRun.await("page 1", () -> size(list) == 10);
        try {
            // Reaching row 9 while offline makes the next-page request fail.
            AppRun.setOffline(true);
            AppRun.row(list, 9);
            AppRun.await("the message", () -> ShadowToast.showedToast("Unable to fetch feeds"));
        } finally {
            AppRun.setOffline(false);
        }
        // The progress bar is hidden after the failure rather than left spinning.
        assertEquals(View.GONE, feed(dashboard, 0).getView().findViewById(R.id.progress_bar).getVisibility());
        // Going back to the top and to the end again asks for the next page once more; page 2
        // arriving shows the failed page was not recorded as loaded.
        AppRun.row(list, 0);
        AppRun.row(list, 9);
        AppRun.await("page 2", () -> size(list) > 10);
    }

    @Test
    public void anUploadReachesTheShownFeedAfterTheDashboardIsRecreated() {
        // setup() takes the activity through create, start and resume.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                AppRun.signInWithGoogle(AppRun.launch().get(), "f1.turner@example.com")).setup();
        // Waits for the first feed to have rows before the activity is recreated.
        list(controller.get(), 0);
        // recreate() rebuilds the activity, and its fragments are restored from saved state.
        controller.recreate();
        DashboardActivity dashboard = controller.get();
        // The list is looked up again, because the old views belong to the activity that was
        // destroyed.
        RecyclerView list = list(dashboard, 0);
        FeedModel post = ((FeedAdapter) list.getAdapter()).feedItems.get(0);
        ((FeedHolderFragment) dashboard.getSupportFragmentManager().findFragmentByTag("feed_fragment")).onImageUploaded(post);
        // The upload goes on top of the list, and the original first post moves to index 1, so
        // both positions hold the same model: for example [p, q] becomes [p, p, q].
        assertEquals(post, ((FeedAdapter) list.getAdapter()).feedItems.get(0));
        assertEquals(post, ((FeedAdapter) list.getAdapter()).feedItems.get(1));
    }

    @Test
    public void anUploadThatReturnsWhileTheDashboardIsRecreatedReachesTheFeed() {
        // The sign-in intent is kept so the second activity is built with the same one.
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), "f1.turner@example.com");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        // The first post is taken while the first activity is alive, to be uploaded later.
        FeedModel post = ((FeedAdapter) list(controller.get(), 0).getAdapter()).feedItems.get(0);
        Bundle saved = new Bundle();
        // State is saved into the bundle before the activity is fully torn down, as when the
        // system destroys it.
        controller.pause().saveInstanceState(saved).stop().destroy();
        // the camera's result comes after start, before the pager lays out its restored pages
        controller = Robolectric.buildActivity(DashboardActivity.class, next).create(saved).start().restoreInstanceState(saved).postCreate(saved);
        ((FeedHolderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("feed_fragment")).onImageUploaded(post);
        // Only after resume and visible do the restored pages lay out.
        controller.resume().visible();
        RecyclerView list = list(controller.get(), 0);
        // The upload given before layout still ends up as the first row.
        assertEquals(post, ((FeedAdapter) list.getAdapter()).feedItems.get(0));
    }

    /** Adds comments by the Google account's user to a post at the backend, one second apart. */
    static void addComments(String mealId, String email, String... texts) {
        // mealId must already be a post in the store, or the meal lookup below is null and adding
        // to it throws.
        Store store = BackendServer.store();
        synchronized (store) {
            Store.Meal meal = store.meals.get(mealId);
            // Times start texts.length before now and go up by one per comment, so the last one
            // lands one unit before now; for two texts they are now-2 and now-1.
            long time = Store.now() - texts.length;
            for (String text : texts) {
                Store.Comment comment = new Store.Comment();
                // Each comment gets a fresh id from the store.
                comment.comment_id = store.newId("comment");
                comment.meal_id = mealId;
                comment.user_id = Store.identityFor("google:" + email);
                comment.text = text;
                comment.created_at = time++;
                comment.updated_at = comment.created_at;
                // Comments are added in the order given, oldest first.
                meal.comments.add(comment);
            }
        }
    }

    /** Pulls the main feed down. */
    static void pull(DashboardActivity dashboard) {
        // Page 0 is the main feed; the pull goes to its swipe refresh layout.
        AppRun.pull(feed(dashboard, 0).getView().findViewById(R.id.swipe_refresh_layout));
    }

    /**
     * Finds the FeedFragment at the given index among FeedFragments only, in the fragment
     * manager's order, and waits until it exists and has a view.
     */
    static FeedFragment feed(DashboardActivity dashboard, int page) {
        // A one-element array lets the polling lambda hand its result out.
        FeedFragment[] found = new FeedFragment[1];
        AppRun.await("feed page " + page, () -> {
            int i = 0;
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                // i is counted up only for FeedFragments, so page 1 matches the second
                // FeedFragment whatever other fragments come between.
                if (f instanceof FeedFragment && i++ == page) {
                    found[0] = (FeedFragment) f;
                }
            }
            return found[0] != null && found[0].getView() != null;
        });
        return found[0];
    }

    /**
     * Returns only once the list has at least one row, so it cannot be used to wait on an empty
     * feed; the wait would keep going.
     */
    static RecyclerView list(DashboardActivity dashboard, int page) {
        RecyclerView list = feed(dashboard, page).getView().findViewById(R.id.recycler_feed);
        AppRun.await("rows of feed page " + page, () -> size(list) > 0);
        return list;
    }

    static int size(RecyclerView list) {
        // Counts 0 while the list has no adapter yet.
        return list.getAdapter() == null ? 0 : ((FeedAdapter) list.getAdapter()).getFeedSize();
    }

    /**
     * Linear search over the adapter's items; returns the first index holding mealId, or -1 when
     * there is none or no adapter.
     */
    static int find(RecyclerView list, String mealId) {
        if (list.getAdapter() != null) {
            FeedAdapter adapter = (FeedAdapter) list.getAdapter();
            for (int i = 0; i < adapter.feedItems.size(); i++) {
                if (mealId.equals(adapter.feedItems.get(i).getMealId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    static int position(RecyclerView list, String mealId) {
        int position = find(list, mealId);
        // Fails the test with the meal id named when the post has no row.
        assertTrue("no row for " + mealId, position >= 0);
        return position;
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns "<hidden>" for a view that is GONE or INVISIBLE, so checks can tell a hidden
        // view from one showing empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "<hidden>";
    }
}
