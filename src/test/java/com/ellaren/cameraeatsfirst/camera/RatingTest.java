/*
 * Robolectric tests that drive the dish rating dialog in the dashboard feed and the add-review
 * screen with real taps, then read the outcome from the in-process backend store. Most tests sign
 * in a fresh user, create an unrated post for a menu item, open the rating UI through the helpers
 * and tap stars with synthesized touch events. The tests share two pieces of global state. One is
 * the BackendServer store, which they read and change under its lock. The other is the
 * connectivity shadow, whose active network is nulled to act offline and always put back in a
 * finally block.
 */
package com.ellaren.cameraeatsfirst.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.AddReviewsActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.RatingFragment;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.Store;

/** C8 rating a dish in the dialog, C9 the add-review screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingTest {

    @After
    public void leave() {
        // Runs after every test, also a failing one, so whatever CameraRun opened is closed before
        // the next test starts.
        CameraRun.close();
    }

    /**
     * Feed rows of an own post that still lacks a rating show this prompt; rows are found by it,
     * and its disappearance after a submit proves the rating reached the feed.
     */
    private static final String RATE_NOW = "Tap the photo to rate your dish now";

    /** Signs in a new user who then has an unrated post of the menu item; gives the dashboard. */
    private static DashboardActivity signInWithUnratedPost(String email, String menuItemId, String[] mealId) {
        // mealId is an out-parameter: the one-element array hands the new meal's id back to the
        // caller along with the dashboard.
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), email);
        // The two nulls leave the post without rating and review, which is what makes it unrated
        // and ratable.
        mealId[0] = AppRun.newPost(email, menuItemId, null, null);
        return CameraRun.dashboard(next);
    }

    private static Store.Meal meal(String mealId) {
        // Reads under the store's monitor, the same lock the tests hold when they set a rating
        // directly, so a read never interleaves with such a write.
        synchronized (BackendServer.store()) {
            return BackendServer.store().meals.get(mealId);
        }
    }

    /** The first row that shows all the texts, or null. */
    private static View rowShowing(RecyclerView list, String... texts) {
        // Walks every adapter position through CameraRun.row, so rows outside the visible area
        // count too; the first match wins when several rows show the same texts.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = CameraRun.row(list, i);
            if (Arrays.stream(texts).allMatch(text -> CameraRun.showsText(row, text))) {
                return row;
            }
        }
        return null;
    }

    /** Taps the bar on the given star, as a finger would. */
    private static void tapStar(SimpleRatingBar bar, int star) {
        // An unlaid-out bar would have width zero and every tap would land at x = 0, so the bar
        // must be measured first.
        assertTrue(bar.getWidth() > 0);
        // Aims at the middle of the chosen star, taking the bar as five equal slots: for a 500 px
        // bar and star 4, x = 3.5 * 500 / 5 = 350.
        float x = (star - 0.5f) * bar.getWidth() / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point, vertically centred, form a tap rather
        // than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Taps the photo of the own unrated post in the feed and gives the rating dialog. */
    private static Dialog openRating(DashboardActivity dashboard, String dish) {
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        View row = rowShowing(feed, dish, RATE_NOW);
        assertNotNull("the own post asks to be rated", row);
        row.findViewById(R.id.image_food).performClick();
        RatingFragment[] rating = new RatingFragment[1];
        // The lambda stores the fragment found by the tag "rating_fragment" in the array, so it
        // can be returned after the wait; the wait only ends once its dialog exists and is
        // showing.
        AppRun.await("the rating dialog", () -> (rating[0] = (RatingFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("rating_fragment")) != null && rating[0].getDialog() != null && rating[0].getDialog().isShowing());
        return rating[0].getDialog();
    }

    @Test
    public void rateOwnDishInTheDialog() {
        String[] meal = new String[1];
        DashboardActivity dashboard = signInWithUnratedPost("rate.dialog@example.com", "item-6", meal);
        Dialog dialog = openRating(dashboard, "Miso Soup");
        ImageView emoticon = dialog.findViewById(R.id.rating_content_stars_emoticon);
        // getDrawable yields a new Drawable object on each call, so the images are compared by
        // constant state, which is equal for the same resource.
        assertEquals(dashboard.getDrawable(R.drawable.unrated).getConstantState(), emoticon.getDrawable().getConstantState());
        // Four stars swap the emoticon from unrated to good; two stars give bad, as the next test
        // shows.
        tapStar(dialog.findViewById(R.id.rating_content_stars_ratingBar), 4);
        assertEquals(dashboard.getDrawable(R.drawable.good).getConstantState(), emoticon.getDrawable().getConstantState());
        ((EditText) dialog.findViewById(R.id.rating_content_edit_reviews)).setText("  Rich broth, lots of tofu. ");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The save is asynchronous; the store is read only after the dialog closes, when the
        // submit has finished.
        AppRun.await("the dialog to close", () -> !dialog.isShowing());

        assertEquals(Integer.valueOf(4), meal(meal[0]).rating);
        assertEquals("Rich broth, lots of tofu.", meal(meal[0]).review);
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        assertNotNull(rowShowing(feed, "Miso Soup"));
        // The row is still in the feed but no longer shows the prompt.
        assertNull(rowShowing(feed, "Miso Soup", RATE_NOW));
    }

    @Test
    public void ratingDialogWantsStarsAndTellsOfOfflineAndOfARatingMadeElsewhere() {
        String[] meal = new String[1];
        DashboardActivity dashboard = signInWithUnratedPost("rate.rules@example.com", "item-3", meal);
        Dialog dialog = openRating(dashboard, "Tiramisu");
        // With no star chosen, Submit only shows a toast and the dialog stays open.
        dialog.findViewById(R.id.btnSubmit).performClick();
        CameraRun.awaitToast("Please add rating");
        assertTrue(dialog.isShowing());

        tapStar(dialog.findViewById(R.id.rating_content_stars_ratingBar), 2);
        assertEquals(dashboard.getDrawable(R.drawable.bad).getConstantState(),
                ((ImageView) dialog.findViewById(R.id.rating_content_stars_emoticon)).getDrawable().getConstantState());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is the offline state; the original value is kept so the finally
        // block can restore it and later steps run online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            dialog.findViewById(R.id.btnSubmit).performClick();
            CameraRun.awaitToast("Please check your internet connection");
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        // Waits for the progress bar to be gone so the refused attempt has ended before the store
        // is checked.
        AppRun.await("the progress to hide", () -> dialog.findViewById(R.id.rating_fragment_progressbar).getVisibility() == View.GONE);
        assertTrue(dialog.isShowing());
        assertNull(meal(meal[0]).rating);

        synchronized (BackendServer.store()) {
            // Sets a rating directly in the store, as if made on another device; the two stars
            // then submitted are refused with a toast, the dialog closes and the store keeps 5.
            meal(meal[0]).rating = 5;
        }
        dialog.findViewById(R.id.btnSubmit).performClick();
        CameraRun.awaitToast("Dish has been already rated");
        AppRun.await("the dialog to close", () -> !dialog.isShowing());
        assertEquals(Integer.valueOf(5), meal(meal[0]).rating);
    }

    @Test
    public void ratingDialogTellsOfAFailedSaveAndOutlivesARebuiltScreen() {
        String email = "rate.rebuilt@example.com";
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), email);
        String meal = AppRun.newPost(email, "item-10", null, null);
        // The dashboard is built through its own ActivityController so the test can recreate it;
        // the finally block tears it down.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        try {
            CameraRun.tab(controller.get(), R.id.navigation_feeds);
            AppRun.await("feed rows", () -> {
                RecyclerView feed = controller.get().findViewById(R.id.recycler_feed);
                return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
            });
            Dialog dialog = openRating(controller.get(), "Chocolate Shake");
            tapStar(dialog.findViewById(R.id.rating_content_stars_ratingBar), 3);
            // The next CF-saveReviews call fails, so the dialog must stay open with the meal still
            // unrated.
            BackendServer.failNext("CF-saveReviews", "Internal error");
            dialog.findViewById(R.id.btnSubmit).performClick();
            AppRun.await("the progress to hide", () -> dialog.findViewById(R.id.rating_fragment_progressbar).getVisibility() == View.GONE);
            assertTrue(dialog.isShowing());
            assertNull(meal(meal).rating);

            // the device turns: the screen and the dialog are built anew
            controller.recreate();
            // After recreate the fragment manager gives back the fragment under the same tag, but
            // its dialog is a new object, so later taps go to the rebuilt one.
            RatingFragment rating = (RatingFragment) controller.get().getSupportFragmentManager().findFragmentByTag("rating_fragment");
            AppRun.await("the rebuilt dialog", () -> rating.getDialog() != null && rating.getDialog().isShowing());
            Dialog rebuilt = rating.getDialog();
            // Five stars replace the three chosen before the rebuild; the store must hold 5.
            tapStar(rebuilt.findViewById(R.id.rating_content_stars_ratingBar), 5);
            rebuilt.findViewById(R.id.btnSubmit).performClick();
            AppRun.await("the dialog to close", () -> !rebuilt.isShowing());
            assertEquals(Integer.valueOf(5), meal(meal).rating);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Opens Me, taps the unrated post's photo and shows the add-review screen the app started. */
    private static AddReviewsActivity openAddReview(DashboardActivity dashboard, String dish) {
        CameraRun.tab(dashboard, R.id.navigation_me);
        AppRun.await("my posts", () -> {
            RecyclerView posts = dashboard.findViewById(R.id.my_posts_recyclerview);
            return posts != null && posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0;
        });
        View row = rowShowing(dashboard.findViewById(R.id.my_posts_recyclerview), dish);
        assertNotNull(row);
        row.findViewById(R.id.image_food).performClick();
        // CameraRun.started takes the intent the dashboard fired for AddReviewsActivity, and open
        // builds that activity from it.
        return CameraRun.open(AddReviewsActivity.class, CameraRun.started(dashboard, AddReviewsActivity.class), dashboard).get();
    }

    @Test
    public void addReviewScreenSavesRatingAndReview() {
        String[] meal = new String[1];
        DashboardActivity dashboard = signInWithUnratedPost("review.screen@example.com", "item-12", meal);
        AddReviewsActivity review = openAddReview(dashboard, "Pad Thai");
        assertEquals("Pad Thai", ((TextView) review.findViewById(R.id.activity_add_review_dish_name)).getText().toString());
        assertEquals("Green Curry House", ((TextView) review.findViewById(R.id.activity_add_review_restaurant_name)).getText().toString());
        ImageView photo = review.findViewById(R.id.add_review_dish_img);
        // The photo loads asynchronously and first shows the loading placeholder, so the wait ends
        // only on a different image.
        AppRun.await("the dish photo", () -> photo.getDrawable() != null
                && !photo.getDrawable().getConstantState().equals(review.getDrawable(R.drawable.loading).getConstantState()));

        View done = review.findViewById(R.id.activity_add_review_done_btn);
        // No star is set yet, so Done only shows the toast and the screen stays.
        done.performClick();
        CameraRun.awaitToast("Please add rating");
        tapStar(review.findViewById(R.id.activity_add_review_rating_bar), 5);
        ((TextView) review.findViewById(R.id.activity_add_review_txt)).setText("Tangy and nutty.");
        CameraRun.tap(done);
        AppRun.await("the screen to close", review::isFinishing);
        assertEquals(Integer.valueOf(5), meal(meal[0]).rating);
        assertEquals("Tangy and nutty.", meal(meal[0]).review);
    }

    @Test
    public void addReviewScreenRetriesOfflineAndClosesOnARatingMadeElsewhere() {
        String[] meal = new String[1];
        DashboardActivity dashboard = signInWithUnratedPost("review.rules@example.com", "item-8", meal);
        AddReviewsActivity review = openAddReview(dashboard, "Veggie Burrito");
        tapStar(review.findViewById(R.id.activity_add_review_rating_bar), 3);
        View done = review.findViewById(R.id.activity_add_review_done_btn);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            CameraRun.tap(done);
            CameraRun.awaitToast("Please check your internet connection");
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        // Done is disabled while a save is under way; it comes back after the offline refusal
        // without the screen finishing.
        AppRun.await("Done back", done::isEnabled);
        assertFalse(review.isFinishing());

        // The next CF-saveReviews call fails: the screen stays, Done and the progress bar recover,
        // and the meal stays unrated.
        BackendServer.failNext("CF-saveReviews", "Internal error");
        CameraRun.tap(done);
        AppRun.await("Done back after a failed save", () -> done.isEnabled()
                && review.findViewById(R.id.activity_add_review_progressbar).getVisibility() == View.GONE);
        assertFalse(review.isFinishing());
        assertNull(meal(meal[0]).rating);

        synchronized (BackendServer.store()) {
            // A rating made elsewhere: submitting three stars now closes the screen and leaves 4
            // in the store.
            meal(meal[0]).rating = 4;
        }
        CameraRun.tap(done);
        AppRun.await("the screen to close", review::isFinishing);
        assertEquals(Integer.valueOf(4), meal(meal[0]).rating);
    }

    @Test
    public void addReviewScreenWithoutAPostClosesOnDone() {
        // The intent carries no extras, so there is no post; Done with a rating finishes the
        // screen at once, which is checked without waiting.
        AddReviewsActivity review = CameraRun.open(AddReviewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddReviewsActivity.class)).get();
        tapStar(review.findViewById(R.id.activity_add_review_rating_bar), 4);
        CameraRun.tap(review.findViewById(R.id.activity_add_review_done_btn));
        assertTrue(review.isFinishing());
    }
}
