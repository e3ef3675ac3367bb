/*
 * One end-to-end test. It launches the login screen and checks that the Google button is visible,
 * signs in and checks that the next screen is the dashboard, then waits for the feed and saves a
 * screenshot.
 */
package com.ellaren.cameraeatsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void signInWithGoogleOpensTheDashboard() {
        LoginActivity login = AppRun.launch().get();
        assertTrue(login.getApplication() instanceof App);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginGoogle).getVisibility());
        Intent next = AppRun.signInWithGoogle(login, "ann.lee@example.com");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // The list is looked up only after the feed fragment is attached, because before that it
        // is not among the dashboard's views.
        AppRun.await("the feed", () -> dashboard.getSupportFragmentManager().findFragmentByTag("feed_fragment") != null);
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        // Waits for more than one row, a stricter bar than the single row AppRun.dashboard asks
        // for.
        AppRun.await("feed rows", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        System.out.println("Showing " + dashboard.getClass().getSimpleName() + ", saved " + AppRun.saveScreen(dashboard, "start"));
    }
}
