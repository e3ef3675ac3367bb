/*
 * Helpers that the profile tests use to drive the app and to seed the backend store directly.
 * signIn must run before backToDashboard, and close runs after every test. signIn builds the
 * dashboard and keeps its controller in a static field, which close later tears down. The open*
 * helpers click through the UI, take the intent the app started from AppRun.awaitStarted, and
 * build the next activity from it by hand. The add* helpers and the user and meal readers write to
 * or read the shared Store. They hold the store's own monitor while they do so, the same lock the
 * tests take when they touch the store themselves.
 */
package com.ellaren.cameraeatsfirst.profile;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.FollowUnfollowListFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyPostsFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileSettingActivity;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

/** Steps the profile tests share: a signed-in user of their own, posts and follows made in the backend. */
final class ProfileRun {

    /** Today (UTC) as the tests began, so that the times they make and read agree across midnight. */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);

    /**
     * The controller of the dashboard the current test signed into. signIn sets it and close
     * clears it. It holds only one dashboard, so a second signIn in the same test replaces it and
     * close tears down only the later one.
     */
    private static ActivityController<DashboardActivity> dashboard;

    /**
     * Has only static helpers and is never instantiated.
     */
    private ProfileRun() {
    }

    /** Signs the (new or known) Google account in from the app's start and shows the dashboard. */
    static DashboardActivity signIn(String email) {
        // AppRun.launch starts the app, and signInWithGoogle returns the intent the dashboard is
        // built from. setup() runs the create, start and resume steps, so the dashboard is showing
        // when this returns.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, AppRun.signInWithGoogle(AppRun.launch().get(), email)).setup();
        return dashboard.get();
    }

    /**
     * Closes the test's dashboard: its feed stops polling and the tab it keeps in a static is
     * cleared, so nothing of it runs on into the next test.
     */
    static void close() {
        // The null check lets close run after a test that never signed in, and lets it run twice
        // without harm.
        if (dashboard != null) {
            // These steps run in the lifecycle's own order. The teardown named in the comment
            // above happens in these steps.
            dashboard.pause().stop().destroy();
            // Clearing the field makes a later close a no-op and keeps a stale controller out of
            // the next test.
            dashboard = null;
            // The condition is already true, so this call is made for whatever AppRun.await does
            // before it checks, not to wait on any state.
            AppRun.await("the dashboard closed", () -> true);
        }
    }

    /** The user comes back to the dashboard from a screen it opened. */
    static void backToDashboard() {
        // Running pause and then resume replays what happens when another screen finishes and the
        // dashboard returns to the front. It needs signIn to have set the field first, or it
        // throws a NullPointerException.
        dashboard.pause().resume();
        AppRun.await("the dashboard", () -> true);
    }

    /** Me → the settings gear: the settings screen, from the intent the app started. */
    static ProfileSettingActivity openSettings(DashboardActivity dashboard, MyProfileFragment profile) {
        // getView() is not null here when the fragment came from openMe, which waits for the view.
        profile.getView().findViewById(R.id.my_profile_settings).performClick();
        Intent settings = AppRun.awaitStarted(dashboard, "Settings");
        // Robolectric only records the intents an activity starts, so the next screen is built
        // from the recorded intent. This activity is not tracked by close.
        return Robolectric.buildActivity(ProfileSettingActivity.class, settings).setup().get();
    }

    /** Me → settings → Edit profile. */
    static EditProfileActivity openEditProfile(DashboardActivity dashboard, MyProfileFragment profile) {
        ProfileSettingActivity settings = openSettings(dashboard, profile);
        // The settings screen is opened through openSettings first, so the whole Me → settings
        // path is exercised before Edit profile.
        settings.findViewById(R.id.profile_setting_edit_profile).performClick();
        Intent edit = AppRun.awaitStarted(settings, "Edit profile");
        return Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
    }

    /** Links a social account to the user in the backend. */
    static void addSocial(String email, String network, String userName, boolean isPrivate) {
        Store s = BackendServer.store();
        // Every helper here locks the same Store instance, so seeding stays ordered with any other
        // code that takes that lock.
        synchronized (s) {
            Store.Social social = new Store.Social();
            social.user_name = userName;
            social.is_private = isPrivate;
            // The user must already be in the store, through addUser or a sign-in, or get returns
            // nothing and the call throws. A second account on the same network replaces the
            // first.
            s.users.get(userId(email)).social.put(network, social);
        }
    }

    /**
     * Returns the store's user object after the lock is released. A caller that changes it takes
     * the store lock itself, as ProfileTest does for the bio.
     */
    static Store.User user(String email) {
        Store s = BackendServer.store();
        synchronized (s) {
            return s.users.get(userId(email));
        }
    }

    /**
     * Taps the Me tab and returns the profile fragment it shows. The Feed tab is tapped first: the
     * dashboard keeps its last tab in a static, which a dashboard of an earlier test may have left
     * on Me.
     */
    static MyProfileFragment openMe(DashboardActivity dashboard) {
        BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_feeds);
        navigation.setSelectedItemId(R.id.navigation_me);
        // A one-element array lets the lambda hand the found fragment out, since a lambda cannot
        // assign a local variable.
        Fragment[] me = new Fragment[1];
        // Waits for two things: a fragment with that tag exists, and its view has been created.
        // Callers then use getView() freely.
        AppRun.await("the Me tab", () -> (me[0] = dashboard.getSupportFragmentManager().findFragmentByTag("profile_fragment")) != null
                && me[0].getView() != null);
        return (MyProfileFragment) me[0];
    }

    /** The index-th tab fragment of the type: My posts (0), Followers (0) or Following (1). */
    static Fragment tab(MyProfileFragment profile, Class<? extends Fragment> type, int index) {
        // Only fragments of the given type are counted, in the child manager's order. The index is
        // therefore a position among that type alone. Followers and Following share a type, so
        // they are 0 and 1, while My posts is 0 of its own type.
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                tabs.add(f);
            }
        }
        // Throws IndexOutOfBoundsException if fewer fragments of that type have been added so far.
        return tabs.get(index);
    }

    /** The My posts list of the profile. */
    static RecyclerView posts(MyProfileFragment profile) {
        return tab(profile, MyPostsFragment.class, 0).getView().findViewById(R.id.my_posts_recyclerview);
    }

    static String text(View view, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The people list of the profile's Followers (0) or Following (1) tab. */
    static RecyclerView list(MyProfileFragment profile, int index) {
        return tab(profile, FollowUnfollowListFragment.class, index).getView().findViewById(R.id.follow_list_recyclerview);
    }

    static String userId(String email) {
        // The id depends only on the email, so addUser, addFollow and the store lookups all find
        // the same user for one address.
        return Store.identityFor("google:" + email);
    }

    /** Epoch seconds of daysAgo days before today (UTC) at the given time. */
    static long at(int daysAgo, int hour, int minute) {
        // If the midnight UTC that starts TODAY is T epoch seconds, then at(1, 12, 0) = T − 86400
        // + 43200 = T − 43200. daysAgo 0 stays on TODAY.
        return TODAY.minusDays(daysAgo).atTime(hour, minute).toEpochSecond(ZoneOffset.UTC);
    }

    /** Adds a post of the user's to the backend, made at the time given, of a seeded dish; rating null = unrated. */
    static String addPost(String email, String menuItemId, long timestamp, Integer rating, String review) {
        // AppRun.newPost creates the meal and returns its id, and the time is rewritten
        // afterwards. The rating and review pass through unchanged.
        String mealId = AppRun.newPost(email, menuItemId, rating, review);
        Store s = BackendServer.store();
        synchronized (s) {
            // Both times are set, so the post reads as made and last changed at the given moment.
            s.meals.get(mealId).timestamp = timestamp;
            s.meals.get(mealId).last_updated = timestamp;
        }
        return mealId;
    }

    /** Registers a Google user in the backend, as a first sign-in would. */
    static void addUser(String email, String firstName, String lastName) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.User u = new Store.User();
            u.user_id = userId(email);
            u.provider = "google";
            u.account = email;
            u.email = email;
            u.first_name = firstName;
            u.last_name = lastName;
            // Every user added here gets the same avatar image from the store.
            u.image_url = s.imageUrl("avatar-ann");
            u.registered = true;
            // A user with the same id is replaced, not added a second time.
            s.users.put(u.user_id, u);
        }
    }

    /** Makes follower follow followee in the backend. */
    static void addFollow(String followerEmail, String followeeEmail) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.Follow f = new Store.Follow();
            // Each follow gets a fresh id from the store. Nothing here checks for an existing
            // follow between the same two users, so calling this twice adds two entries.
            f.follow_id = s.newId("follow");
            f.follower = userId(followerEmail);
            f.followee = userId(followeeEmail);
            f.timestamp = Store.now();
            s.follows.add(f);
        }
    }

    static Store.Meal meal(String mealId) {
        Store s = BackendServer.store();
        synchronized (s) {
            return s.meals.get(mealId);
        }
    }
}
