/*
 * Shared steps for the notification tests. They drive the app from login to the dashboard, open
 * the Notifications tab, pull to refresh and read rows off the laid-out list. A set of writers
 * puts meals, yums, comments, users, follows and moderation results straight into the backend
 * Store, each together with the notification the app later fetches. The only state held is the
 * controller of the current dashboard, set by signIn and cleared by close, so every test class
 * calls close after each test. Every store access holds the store's lock.
 */
package com.ellaren.cameraeatsfirst.notification;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;
import com.ellaren.cameraeatsfirst.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** Steps the notification tests share: a signed-in user of their own and what others did to their posts. */
final class NotificationRun {

    /**
     * Holds only static steps and is never instantiated.
     */
    private NotificationRun() {
    }

    /**
     * Null before any signIn and after close; otherwise it is the controller for the latest
     * signIn.
     */
    private static ActivityController<DashboardActivity> dashboard;

    /**
     * Clears the remembered tab first so the dashboard opens on its default tab, not where an
     * earlier test left it. The intent returned by the Google sign-in is what builds the
     * dashboard, and setup takes it through create, start and resume.
     */
    static DashboardActivity signIn(String email) {
        AppRun.forgetLastTab();
        LoginActivity login = AppRun.launch().get();
        Intent next = AppRun.signInWithGoogle(login, email);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        return dashboard.get();
    }

    /** Leaves the dashboard as closing the app would: it keeps the last tab in statics until it is destroyed. */
    static void close() {
        // The null check makes close a no-op when no sign-in happened or close already ran.
        if (dashboard != null) {
            dashboard.pause().stop().destroy();
            dashboard = null;
        }
    }

    /** Taps the Notifications tab and waits until the list has loaded. */
    static NotificationFragment openNotifications(DashboardActivity dashboard) {
        // Setting the selected item id fires the same selection listener as tapping the tab.
        BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_notifications);
        // The lambda can capture only effectively final locals, so a one-element array carries the
        // found fragment back out of it.
        Fragment[] tab = new Fragment[1];
        // The conditions are checked in order: the fragment is added under its tag, its view
        // exists, and the progress bar is GONE. A hidden bar marks a finished load whether it
        // succeeded or failed, which the offline and failure tests rely on.
        AppRun.await("the Notifications tab", () -> (tab[0] = dashboard.getSupportFragmentManager().findFragmentByTag("notification_fragment")) != null
                && tab[0].getView() != null && tab[0].getView().findViewById(R.id.notification_progressbar).getVisibility() == View.GONE);
        return (NotificationFragment) tab[0];
    }

    /** Pulls the list down: the layout shows its spinner and calls the listener the screen registered. */
    static void pull(SwipeRefreshLayout swipe) {
        try {
            // Reads the private mListener field because the layout offers no public way to fire a
            // refresh. A missing field surfaces as a RuntimeException.
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            // The spinner is set first, as a real pull shows it before the listener runs, so tests
            // can check that the screen turns it off again.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static RecyclerView list(NotificationFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.notification_recyclerview);
        // Measuring and laying out at 1080 by 4000 makes the RecyclerView attach child views for
        // its rows. Only attached children are read, so a row below 4000 pixels would not be seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The top line of each row the list shows. */
    static List<String> rows(NotificationFragment fragment) {
        RecyclerView list = list(fragment);
        List<String> rows = new ArrayList<>();
        // Children are read in display order, so the returned list follows the screen from top to
        // bottom.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_textview_top)).getText().toString());
        }
        return rows;
    }

    /** The row whose top line contains the text. */
    static View row(NotificationFragment fragment, String text) {
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            // contains lets a partial text such as a first name match. When several rows match,
            // the top-most one is returned.
            if (((TextView) list.getChildAt(i).findViewById(R.id.notification_textview_top)).getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every row's top line to show what the list did hold.
        throw new AssertionError("no row " + text + " in " + rows(fragment));
    }

    static String userId(String email) {
        // Builds the same "google:" identity that signing in with this address gives, so seeded
        // data belongs to the signed-in user.
        return Store.identityFor("google:" + email);
    }

    /** Adds a post of the user's to the backend, of a seeded dish; rating null = unrated (an "Enjoyed your meal?" row). */
    static String addPost(String email, String menuItemId, Integer rating) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.Meal m = new Store.Meal();
            m.meal_id = s.newId("meal");
            m.user_id = userId(email);
            m.menu_item_id = menuItemId;
            // The menu item must be seeded in the store, or this lookup fails. The restaurant is
            // copied from the item.
            m.restaurant_id = s.menuItems.get(menuItemId).restaurant_id;
            // The post is dated one minute before now.
            m.timestamp = Store.now() - 60;
            m.last_updated = m.timestamp;
            // The picture is borrowed from the seeded meal-1, which therefore must exist.
            m.image_url = s.meals.get("meal-1").image_url;
            m.image_id = s.meals.get("meal-1").image_id;
            m.rating = rating;
            // A rated post gets the review text "Good", as shown on the removed-post screen. An
            // unrated post has no review.
            m.review = rating == null ? null : "Good";
            s.meals.put(m.meal_id, m);
            if (rating == null) {
                s.notify(m.user_id, "unReviewed", m.meal_id, null);
            }
            return m.meal_id;
        }
    }

    /** The seeded user yums the post, as CF-saveReactions does. */
    static void yum(String mealId, String email) {
        Store s = BackendServer.store();
        synchronized (s) {
            // Yums are keyed by user id, so the same user yumming twice keeps one entry with the
            // later time.
            s.meals.get(mealId).yums.put(userId(email), Store.now());
            // The notification goes to the post's owner and names the yumming user as the other
            // party.
            s.notify(s.meals.get(mealId).user_id, "reaction", mealId, userId(email));
        }
    }

    /** The seeded user comments on the post, as CF-saveComment does. */
    static void comment(String mealId, String email, String text) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.Comment c = new Store.Comment();
            c.comment_id = s.newId("comment");
            c.meal_id = mealId;
            c.user_id = userId(email);
            c.text = text;
            c.created_at = Store.now();
            c.updated_at = c.created_at;
            s.meals.get(mealId).comments.add(c);
            // notify returns the new notification, and setting its comment_id ties it to this
            // comment.
            s.notify(s.meals.get(mealId).user_id, "comment", mealId, c.user_id).comment_id = c.comment_id;
        }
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
            // Marks the user as registered, like a finished first sign-in.
            u.registered = true;
            s.users.put(u.user_id, u);
        }
    }

    /** The user starts following, as CF-followUnfollow does. */
    static void follow(String followerEmail, String followeeEmail) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.Follow f = new Store.Follow();
            f.follow_id = s.newId("follow");
            f.follower = userId(followerEmail);
            f.followee = userId(followeeEmail);
            f.timestamp = Store.now();
            s.follows.add(f);
            // A follow notification has no meal; follow_id ties it to the follow just stored.
            s.notify(f.followee, "follow", null, f.follower).follow_id = f.follow_id;
        }
    }

    /** The post is taken down by moderation, as CF-reportIssue does for an offensive report. */
    static void reject(String mealId, String reporterEmail) {
        Store s = BackendServer.store();
        synchronized (s) {
            Store.Meal m = s.meals.get(mealId);
            // The meal is flagged rejected, and a moderation notification with status rejected
            // records who reported it.
            m.rejected = true;
            Store.Notification n = s.notify(m.user_id, "moderation", mealId, null);
            n.reporting_user_id = userId(reporterEmail);
            n.moderation_status = "rejected";
        }
    }

    /** Whether the backend holds the user's notifications of this type (at least one) as read. */
    static boolean read(String email, String type) {
        Store s = BackendServer.store();
        synchronized (s) {
            // Returns false as soon as one matching notification is unread, and false when none
            // match at all. For example, two reaction notifications with one unread give false,
            // and both read give true.
            boolean any = false;
            for (Store.Notification n : s.notifications) {
                if (n.user_id.equals(userId(email)) && n.type.equals(type)) {
                    if (!n.read) {
                        return false;
                    }
                    any = true;
                }
            }
            return any;
        }
    }

    static Store.Meal meal(String mealId) {
        Store s = BackendServer.store();
        synchronized (s) {
            // Returns the store's own Meal object, so any field a caller reads later is read
            // outside the lock.
            return s.meals.get(mealId);
        }
    }
}
