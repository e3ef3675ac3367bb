/*
 * Tests what tapping each kind of notification row does. The tap starts the matching activity, and
 * the backend then marks that notification read. Each test seeds data, opens the Notifications
 * tab, clicks a row and captures the started intent with AppRun.awaitStarted. Robolectric does not
 * run started activities by itself, so the test sets up the target activity from that intent. It
 * then checks that the screen shows the post, profile, review form, web page or removed post. Read
 * state is polled from the store with NotificationRun.read.
 */
package com.ellaren.cameraeatsfirst.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.AddReviewsActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.PostRejectedActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.WebViewActivity;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

/** N2: a tapped row opens its screen and is marked read. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTapTest {

    /**
     * Destroys the dashboard after every test so none carries over to the next.
     */
    @After
    public void closeApp() {
        NotificationRun.close();
    }

    @Test
    public void yumAndCommentRowsOpenThePostAndAreMarkedRead() {
        String me = "tara.taps@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // The post is rated, so the list holds the yum and comment rows but no unreviewed row.
        String meal = NotificationRun.addPost(me, "item-5", 4);
        NotificationRun.yum(meal, "ann.lee@example.com");
        NotificationRun.comment(meal, "ben.ortiz@example.com", "Big roll");
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);

        NotificationRun.row(fragment, "Yum!").performClick();
        // Waits until the dashboard starts an activity and returns the intent it used.
        Intent open = AppRun.awaitStarted(dashboard, "the post");
        assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
        // The backend marks the row read after the tap, so the check is polled.
        AppRun.await("the yum marked read", () -> NotificationRun.read(me, "reaction"));
        // After the read, the row's background turns white instead of the unread colour.
        assertEquals(ContextCompat.getColor(dashboard, R.color.white),
                ((ColorDrawable) NotificationRun.row(fragment, "Yum!").getBackground()).getColor());
        // Building the detail screen from the captured intent checks that the intent carries
        // enough to load the post, which shows the seeded item's dish.
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        TextView dish = detail.findViewById(R.id.feed_detail_collapsible_dish_name);
        AppRun.await("the post's dish", () -> "Dragon Roll".equals(dish.getText().toString()));

        // Tapping the yum row marks only reaction notifications read, so the comment is still
        // unread here.
        assertFalse(NotificationRun.read(me, "comment"));
        // "commented" matches the comment row's top line, which starts with the commenter's name.
        NotificationRun.row(fragment, "commented").performClick();
        open = AppRun.awaitStarted(dashboard, "the commented post");
        assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
        AppRun.await("the comment marked read", () -> NotificationRun.read(me, "comment"));
    }

    @Test
    public void followRowOpensTheFollowersProfile() {
        String me = "theo.taps@example.com";
        NotificationRun.addUser("fern.fan@example.com", "Fern", "Fan");
        DashboardActivity dashboard = NotificationRun.signIn(me);
        NotificationRun.follow("fern.fan@example.com", me);
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);

        NotificationRun.row(fragment, "Fern Fan").performClick();
        Intent open = AppRun.awaitStarted(dashboard, "the profile");
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        AppRun.await("the follow marked read", () -> NotificationRun.read(me, "follow"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        // The profile content is read from the fragment the activity adds under the tag "0".
        TextView name = profile.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.my_profile_user_name);
        AppRun.await("the follower's name", () -> "Fern Fan".equals(name.getText().toString()));
    }

    @Test
    public void unreviewedRowOpensAddReviewAndRatingRemovesIt() {
        String me = "tess.taps@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // The post is unrated, so it produces the "Enjoyed your meal?" row tapped below.
        String meal = NotificationRun.addPost(me, "item-10", null);
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);

        NotificationRun.row(fragment, "Enjoyed your meal?").performClick();
        Intent open = AppRun.awaitStarted(dashboard, "add review");
        assertEquals(AddReviewsActivity.class.getName(), open.getComponent().getClassName());
        AppRun.await("the row marked read", () -> NotificationRun.read(me, "unReviewed"));
        ActivityController<AddReviewsActivity> review = Robolectric.buildActivity(AddReviewsActivity.class, open).setup();
        // The dish name of the seeded item reaches the review screen through the intent.
        assertEquals("Chocolate Shake", ((TextView) review.get().findViewById(R.id.activity_add_review_dish_name)).getText().toString());
        ((SimpleRatingBar) review.get().findViewById(R.id.activity_add_review_rating_bar)).setRating(4);
        review.get().findViewById(R.id.activity_add_review_done_btn).performClick();
        // The activity finishes only after the rating has been saved, so isFinishing marks the
        // save as done.
        AppRun.await("the review saved", () -> review.get().isFinishing());
        assertEquals(Integer.valueOf(4), NotificationRun.meal(meal).rating);
        // This is checked right after the save with no wait, and rows() lays the list out again
        // before reading it.
        assertFalse(NotificationRun.rows(fragment).contains("Enjoyed your meal?"));
    }

    @Test
    public void eventRowOpensTheWebPageAndSavesParticipation() {
        String me = "tina.taps@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // No events are seeded; the Insider row comes with the user's own notifications.
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);

        NotificationRun.row(fragment, "Become an Insider").performClick();
        Intent open = AppRun.awaitStarted(dashboard, "the web page");
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // Robolectric's shadow of the WebView reports which address the screen loaded.
        assertEquals("https://app.example/insider/", shadowOf((WebView) web.findViewById(R.id.web_view_activity_webview)).getLastLoadedUrl());
        Store s = BackendServer.store();
        // The store is read under its lock because the app's save request writes the same user
        // record.
        AppRun.await("the participation saved", () -> {
            synchronized (s) {
                return Boolean.TRUE.equals(s.users.get(NotificationRun.userId(me)).insider_accepted);
            }
        });
        // The row only turns white once the list reloads after the participation is saved.
        AppRun.await("the list reloaded as read", () -> ((ColorDrawable) NotificationRun.row(fragment, "Become an Insider").getBackground()).getColor()
                == ContextCompat.getColor(dashboard, R.color.white));
    }

    @Test
    public void rejectedRowOpensTheRemovedPost() {
        String me = "toby.taps@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // A rating of 2 gives the review "Good", which the removed-post screen must show along
        // with that rating.
        String meal = NotificationRun.addPost(me, "item-7", 2);
        NotificationRun.reject(meal, "ann.lee@example.com");
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);

        // A rejected moderation notification shows "Post Removed!" on its top line and the
        // guideline text on its middle line.
        View row = NotificationRun.row(fragment, "Post Removed!");
        assertEquals("Your post has been removed since it does not meet our community guidelines.",
                ((TextView) row.findViewById(R.id.notification_textview_middle)).getText().toString());
        row.performClick();
        Intent open = AppRun.awaitStarted(dashboard, "the removed post");
        assertEquals(PostRejectedActivity.class.getName(), open.getComponent().getClassName());
        AppRun.await("the row marked read", () -> NotificationRun.read(me, "moderation"));
        PostRejectedActivity rejected = Robolectric.buildActivity(PostRejectedActivity.class, open).setup().get();
        View header = rejected.findViewById(R.id.activity_rejected_float_header_view);
        // The title and subtitle come from the seeded item and its restaurant.
        assertEquals("Fish Tacos", ((TextView) header.findViewById(R.id.header_view_title)).getText().toString());
        assertEquals("Capitol Hill Tacos", ((TextView) header.findViewById(R.id.header_view_sub_title)).getText().toString());
        assertEquals("Good", ((TextView) rejected.findViewById(R.id.activity_rejected_textview_review)).getText().toString());
        assertEquals(2f, ((SimpleRatingBar) rejected.findViewById(R.id.activity_rejected_rating_bar)).getRating(), 0.01f);
        // The post is dated a minute before the test ran, so only the year at the end of the time
        // text is checked.
        assertTrue(((TextView) rejected.findViewById(R.id.activity_rejected_time_textview)).getText().toString()
                .endsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        AppRun.saveScreen(rejected, "nm-post-rejected");
    }
}
