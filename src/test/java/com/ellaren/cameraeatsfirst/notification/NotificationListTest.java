/*
 * Tests how the notification list loads and reloads. It checks which rows a set of seeded backend
 * events produces, and that a pull to refresh or a push carrying an unread count fetches the list
 * again. It also covers empty, offline, failed and expired-session loads. Each test signs in a
 * fresh user, writes events straight into the backend Store, opens the Notifications tab and reads
 * the top line of each row from the laid-out RecyclerView. Anything that completes asynchronously
 * is polled with AppRun.await, and closeApp destroys the dashboard after every test.
 */
package com.ellaren.cameraeatsfirst.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseMessagingService;
import com.ellaren.cameraeatsfirst.utils.observable.EventState;
import com.facebook.AccessToken;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** N1: the notification list, pull to refresh and reloads on app events. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListTest {

    /**
     * Destroys the dashboard from signIn after every test so no activity carries over.
     */
    @After
    public void closeApp() {
        NotificationRun.close();
    }

    @Test
    public void listShowsEachKindAndReloadsOnPullAndPush() {
        String me = "nina.list@example.com";
        NotificationRun.addUser("finn.follower@example.com", "Finn", "Follower");
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // The post is rated, so addPost adds no unReviewed notification for it. Only the unrated
        // post added further down produces the "Enjoyed your meal?" row.
        String meal = NotificationRun.addPost(me, "item-2", 4);
        NotificationRun.yum(meal, "ann.lee@example.com");
        NotificationRun.comment(meal, "ben.ortiz@example.com", "Nice");
        NotificationRun.follow("finn.follower@example.com", me);
        NotificationRun.addPost(me, "item-3", null);

        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);
        List<String> rows = NotificationRun.rows(fragment);
        // Four rows come from the seeded yum, comment, follow and unrated post. "Become an
        // Insider" is not seeded here: it belongs to the signed-in user's own notifications,
        // because removing those in the empty-list test leaves zero rows.
        assertEquals(5, rows.size());
        // containsAll ignores order. Passing the row list as the message shows the actual rows
        // when the check fails.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Yum!", "Ben Ortiz commented on your post",
                "Finn Follower started following you.", "Enjoyed your meal?", "Become an Insider")));
        View yum = NotificationRun.row(fragment, "Yum!");
        // The yum row's top line is only "Yum!", so the reactor's name is read from the middle
        // line.
        assertEquals("Ann Lee reacted to your dish.", ((TextView) yum.findViewById(R.id.notification_textview_middle)).getText().toString());
        // Unread rows carry this background. NotificationTapTest shows the same row turning white
        // once it is read.
        assertEquals(ContextCompat.getColor(dashboard, R.color.color_FFF5EA), ((ColorDrawable) yum.getBackground()).getColor());
        assertEquals(View.VISIBLE, NotificationRun.row(fragment, "Finn").findViewById(R.id.notification_followpeople_button).getVisibility());

        // Pull to refresh shows a second commenter
        NotificationRun.comment(meal, "dev.patel@example.com", "Want");
        // pull calls the listener directly and ignores the enabled state, so this assertion is the
        // only check that the screen allows a pull.
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.notification_swipe_refresh_layout);
        assertTrue(swipe.isEnabled());
        NotificationRun.pull(swipe);
        // Two commenters merge into one row that names the newer commenter and counts the other.
        AppRun.await("the second commenter", () -> NotificationRun.rows(fragment).contains("Dev Patel & 1 other commented on your post"));

        // A push with the unread count reloads the list
        NotificationRun.yum(meal, "dev.patel@example.com");
        // The push carries the unread count as a string extra under the messaging-event action.
        // Starting the service with this intent is the only trigger for the reload in this part of
        // the test.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("unread_notification_count", "1");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The reaction row's merged text has a different spacing around the count than the comment
        // row, and each text is matched exactly.
        AppRun.await("the second yum", () -> ((TextView) NotificationRun.row(fragment, "Yum!").findViewById(R.id.notification_textview_middle))
                .getText().toString().equals("Dev Patel &1 other people reacted to your dish."));
    }

    @Test
    public void emptyListLeavesOutSaveForLaterAndSaysSo() {
        String me = "nils.empty@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // The post is rated, so no unReviewed notification is added.
        String meal = NotificationRun.addPost(me, "item-6", 3);
        Store s = BackendServer.store();
        synchronized (s) {
            // This removes every notification of the user, including the one behind the Insider
            // row, and then adds only a saveForLater notification. The list must leave that type
            // out, so it shows no rows and the no-post text is visible.
            s.notifications.removeIf(n -> n.user_id.equals(NotificationRun.userId(me)));
            s.notify(NotificationRun.userId(me), "saveForLater", meal, null);
        }
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);
        assertEquals(0, NotificationRun.rows(fragment).size());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.text_no_post).getVisibility());
    }

    @Test
    public void offlineSaysSoAndPullLoadsOnceBackOnline() {
        String me = "nico.offline@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // The variable is declared outside the try block so it can still be used after finally
        // restores online mode.
        NotificationFragment fragment;
        try {
            AppRun.setOffline(true);
            // openNotifications returns only once the progress bar is gone, so an offline load
            // must still hide it.
            fragment = NotificationRun.openNotifications(dashboard);
            AppRun.await("the offline message", () -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.setOffline(false);
        }
        assertEquals(0, NotificationRun.rows(fragment).size());
        // a follow made on another screen meanwhile
        EventState events = ((App) RuntimeEnvironment.getApplication()).getAppUtils();
        events.setEventType("follow_unfollow");
        events.setFollowing(true);
        events.setUserFollowingId(NotificationRun.userId("ann.lee@example.com"));
        events.notifyChanged();
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.notification_swipe_refresh_layout);
        assertTrue(swipe.isEnabled());
        NotificationRun.pull(swipe);
        AppRun.await("the list", () -> NotificationRun.rows(fragment).contains("Become an Insider"));
    }

    @Test
    public void aFailedLoadSaysSoAndAModerationRowShowsNoOtherRowsText() {
        String me = "nell.failed@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        String meal = NotificationRun.addPost(me, "item-5", 4);
        NotificationRun.yum(meal, "ann.lee@example.com");
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);
        // The two rows are the yum and "Become an Insider".
        assertEquals(2, NotificationRun.rows(fragment).size());

        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.notification_swipe_refresh_layout);
        // Only the pull right after this fails. The later pull in this test succeeds against the
        // same function.
        BackendServer.failNext("CF-fetchNotificationList", "Internal error");
        NotificationRun.pull(swipe);
        AppRun.await("the error", () -> "Error !! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the spinner stops and the swipe stays enabled, so the user can try
        // again.
        assertTrue(swipe.isEnabled() && !swipe.isRefreshing());

        // a report of the post that moderation let stand
        Store s = BackendServer.store();
        synchronized (s) {
            // The approved moderation notification is created a minute after now, so it is the
            // newest one the store holds.
            Store.Notification approved = s.notify(NotificationRun.userId(me), "moderation", meal, null);
            approved.moderation_status = "approved";
            approved.created = Store.now() + 60;
        }
        NotificationRun.pull(swipe);
        // The approved report adds a row. The two counts below check that each earlier row still
        // appears exactly once and that none was replaced by the moderation row.
        AppRun.await("the third row", () -> NotificationRun.rows(fragment).size() == 3);
        List<String> rows = NotificationRun.rows(fragment);
        assertEquals(rows.toString(), 1, rows.stream().filter("Yum!"::equals).count());
        assertEquals(rows.toString(), 1, rows.stream().filter("Become an Insider"::equals).count());
    }

    @Test
    public void aSessionThatStaysExpiredEndsInAnError() {
        String me = "nate.stale@example.com";
        DashboardActivity dashboard = NotificationRun.signIn(me);
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);
        // the install's Facebook login has expired too, so signing in again gives no valid token
        AccessToken.setCurrentAccessToken(new AccessToken("100000000000077", "Nate Stale", me, true));
        // With the session expired and no valid token to sign in again with, the pull's load must
        // end in the generic error with the spinner stopped.
        AppRun.expireSession(me);
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.notification_swipe_refresh_layout);
        NotificationRun.pull(swipe);
        AppRun.await("the error", () -> "Error !! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(swipe.isEnabled() && !swipe.isRefreshing());
    }

    @Test
    public void expiredSessionSignsInAgainAndLoads() {
        String me = "noor.session@example.com";
        NotificationRun.addUser("sid.fan@example.com", "Sid", "Fan");
        DashboardActivity dashboard = NotificationRun.signIn(me);
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);
        // The follow is added after the first load, so only the reload after signing in again can
        // show it.
        NotificationRun.follow("sid.fan@example.com", me);
        CognitoCachingCredentialsProvider provider = AppRun.expireSession(me);
        NotificationRun.pull(fragment.getView().findViewById(R.id.notification_swipe_refresh_layout));
        AppRun.await("the new follower", () -> NotificationRun.rows(fragment).contains("Sid Fan started following you."));
        // The provider's logins now hold the "google:" identity of this user under the Google key,
        // which shows the new sign-in went through Google.
        assertEquals("google:" + me, provider.getLogins().get("accounts.google.com"));
    }
}
