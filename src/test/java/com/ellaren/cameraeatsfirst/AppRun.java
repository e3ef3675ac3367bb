/*
 * Test helpers that drive the real app inside Robolectric. They launch the login screen with a
 * fixed device location, sign in through the Google button, build the dashboard and wait for its
 * feed. Almost every helper ends in await, which idles the main looper and polls a condition so
 * that screens, network replies and background threads get to finish. Others use reflection on app
 * and library internals to reset remembered tab state, swap network endpoints, expire a session or
 * fire a pull-to-refresh listener. newPost writes a seeded post straight into the backend store
 * that BackendServer gives.
 */
package com.ellaren.cameraeatsfirst;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.google.android.gms.auth.api.signin.internal.SignInStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as Android would under Robolectric, against the backend stand-in. */
public final class AppRun {

    private AppRun() {
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds from the call. The condition is checked before the deadline
        // assertion, so a condition that turns true at the last moment still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper before the condition is read, so callbacks
            // posted from background threads are delivered first. An always-true condition
            // therefore just means "run the pending main-thread work once".
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // Gives worker threads 20 ms to progress between polls. An interrupt is rethrown
                // unchecked, which ends the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Grants the location permissions and puts the device at the given place (GPS on). */
    public static void setDeviceLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions at the application level, so any permission check the
        // app makes afterwards finds them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow LocationManager, which then reports it as the GPS provider's
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    public static ActivityController<LoginActivity> launch() {
        // Clears the remembered tab and sets the location before the activity exists, so its first
        // create and resume already see both. setup() runs the lifecycle through resume.
        forgetLastTab();
        setDeviceLocation(47.6097, -122.3331);
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Taps the Google button, picks the account in the sign-in stand-in and returns the next screen's intent. */
    public static Intent signInWithGoogle(LoginActivity login, String email) {
        // Chooses the account the picker will return, before the button is tapped.
        SignInStore.setAccountToPick(email, false);
        login.findViewById(R.id.btnLoginGoogle).performClick();
        // The button starts the account picker for a result. Its intent is handed back as the
        // result data with RESULT_OK, as a completed pick would be.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, picker);
        // Drops one queued started intent, so that awaitStarted returns the screen started in
        // answer to the result.
        shadowOf(login).getNextStartedActivity();
        return awaitStarted(login, "the next screen");
    }

    /** Waits for the activity to start another activity and returns its intent. */
    public static Intent awaitStarted(Activity activity, String what) {
        // A one-element array lets the lambda store the intent it pops, because a local captured
        // by a lambda must be effectively final. Each poll pops one queued intent, so the first
        // intent started is returned, not the latest.
        Intent[] next = new Intent[1];
        await(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The intent as a device hands it to the started activity: through a Parcel, so its extras are
     * copies and not the starter's own objects (Robolectric hands over the very same objects).
     */
    public static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            // Writes the whole intent, extras included, then rewinds to position 0. Without the
            // rewind, the read would start at the end of what was written.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Adds a post of the Google account's user to the backend, now, with the first seed post's picture; gives its meal id. */
    public static String newPost(String email, String menuItemId, Integer rating, String review) {
        backend.Store store = backend.BackendServer.store();
        // All reads and writes of the store happen under its lock, so other code that locks the
        // same store sees either no meal or the complete one.
        synchronized (store) {
            backend.Store.Meal meal = new backend.Store.Meal();
            meal.meal_id = store.newId("meal");
            // The owner is the identity the store maps to the google:-prefixed email, the same
            // form expireSession puts in its login token.
            meal.user_id = backend.Store.identityFor("google:" + email);
            meal.menu_item_id = menuItemId;
            // menuItemId must name a menu item in the store, or this throws a
            // NullPointerException. The picture is borrowed from meal-1, which must exist too.
            meal.restaurant_id = store.menuItems.get(menuItemId).restaurant_id;
            meal.image_id = store.meals.get("meal-1").image_id;
            meal.image_url = store.imageUrl(meal.image_id);
            meal.timestamp = backend.Store.now();
            meal.last_updated = meal.timestamp;
            // A copy of the menu item's tag list, so later edits to this meal's tags leave the
            // menu item's list alone.
            meal.tags = new java.util.ArrayList<>(store.menuItems.get(menuItemId).tags);
            meal.rating = rating;
            // With a null rating the post has no review: review and review_id stay null and the
            // given text is dropped. With rating 4 and a text, the text is kept and a new review
            // id is drawn.
            meal.review = rating == null ? null : review;
            meal.review_id = rating == null ? null : store.newId("review");
            store.meals.put(meal.meal_id, meal);
            return meal.meal_id;
        }
    }

    /** Builds the dashboard from the sign-in's intent, as a fresh start would, and waits for rows in its main feed. */
    public static com.ellaren.cameraeatsfirst.dashboard.DashboardActivity dashboard(Intent next) {
        // Forgets the remembered tab first, so this dashboard attaches its tab as a fresh process
        // would.
        forgetLastTab();
        com.ellaren.cameraeatsfirst.dashboard.DashboardActivity dashboard =
                Robolectric.buildActivity(com.ellaren.cameraeatsfirst.dashboard.DashboardActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        // The list is looked up once, when setup returns; the wait only rechecks its adapter,
        // which must reach at least one row within the timeout.
        await("feed rows", () -> feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        return dashboard;
    }

    /** Scrolls a list to the position, lays it out and gives that row's view. */
    public static View row(android.support.v7.widget.RecyclerView list, int position) {
        // Idles first: a window layout pass run after this one would lay the list out again at the window's size.
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling before a forced measure and layout at 1080 by 1920 makes the list bind a
        // holder for the position. If none is bound, findViewHolderForAdapterPosition returns null
        // and the next line throws a NullPointerException.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Holds the Lambda endpoint from before going offline. It is non-null exactly while offline,
     * which makes a repeated call with the same argument do nothing and keeps the saved endpoint
     * from being overwritten by the closed port.
     */
    private static String onlineLambda;

    /**
     * Takes the device off the network (true) or back on (false): Lambda calls, Places and
     * directions then go to a closed port and fail with "Unable to execute HTTP request".
     * Call setOffline(false) in a finally block.
     */
    public static void setOffline(boolean offline) {
        try {
            // Reaches the region's endpoint map through a reflective call; putting into that map
            // is what redirects Lambda calls.
            java.lang.reflect.Method endpoints = com.amazonaws.regions.Region.class.getDeclaredMethod("getServiceEndpoints");
            endpoints.setAccessible(true);
            @SuppressWarnings("unchecked")
            java.util.Map<String, String> map = (java.util.Map<String, String>)
                    endpoints.invoke(com.amazonaws.regions.RegionUtils.getRegion("us-east-1"));
            if (offline && onlineLambda == null) {
                int port;
                // Binds a free port and closes it at once, so the port number is known and nothing
                // listens on it; connections there are refused.
                try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                onlineLambda = map.get("lambda");
                map.put("lambda", "localhost:" + port);
                // Saves the current backend URL in backend.online.url before overwriting it, so
                // going online again can restore it.
                System.setProperty("backend.online.url", System.getProperty("backend.url"));
                System.setProperty("backend.url", "https://localhost:" + port);
                System.setProperty("directions.url", "https://localhost:" + port + "/maps/api/directions/json");
            } else if (!offline && onlineLambda != null) {
                map.put("lambda", onlineLambda);
                onlineLambda = null;
                System.setProperty("backend.url", System.getProperty("backend.online.url"));
                // The directions URL is rebuilt from the restored backend URL plus the fixed
                // directions path, not taken from a saved copy.
                System.setProperty("directions.url", System.getProperty("backend.url") + "/maps/api/directions/json");
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the tab the dashboard remembers in statics, as a new app process would; a dashboard
     * that a previous test left open (never destroyed) keeps it, and the next one would not attach
     * that tab again.
     */
    public static void forgetLastTab() {
        try {
            // Both fields are static ints, hence the null target in setInt; -1 stands for "no tab
            // remembered".
            for (String name : new String[]{"selectedItemId", "lastSelectedItemId"}) {
                java.lang.reflect.Field field = com.ellaren.cameraeatsfirst.dashboard.DashboardActivity.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setInt(null, -1);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the signed-in Google session expire: the app's Cognito login then holds the account's
     * token marked expired, so its next call fails with "Invalid login token. Token is expired."
     * until the app signs in again (SocialLoginManager). Gives the app's credentials provider.
     */
    public static com.amazonaws.auth.CognitoCachingCredentialsProvider expireSession(String email) {
        try {
            // The app's component holds a javax.inject.Provider in its credentialsProvider field;
            // calling get() on it yields the credentials provider the helper hands back.
            Object component = ((App) RuntimeEnvironment.getApplication()).getAppComponent();
            java.lang.reflect.Field field = component.getClass().getDeclaredField("credentialsProvider");
            field.setAccessible(true);
            com.amazonaws.auth.CognitoCachingCredentialsProvider provider = (com.amazonaws.auth.CognitoCachingCredentialsProvider)
                    ((javax.inject.Provider<?>) field.get(component)).get();
            java.util.Map<String, String> logins = new java.util.HashMap<>();
            // One login entry: the Google key with a token for the email ending in :expired.
            // setLogins replaces the provider's logins with this map.
            logins.put("accounts.google.com", "google:" + email + ":expired");
            provider.setLogins(logins);
            return provider;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls the list down as a user would: the layout shows its spinner and calls the listener the app gave it. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout swipe) {
        try {
            // The listener the app registered sits in SwipeRefreshLayout's mListener field. If the
            // app never set one, field.get gives null and onRefresh throws a NullPointerException.
            java.lang.reflect.Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            // The spinner is turned on before the listener runs, in the same order as a real pull,
            // so code that checks isRefreshing() during onRefresh finds it true.
            swipe.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lays the activity's window out at phone size and saves what it shows as a PNG. */
    public static File saveScreen(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // Laying the window out at a fixed 1080 by 1920 gives the picture the same size whatever
        // the default window size is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under target, relative to the working directory. If that directory does
        // not exist, opening the stream fails and the IOException is rethrown unchecked.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
