/*
 * Walks the yum (reaction) list from a feed row to a profile. A post is seeded with yums straight
 * in the backend store, and the feed row's count and click open the reactor list. A row in that
 * list then opens the user profile screen. Each next screen is built by hand from the intent the
 * previous screen fired. The second test checks that a failed list fetch still ends the loading
 * state.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.ReactorUsersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReactorTest {

    @Test
    public void seeWhoYummedAndOpenOne() {
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-13", 5, "Flaky.");
        Store store = BackendServer.store();
        // Writes to the shared store happen inside synchronized(store), the same lock that the
        // store reads in these feed tests take.
        synchronized (store) {
            // Two yums with stamps now - 120 and now - 60. The second, more recent one is expected
            // as row 0 of the reactor list below, and this first one as row 1.
            store.meals.get(meal).yums.put(Store.identityFor("google:ann.lee@example.com"), Store.now() - 120);
            store.meals.get(meal).yums.put(Store.identityFor("google:dev.patel@example.com"), Store.now() - 60);
        }
        // The viewer signs in with a third account, so it is neither the poster nor one of the two
        // yummers.
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.looker@example.com"));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        View row = AppRun.row(feed, ReviewTest.position(feed, meal));
        // Both seeded yums are counted in the row text, giving "2 Yums".
        assertEquals("2 Yums", ((TextView) row.findViewById(R.id.txt_n_reactions)).getText().toString());
        row.findViewById(R.id.content_feed_people_like).performClick();
        // awaitStarted hands back the intent the dashboard fired. The reactor activity is not
        // running yet, so the test builds it from that intent.
        Intent next = AppRun.awaitStarted(dashboard, "the yummers");
        assertEquals(ReactorUsersActivity.class.getName(), next.getComponent().getClassName());

        ReactorUsersActivity reactors = Robolectric.buildActivity(ReactorUsersActivity.class, AppRun.parceled(next)).setup().get();
        RecyclerView list = reactors.findViewById(R.id.reacted_users_recyclerview);
        // The adapter can still be null before the fetch answers, so it is checked before its
        // count is read.
        AppRun.await("the yummers", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, reactors.findViewById(R.id.reacted_users_progressbar).getVisibility());
        assertEquals("Dev Patel", ((TextView) AppRun.row(list, 0).findViewById(R.id.reacted_user_txt_user_name)).getText().toString());
        assertEquals("Ann Lee", ((TextView) AppRun.row(list, 1).findViewById(R.id.reacted_user_txt_user_name)).getText().toString());
        AppRun.saveScreen(reactors, "f2-reactors");

        // Row 1 is the earlier yummer. The profile intent must carry that user's name and the id
        // that Store.identityFor gives for the same "google:" key.
        AppRun.row(list, 1).findViewById(R.id.reacted_user_parentLayout).performClick();
        Intent profile = AppRun.awaitStarted(reactors, "the profile");
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        UserProfileModel model = profile.getParcelableExtra("userProfileModel");
        assertEquals("Ann Lee", model.getUserName());
        assertEquals(Store.identityFor("google:ann.lee@example.com"), model.getUserId());
    }

    @Test
    public void aFailedListEndsTheLoading() {
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-13", 4, "Buttery.");
        Store store = BackendServer.store();
        synchronized (store) {
            store.meals.get(meal).yums.put(Store.identityFor("google:ann.lee@example.com"), Store.now() - 60);
        }
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.looker@example.com"));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        AppRun.row(feed, ReviewTest.position(feed, meal)).findViewById(R.id.content_feed_people_like).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the yummers");
        // failNext comes after the feed click but before the reactor activity is built. That way
        // the call that fails is the list fetch that setup starts.
        BackendServer.failNext("CF-fetchReactorList", "Internal server error");
        ReactorUsersActivity reactors = Robolectric.buildActivity(ReactorUsersActivity.class, AppRun.parceled(next)).setup().get();
        // Waiting for GONE shows that the failure path hides the progress bar instead of leaving
        // it spinning.
        AppRun.await("the loading ended", () -> reactors.findViewById(R.id.reacted_users_progressbar).getVisibility() == View.GONE);
    }
}
