/*
 * Tests what the dashboard does after sign-in, using the in-process backend store: the start-up
 * loads and the update offer, the insider campaign dialog, the bottom tabs with the notification
 * badge, location fixes and the location settings, the permission-denied dialog, and log out.
 * signIn, knownUser, awaitDialog, badgeNumber and user are static helpers that PushTest also uses.
 * Tests that change shared statics restore them in finally blocks, so later tests start from the
 * same values. These statics are the AppConstants coordinates, the store's latest version and the
 * RxJava error handler.
 */
package com.ellaren.cameraeatsfirst.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.DashboardPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.WebViewActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileSettingActivity;
import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.facebook.AccessToken;
import com.karumi.dexter.DexterActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

/** S6, S7, S10, S11, S12: what loads after sign-in, the campaign dialog, the tabs, location and log out. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardShellTest {

    /**
     * Unlike SearchRun.signIn, this leaves the remembered tab alone and returns the controller, so
     * the test can drive the lifecycle itself.
     */
    static ActivityController<DashboardActivity> signIn(String email) {
        LoginActivity login = AppRun.launch().get();
        Intent next = AppRun.signInWithGoogle(login, email);
        return Robolectric.buildActivity(DashboardActivity.class, next).setup();
    }

    /** A registered Google user that the backend holds already, with that many unread notifications. */
    static String knownUser(String email, String first, int unread) {
        Store store = BackendServer.store();
        synchronized (store) {
            Store.User user = new Store.User();
            user.user_id = Store.identityFor("google:" + email);
            user.provider = "google";
            user.account = email;
            user.email = email;
            user.first_name = first;
            user.last_name = "Known";
            user.registered = true;
            user.insider_accepted = true;
            user.unread = unread;
            store.users.put(user.user_id, user);
            return user.user_id;
        }
    }

    static MaterialDialog awaitDialog(String title) {
        // One-element array so the polling lambda can hand the dialog it found back out.
        MaterialDialog[] found = new MaterialDialog[1];
        AppRun.await("the dialog " + title, () -> {
            // Scans every dialog shown so far and takes the first MaterialDialog that is still
            // showing and whose title matches exactly.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof MaterialDialog && dialog.isShowing()
                        && ((MaterialDialog) dialog).getTitleView().getText().toString().equals(title)) {
                    found[0] = (MaterialDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static int badgeNumber(DashboardActivity dashboard) {
        BottomNavigationViewEx navigation = dashboard.findViewById(R.id.navigation);
        // The badge is looked for on the item at index 3; when present it is that item's last
        // child view.
        android.view.ViewGroup item = navigation.getBottomNavigationItemView(3);
        View badge = item.getChildAt(item.getChildCount() - 1);
        // No badge view, or a hidden one, reads as 0, the same as a cleared badge.
        if (!(badge instanceof q.rorbin.badgeview.QBadgeView) || badge.getVisibility() != View.VISIBLE) {
            return 0;
        }
        try {
            // QBadgeView keeps its number in a private field, so it is read by reflection; a
            // missing field becomes a RuntimeException.
            Field number = q.rorbin.badgeview.QBadgeView.class.getDeclaredField("badgeNumber");
            number.setAccessible(true);
            return number.getInt(badge);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Store.User user(String id) {
        Store store = BackendServer.store();
        synchronized (store) {
            // Returns the stored record itself under the store's lock, so waits that call this
            // again see the backend's later writes.
            return store.users.get(id);
        }
    }

    @Test
    public void afterSignInReportedMealsAndTagsLoadAndANewerVersionOffersAnUpdate() {
        String email = "vera.version@example.com";
        // The id the sign-in below will give this user, so the report can be keyed by it.
        String id = Store.identityFor("google:" + email);
        Store store = BackendServer.store();
        // A post by another user on the store's first menu item; this user reports it below.
        String reported = AppRun.newPost("ben.ortiz@example.com", store.menuItems.keySet().iterator().next(), 4, "Fine");
        String oldVersion;
        int tagCount;
        synchronized (store) {
            // A report entry keyed by the user's id, so this meal should show up in the user's
            // reported meal ids.
            store.meals.get(reported).reports.put(id, Store.now());
            tagCount = store.tags.size();
            oldVersion = store.latestVersion;
            // Sets the store's latest version to 1.1 for this test only; the finally block puts
            // the old value back.
            store.latestVersion = "1.1";
        }
        // Clearing the cached tags makes the wait below see tags loaded by this sign-in, not ones
        // left by another test.
        AppConstants.tags = null;
        try {
            DashboardActivity dashboard = signIn(email).get();
            MaterialDialog update = awaitDialog("Update Available");
            AppRun.await("the reported meals", () -> AppConstants.reportedMealIds.contains(reported));
            AppRun.await("the tags", () -> AppConstants.tags != null);
            assertEquals(tagCount, AppConstants.tags.size());
            // Only the ends are compared: the first tag must sort no later than the last.
            assertTrue(AppConstants.tags.get(0).compareTo(AppConstants.tags.get(tagCount - 1)) <= 0);
            assertEquals("Remind Me Later", update.getActionButton(DialogAction.NEGATIVE).getText().toString());
            // The positive button starts an activity whose data is the app's store listing.
            update.getActionButton(DialogAction.POSITIVE).performClick();
            Intent market = shadowOf(dashboard).getNextStartedActivity();
            assertEquals("market://details?id=com.ellaren.cameraeatsfirst", market.getDataString());
        } finally {
            synchronized (store) {
                store.latestVersion = oldVersion;
            }
        }
    }

    @Test
    public void campaignAcceptIsSavedAndOpensTheWebView() {
        String email = "ines.insider@example.com";
        DashboardActivity dashboard = signIn(email).get();
        MaterialDialog campaign = awaitDialog("Become an Insider");
        assertEquals("Not now", campaign.getActionButton(DialogAction.NEGATIVE).getText().toString());
        campaign.getActionButton(DialogAction.POSITIVE).performClick();
        Intent web = AppRun.awaitStarted(dashboard, "the web view");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/insider/", web.getStringExtra("url"));
        String id = Store.identityFor("google:" + email);
        // The answer reaches the store asynchronously, so the test waits for it to be saved as
        // TRUE.
        AppRun.await("the saved answer", () -> Boolean.TRUE.equals(user(id).insider_accepted));
        // Accepting also closes the dialog: no MaterialDialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MaterialDialog && d.isShowing()));
    }

    @Test
    public void campaignDeclineIsSaved() {
        String email = "dan.decline@example.com";
        DashboardActivity dashboard = signIn(email).get();
        awaitDialog("Become an Insider").getActionButton(DialogAction.NEGATIVE).performClick();
        String id = Store.identityFor("google:" + email);
        AppRun.await("the saved answer", () -> Boolean.FALSE.equals(user(id).insider_accepted));
        // Declining starts no activity.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndTheNotificationsTabClearsTheBadge() {
        List<Throwable> crashes = new ArrayList<>();
        // RxJava errors that reach the global handler are collected instead, so the end of the
        // test can assert that none happened; the handler is reset in finally.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            String email = "tess.tabs@example.com";
            String id = knownUser(email, "Tess", 4);
            // -1 marks the profile as not loaded yet; the wait below expects 0 once it has come
            // in.
            UserProfile.setFollowerCount(-1);
            LoginActivity login = AppRun.launch().get();
            Intent next = AppRun.signInWithGoogle(login, email);
            ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next)
                    .create().start().postCreate(null).resume();
            DashboardActivity dashboard = controller.get();
            // The user taps Feed, then Me before the profile has come in.
            dashboard.findViewById(R.id.navigation_feeds).performClick();
            dashboard.findViewById(R.id.navigation_me).performClick();
            // Only now is the window made visible, after the tab taps.
            controller.visible();
            assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("profile_fragment"));
            // knownUser gave this user 4 unread notifications.
            AppRun.await("the badge", () -> badgeNumber(dashboard) == 4);
            AppRun.await("the profile counts", () -> UserProfile.getFollowerCount() == 0 && "Tess".equals(UserProfile.getFirstName()));

            dashboard.findViewById(R.id.navigation_search).performClick();
            assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("search_fragment"));

            dashboard.findViewById(R.id.navigation_camera).performClick();
            // The camera tab does not swap a fragment; it starts the camera activity for a result.
            Intent camera = shadowOf(dashboard).getNextStartedActivityForResult().intent;
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

            dashboard.findViewById(R.id.navigation_notifications).performClick();
            assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("notification_fragment"));
            TextView header = dashboard.findViewById(R.id.header);
            assertTrue(header.isShown());
            assertEquals("Notifications", header.getText().toString());
            // Opening the tab clears the badge at once, while the store's unread count is reset
            // asynchronously and so is awaited.
            assertEquals(0, badgeNumber(dashboard));
            AppRun.await("the unread count reset", () -> user(id).unread == 0);
            AppRun.saveScreen(dashboard, "start-notifications-tab");

            dashboard.findViewById(R.id.navigation_feeds).performClick();
            // Going back to Feed hides the header again.
            assertTrue(!header.isShown());
            assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag("feed_fragment").isVisible());
            assertTrue("no crash: " + crashes, crashes.isEmpty());
            controller.pause().stop().destroy();
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void aLaterLocationFixReachesTheAppAndGpsOffOpensTheLocationSettings() {
        double latitude = AppConstants.latitude;
        double longitude = AppConstants.longitude;
        // The coordinates are zeroed so that any non-zero reading later must come from the new
        // fix; the old values come back in finally.
        AppConstants.latitude = 0.0;
        AppConstants.longitude = 0.0;
        try {
            LoginActivity login = AppRun.launch().get();
            Intent next = AppRun.signInWithGoogle(login, "lou.location@example.com");
            LocationManager locationManager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
            // Clears the last known location of every provider, so no cached fix can fill in the
            // coordinates before the request.
            for (String provider : locationManager.getAllProviders()) {
                shadowOf(locationManager).setLastKnownLocation(provider, null);
            }
            ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
            DashboardActivity dashboard = controller.get();
            assertTrue(dashboard.findViewById(R.id.activity_dashboard).isShown());
            // The fix is only sent after the app has registered a location listener; until then
            // the latitude must still be 0.
            AppRun.await("the location request", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
            assertEquals(0.0, AppConstants.latitude, 0.0);
            AppRun.setDeviceLocation(47.6205, -122.3493);
            AppRun.await("the device location", () -> AppConstants.latitude == 47.6205 && AppConstants.longitude == -122.3493);

            Application app = RuntimeEnvironment.getApplication();
            // Turns GPS off on the application's location manager, the one the resume check sees.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            // Drains all activities started so far, so the next read gives only what the resume
            // below starts.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            // Pause then resume runs the resume-time GPS check again.
            controller.pause().resume();
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
            controller.pause().stop().destroy();
        } finally {
            AppConstants.latitude = latitude;
            AppConstants.longitude = longitude;
        }
    }

    @Test
    public void aLocationFixBeforeTheScreenIsSetReachesTheApp() {
        double latitude = AppConstants.latitude;
        double longitude = AppConstants.longitude;
        try {
            AppRun.setDeviceLocation(47.6301, -122.3105);
            // A presenter made with only the application context, without a dashboard; the fix
            // already exists when the check runs.
            new DashboardPresenter(RuntimeEnvironment.getApplication()).checkLocationPermissions();
            AppRun.await("the device location", () -> AppConstants.latitude == 47.6301 && AppConstants.longitude == -122.3105);
        } finally {
            AppConstants.latitude = latitude;
            AppConstants.longitude = longitude;
        }
    }

    @Test
    public void locationDeniedForGoodShowsTheSettingsDialog() throws Exception {
        // A fresh process: no permission request of an earlier run is pending in Dexter.
        Field instance = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops any earlier Dexter instance and its pending
        // request.
        instance.set(null, null);
        LoginActivity login = AppRun.launch().get();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are denied, so the dashboard's check goes through Dexter's
        // request screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = AppRun.signInWithGoogle(login, "dora.denied@example.com");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        DashboardActivity dashboard = controller.get();
        // Robolectric only records the start of Dexter's activity, so the test builds that
        // activity from the recorded intent.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<DexterActivity> prompt = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        String[] permissions = shadowOf(prompt.get()).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[permissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied, with the same request code, as the
        // system would answer.
        prompt.get().onRequestPermissionsResult(shadowOf(prompt.get()).getLastRequestedPermission().requestCode, permissions, denied);
        prompt.pause().stop().destroy();

        AppRun.await("the settings dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Need Permissions", title.getText().toString());
        // The dashboard content is not shown while the dialog is up.
        assertTrue(!dashboard.findViewById(R.id.activity_dashboard).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] settings = new Intent[1];
        AppRun.await("the app settings", () -> {
            ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
            // Each poll takes the next activity started for a result; any with another request
            // code is dropped.
            settings[0] = started != null && started.requestCode == 1011 ? started.intent : null;
            return settings[0] != null;
        });
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings[0].getAction());
        // The settings intent points at this app's package.
        assertEquals("package:com.ellaren.cameraeatsfirst", settings[0].getDataString());
        controller.pause().stop().destroy();
    }

    @Test
    public void logOutSignsOutTurnsPushOffAndGoesBackToTheStart() {
        String email = "leo.logout@example.com";
        String id = Store.identityFor("google:" + email);
        // Resets the push state, so a token exists to register and the user's allow_push turns on
        // after sign-in.
        PushTest.freshProcess();
        ActivityController<DashboardActivity> controller = signIn(email);
        DashboardActivity dashboard = controller.get();
        // allow_push becoming true means the device token has been registered.
        AppRun.await("the device token", () -> user(id).allow_push);
        // Feed then Me opens the profile, where the settings button is.
        dashboard.findViewById(R.id.navigation_feeds).performClick();
        dashboard.findViewById(R.id.navigation_me).performClick();
        dashboard.findViewById(R.id.my_profile_settings).performClick();
        Intent settingsIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // The settings screen is built from the recorded intent, because Robolectric does not
        // start it.
        ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.profile_setting_logout).performClick();
        Intent start = AppRun.awaitStarted(settings, "the start screen");
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        // CLEAR_TASK removes the existing task's activities, so going back cannot return to the
        // dashboard.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        Store.User user = user(id);
        // Log out clears the device token and push in the store, and signs out of Google, Facebook
        // and the cached identity.
        assertNull(user.device_token);
        assertTrue(!user.allow_push);
        assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(dashboard.credentialsProvider.getCachedIdentityId());

        // A login screen built from the start intent shows its sign-in buttons and forwards
        // nowhere on its own.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        AppRun.await("the sign-in buttons", () -> again.findViewById(R.id.btnLoginGoogle).isShown());
        assertNull(shadowOf(again).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
