/*
 * Tests push handling against the in-process backend: registering the FCM token after sign-in, a
 * pushed unread count updating the badge, a tapped rejected-post notification that leads through
 * login to the post, signing in again after a session expires, and a token upload that fails and
 * is retried on a later refresh. Robolectric records started services instead of running them. So
 * each test builds MyFirebaseInstanceIDService or MyFirebaseMessagingService with the intent the
 * platform would deliver. freshProcess resets the static token flags for tests that depend on
 * them.
 */
package com.ellaren.cameraeatsfirst.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.PostRejectedActivity;
import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseInstanceIDService;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.Store;

/** S8 and S9: a "token" error and its retry, the FCM token, unread pushes and a tapped notification. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /** The push state of a process just started: FCM has issued the install's token and nobody is signed in. */
    static void freshProcess() {
        // Both static flags go back to false, as at process start.
        MyFirebaseInstanceIDService.setLoggedIn(false);
        MyFirebaseInstanceIDService.setTokenSent(false);
        // Getting the token issues one if needed; any instance-id event this starts is delivered
        // by hand below.
        FirebaseInstanceId.getInstance().getToken();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Drains every started service; only instance-id events are run, the rest are dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FirebaseInstanceId.ACTION_INSTANCE_ID_EVENT.equals(started.getAction())) {
                // startCommand with flags 0 and start id 1 runs the refresh once.
                Robolectric.buildService(MyFirebaseInstanceIDService.class, started).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void theFcmTokenIsRegisteredAndAnUnreadPushUpdatesTheBadge() {
        String email = "pia.push@example.com";
        String id = DashboardShellTest.knownUser(email, "Pia", 1);
        freshProcess();
        DashboardActivity dashboard = DashboardShellTest.signIn(email).get();
        // The same token the service uploaded, which the store should now hold.
        String token = FirebaseInstanceId.getInstance().getToken();
        AppRun.await("the registered token", () -> token.equals(DashboardShellTest.user(id).device_token)
                && DashboardShellTest.user(id).allow_push);
        AppRun.await("the badge", () -> DashboardShellTest.badgeNumber(dashboard) == 1);

        // Built the way FCM delivers a data message: the unread count arrives as the string "5",
        // along with a notification body and a sender.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("unread_notification_count", "5")
                .putExtra("gcm.notification.body", "Ann yummed your dish")
                .putExtra("from", "1234567890");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The badge follows the pushed count, going from 1 to 5.
        AppRun.await("the badge after the push", () -> DashboardShellTest.badgeNumber(dashboard) == 5);
        AppRun.saveScreen(dashboard, "start-push-badge");
    }

    @Test
    public void aTappedRejectedPostNotificationOpensThePostAfterSignIn() {
        String email = "rob.rejected@example.com";
        String id = DashboardShellTest.knownUser(email, "Rob", 3);
        Store store = BackendServer.store();
        String dish;
        String restaurant;
        String imageUrl;
        synchronized (store) {
            // The store's first menu item gives the dish and restaurant names the post screen must
            // show.
            Store.MenuItem item = store.menuItems.values().iterator().next();
            dish = item.name;
            restaurant = store.restaurants.get(item.restaurant_id).name;
            String mealId = AppRun.newPost(email, item.menu_item_id, 2, "Blurry plate");
            // The new post is marked rejected in the store.
            store.meals.get(mealId).rejected = true;
            imageUrl = store.meals.get(mealId).image_url;
        }
        LoginActivity first = AppRun.launch().get();
        // Signs in on a first login screen and ignores the result, so the later screen opened by
        // the tap finds the user signed in.
        AppRun.signInWithGoogle(first, email);

        // The extras a tapped notification brings; the detail fields are JSON strings.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("image_url", imageUrl)
                .putExtra("menu_item_details", "{\"menu_item_name\":\"" + dish + "\"}")
                .putExtra("review_details", "{\"review\":\"Blurry plate\",\"rating\":2}")
                .putExtra("restaurant_details", "{\"restaurant_name\":\"" + restaurant + "\"}")
                .putExtra("from", "1234567890");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        // The login screen forwards to the dashboard, and the dashboard then opens the rejected
        // post.
        Intent next = AppRun.awaitStarted(login, "the dashboard");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        Intent open = AppRun.awaitStarted(dashboard, "the rejected post");
        assertEquals(PostRejectedActivity.class.getName(), open.getComponent().getClassName());
        // Opening the post through the dashboard also resets the user's unread count.
        AppRun.await("the unread count reset", () -> DashboardShellTest.user(id).unread == 0);

        PostRejectedActivity post = Robolectric.buildActivity(PostRejectedActivity.class, open).setup().get();
        TextView title = post.findViewById(R.id.activity_rejected_toolbar_header_view).findViewById(R.id.header_view_title);
        TextView subtitle = post.findViewById(R.id.activity_rejected_toolbar_header_view).findViewById(R.id.header_view_sub_title);
        assertEquals(dish, title.getText().toString());
        assertEquals(restaurant, subtitle.getText().toString());
        assertEquals("Blurry plate", ((TextView) post.findViewById(R.id.activity_rejected_textview_review)).getText().toString());
        // The rating of 2 from the post shows on the bar.
        assertEquals(2f, ((SimpleRatingBar) post.findViewById(R.id.activity_rejected_rating_bar)).getRating(), 0f);
        AppRun.saveScreen(post, "start-rejected-post");
    }

    @Test
    public void aTokenErrorSignsInAgainAndTheCallIsRetried() {
        String email = "tom.token@example.com";
        String id = DashboardShellTest.knownUser(email, "Tom", 2);
        ActivityController<DashboardActivity> controller = DashboardShellTest.signIn(email);
        DashboardActivity dashboard = controller.get();
        AppRun.await("the badge", () -> DashboardShellTest.badgeNumber(dashboard) == 2);

        // Expires the session, so the next backend call gets a token error.
        CognitoCachingCredentialsProvider provider = AppRun.expireSession(email);

        dashboard.findViewById(R.id.navigation_feeds).performClick();
        dashboard.findViewById(R.id.navigation_notifications).performClick();
        // The reset still reaches the store, which means the failed call was retried after signing
        // in again.
        AppRun.await("the unread count reset", () -> DashboardShellTest.user(id).unread == 0);
        // The provider's logins hold the Google login again after the re-sign-in.
        assertEquals("google:" + email, provider.getLogins().get("accounts.google.com"));
        assertTrue(DashboardShellTest.badgeNumber(dashboard) == 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewTokenWhoseUploadFailedIsUploadedOnTheNextRefresh() {
        String email = "fay.fcm@example.com";
        String id = DashboardShellTest.knownUser(email, "Fay", 0);
        freshProcess();
        // The dashboard's upload at sign-in fails; the next refresh sends the token
        BackendServer.failNext("CF-registerDeviceTokenToSNS", "Internal server error");
        DashboardShellTest.signIn(email);
        String first = FirebaseInstanceId.getInstance().getToken();
        // The failed upload leaves tokenSent false, which the refresh below relies on.
        AppRun.await("the dashboard's failed upload", () -> !MyFirebaseInstanceIDService.getTokenSent());
        Intent refresh = new Intent(FirebaseInstanceId.ACTION_INSTANCE_ID_EVENT);
        // The refresh runs with start id 3; this time the upload succeeds.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 3);
        AppRun.await("the registered token", () -> first.equals(DashboardShellTest.user(id).device_token));

        // FCM rotates the token; the upload of the new one fails, and the next refresh sends it
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        BackendServer.failNext("CF-registerDeviceTokenToSNS", "Internal server error");
        String second = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        AppRun.await("the failed upload", () -> !MyFirebaseInstanceIDService.getTokenSent());
        // The failed upload leaves the first token in the store.
        assertEquals(first, DashboardShellTest.user(id).device_token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 2);
        // A further refresh uploads the new token.
        AppRun.await("the new token registered", () -> second.equals(DashboardShellTest.user(id).device_token));
    }
}
