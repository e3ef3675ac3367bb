/*
 * Robolectric tests for commenting on another user's post from the post detail screen. Each test
 * creates a rated post by one user, signs in a second one, and builds FeedDetailActivity from the
 * intent the dashboard started, using ReviewTest helpers to find the feed row. Results are checked
 * in the BackendServer store and on screen. The last test installs an RxJava error handler that
 * collects errors, to show that leaving the screen mid-request throws nothing, and removes it in
 * finally.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

    @Test
    public void writeACommentFromAFeedRow() {
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-8", 4, "Big and filling.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.commenter@example.com"));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        // The adapter position of the row for this meal, reused below to read its comment count.
        int position = ReviewTest.position(feed, meal);
        AppRun.row(feed, position).findViewById(R.id.view_comments).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the post detail");
        // The comments button asks the detail screen to open ready for writing.
        assertTrue(next.getBooleanExtra("write_comment", false));
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(next)).setup().get();
        RecyclerView comments = detail.findViewById(R.id.feed_detail_recycler_view);
        // A single item, the post itself, since it has no comments yet.
        AppRun.await("the post", () -> comments.getAdapter().getItemCount() == 1);

        EditText box = detail.findViewById(R.id.comment_edittext);
        // Whitespace alone keeps the send button disabled.
        box.setText("   ");
        assertFalse(detail.findViewById(R.id.comment_send_btn).isEnabled());
        box.setText("Saving this for Friday");
        detail.findViewById(R.id.comment_send_btn).performClick();

        Store store = BackendServer.store();
        AppRun.await("the comment at the backend", () -> {
            synchronized (store) {
                return store.meals.get(meal).comments.size() == 1;
            }
        });
        // The list grows to three items, with the new comment right after the post at position 1.
        AppRun.await("the comment on screen", () -> comments.getAdapter().getItemCount() == 3);
        assertEquals("Saving this for Friday", ((TextView) AppRun.row(comments, 1).findViewById(R.id.comments_item_comment)).getText().toString());
        // The post's header row now counts one comment.
        assertTrue(((TextView) AppRun.row(comments, 0).findViewById(R.id.txt_comments_count)).getText().toString().startsWith("1"));
        // After a successful send the box is cleared.
        assertEquals("", box.getText().toString());
        AppRun.saveScreen(detail, "f2-comment");
        // the feed row counts it too
        assertTrue(((TextView) AppRun.row(feed, position).findViewById(R.id.txt_comments_count)).getText().toString().startsWith("1"));
    }

    @Test
    public void offlineCommentShowsTheMessage() {
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-9", 3, "Fine.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.commenter@example.com"));
        FeedDetailActivity detail = ReviewTest.openDetail(dashboard, meal);
        ((EditText) detail.findViewById(R.id.comment_edittext)).setText("Is it spicy?");
        // Offline only for the send; the finally block turns the network back on.
        AppRun.setOffline(true);
        try {
            detail.findViewById(R.id.comment_send_btn).performClick();
            AppRun.await("the offline message", () -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.setOffline(false);
        }
        synchronized (BackendServer.store()) {
            assertTrue(BackendServer.store().meals.get(meal).comments.isEmpty());
        }
        // The unsent text stays in the box so it can be sent again.
        assertEquals("Is it spicy?", ((EditText) detail.findViewById(R.id.comment_edittext)).getText().toString());
    }

    @Test
    public void aFailedCommentEndsTheProgressAndLeavingEarlyCrashesNothing() {
        List<Throwable> crashes = new ArrayList<>();
        // RxJava hands errors that no subscriber can take to this global handler; collecting them
        // lets the final assertion list any that came up.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            String meal = AppRun.newPost("ben.ortiz@example.com", "item-9", 3, "Fine.");
            DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.commenter@example.com"));
            FeedDetailActivity detail = ReviewTest.openDetail(dashboard, meal);
            EditText box = detail.findViewById(R.id.comment_edittext);
            box.setText("Is it spicy?");
            BackendServer.failNext("CF-saveComment", "Internal server error");
            detail.findViewById(R.id.comment_send_btn).performClick();
            // The progress is a ProgressDialog fragment; the wait ends once none is attached,
            // meaning the failure ended it.
            AppRun.await("the progress hidden", () -> {
                for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ProgressDialog) {
                        return false;
                    }
                }
                return true;
            });
            assertEquals("Is it spicy?", box.getText().toString());

            // a comment sent just before leaving the post is saved and counted
            RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
            int position = ReviewTest.position(feed, meal);
            AppRun.row(feed, position).findViewById(R.id.image_food).performClick();
            Intent next = AppRun.awaitStarted(dashboard, "the post detail");
            ActivityController<FeedDetailActivity> left = Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(next)).setup();
            ((EditText) left.get().findViewById(R.id.comment_edittext)).setText("On my way");
            left.get().findViewById(R.id.comment_send_btn).performClick();
            // The screen is destroyed right after the send, before any reply arrives.
            left.pause().stop().destroy();
            // The comment is still saved and the feed row's count reaches one.
            AppRun.await("the comment counted in the feed", () -> ((TextView) AppRun.row(feed, position)
                    .findViewById(R.id.txt_comments_count)).getText().toString().startsWith("1"));

            // and so are comments that fail to load after leaving
            AppRun.setOffline(true);
            try {
                // Created and destroyed while offline, so the comment load fails only after the
                // activity is gone.
                Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(next)).create().destroy();
                // Waits two seconds of wall time to give the failed load time to report.
                long end = System.currentTimeMillis() + 2000;
                AppRun.await("the failed load", () -> System.currentTimeMillis() > end);
            } finally {
                AppRun.setOffline(false);
            }
            // Any error that reached the handler fails the test and is listed in the message.
            assertTrue("no crash: " + crashes, crashes.isEmpty());
        } finally {
            // Null restores RxJava's default error handling for the tests that follow.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
