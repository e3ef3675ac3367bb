/*
 * Step helpers for camera-flow tests that act as a user would: sign in, switch dashboard tabs,
 * open each started screen with its caller, pass results back up, answer Dexter's permission
 * screen, tap, type and pick dropdown suggestions. Each step ends by polling AppRun.await, often
 * with an always-true condition just to drain the main looper. Chain walks dashboard, camera,
 * preview and post, keeping every intent and activity so that results can later go back the way
 * they came. The static shown keeps the last dashboard controller so that close() can destroy it.
 */
package com.ellaren.cameraeatsfirst.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.MealSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PostActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewActivity;
import com.ellaren.cameraeatsfirst.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Steps of the camera and post screens, as a user takes them. */
final class CameraRun {

    private CameraRun() {
    }

    /**
     * The controller of the last dashboard built by dashboard(). Only close() clears it, so a
     * second dashboard() call replaces it without destroying the first.
     */
    private static ActivityController<DashboardActivity> shown;

    static DashboardActivity signIn(String email) {
        LoginActivity login = AppRun.launch().get();
        return dashboard(AppRun.signInWithGoogle(login, email));
    }

    /** Shows the dashboard from the sign-in's intent on its Feed tab and waits for the feed's rows. */
    static DashboardActivity dashboard(Intent next) {
        DashboardActivity dashboard = (shown = Robolectric.buildActivity(DashboardActivity.class, next).setup()).get();
        // Selects the Feed tab explicitly, since the dashboard may start on a tab remembered from
        // an earlier test.
        tab(dashboard, R.id.navigation_feeds);
        AppRun.await("feed rows", () -> {
            // Looks the list up on every poll, since it appears only once the feed tab's content
            // is attached.
            RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
        });
        return dashboard;
    }

    static void tab(DashboardActivity dashboard, int item) {
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(item);
        // The always-true condition just runs the main looper once, delivering the tab change.
        AppRun.await("the tab", () -> true);
    }

    /** Leaves the app: the dashboard is destroyed, which also clears the tab it keeps in a static. */
    static void close() {
        if (shown != null) {
            // Pause, stop, destroy is the order the lifecycle requires. Without destroy, the
            // dashboard's static tab stays in place for the next test.
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    static void grantCameraAndStorage() {
        // Grants at the application level, with no dialog; answerPermissions covers the flow
        // through the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits for the activity to start the screen (skipping others it started) and gives the intent. */
    static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        AppRun.await(screen.getSimpleName(), () -> {
            Intent next;
            // Drains the started queue on every poll. Intents for other screens are popped and
            // discarded, so later callers cannot get them. The first match ends the wait.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return open(screen, intent, null);
    }

    /** Shows the screen that the caller started for a result (or with no caller, started plainly). */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent, Activity caller) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        if (caller != null) {
            // The calling activity is set before setup, so from onCreate on the screen sees a
            // caller, as one started for a result does.
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        controller.setup();
        AppRun.await("the screen", () -> true);
        return controller;
    }

    /** Hands the finished child's result to the parent that started it with the intent. */
    static void returnResult(Activity parent, Intent intent, Activity child) {
        // The child must already have finished; otherwise the assertion fails before any result is
        // handed over.
        assertEquals(true, child.isFinishing());
        // Passes the result code and data the child recorded, under the intent the parent started
        // it with, so the parent can match the result to its request.
        shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.await("the result", () -> true);
    }

    /** Answers the permission screen that the activity opened: all granted or all denied. */
    static void answerPermissions(Activity asking, boolean grant) {
        // Opens Dexter's own screen from the intent the asking activity started; started discards
        // any other intents queued before it.
        Activity dexter = open(com.karumi.dexter.DexterActivity.class,
                started(asking, com.karumi.dexter.DexterActivity.class)).get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The request must be exactly camera, then write-storage, in that order. Read-storage,
        // which grantCameraAndStorage also grants, is not expected here.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        // One result per requested permission, all the same: for example, two permissions with
        // grant false give DENIED, DENIED.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Also grants at the application level, so later permission checks agree with the
            // answer; on denial nothing changes there.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The wait ends once Dexter's screen is finishing after it handles the answer.
        AppRun.await("the permission screen to close", dexter::isFinishing);
    }

    /** Taps the view once it shows and is enabled, as a user can. */
    static void tap(View view) {
        // Waits instead of tapping at once, so a view that is shown or enabled only by a pending
        // callback still gets tapped; a view that never qualifies times out.
        AppRun.await("the view to be tappable", () -> view.isShown() && view.isEnabled());
        view.performClick();
        AppRun.await("the tap", () -> true);
    }

    /** Types the text one key at a time at the end of the field. */
    static void type(TextView field, String text) {
        for (char c : text.toCharArray()) {
            // Appending one char at a time fires the field's text watchers once per key, as typing
            // does. getEditableText is null for a non-editable TextView, which would throw here.
            field.getEditableText().append(c);
        }
        AppRun.await("the typing", () -> true);
    }

    /** Waits for the toast and clears it, so that the next one can be told apart. */
    static void awaitToast(String text) {
        AppRun.await("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the latest toast means a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    static boolean showsText(View view, String text) {
        // A depth-first search of visible views only: an invisible or gone group hides all its
        // children. Matching is by substring, so searching for Pizza also finds Pizza Place.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes a JPEG of one colour, or of two halves (top and bottom) when two colours are given. */
    static File picture(String name, int width, int height, int top, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap with top, then paints the lower half with bottom from row height
        // / 2 down. For example, height 101 gives 50 top rows and 51 bottom rows. Passing the same
        // colour twice gives a single-colour picture.
        bitmap.eraseColor(top);
        Paint paint = new Paint();
        paint.setColor(bottom);
        new Canvas(bitmap).drawRect(0, height / 2, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 is lossy, so decoded colours differ slightly; sameColor allows for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    static Bitmap decode(File file) {
        try {
            byte[] jpeg = Files.readAllBytes(file.toPath());
            // Decodes the file at full size; bytes that are not an image give null.
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The colour a view shows at the point (fractions of its width and height). */
    static int colorAt(View view, float x, float y) {
        // The view must have a non-zero width and height, since createBitmap rejects zero sizes;
        // awaitShows checks the width first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Fractions map to pixels over width - 1, so 1.0 is the last pixel. With a 1080-wide view,
        // x = 0.5 gives (int) 539.5 = 539.
        return bitmap.getPixel((int) (x * (view.getWidth() - 1)), (int) (y * (view.getHeight() - 1)));
    }

    static boolean sameColor(int expected, int actual) {
        // Red, green and blue must each differ by less than 24, and alpha is ignored. For example,
        // 200 against 223 passes and 200 against 224 fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /** Waits for the image view to show the colour at the point (Glide loads off the main thread). */
    static void awaitShows(ImageView view, int color, float x, float y, String what) {
        // The checks are ordered so that colorAt is reached only once a drawable is set and the
        // view has been laid out with a width.
        AppRun.await(what, () -> view.getDrawable() != null && view.getWidth() > 0 && sameColor(color, colorAt(view, x, y)));
    }

    static ListView suggestions(AutoCompleteTextView field) {
        try {
            // Reads the dropdown window from AutoCompleteTextView's mPopup field. It returns null
            // while the window is not showing, and callers treat that as "no suggestions yet".
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow window = (ListPopupWindow) popup.get(field);
            return window.isShowing() ? window.getListView() : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lays the list out at phone size, scrolled to the position, and gives that row once it shows. */
    static View row(RecyclerView list, int position) {
        View[] row = new View[1];
        AppRun.await("row " + position, () -> {
            // Each poll scrolls, requests layout and lays out again at 1080 by 1920, so a row
            // bound late by an adapter update is found on a later poll instead of failing at once.
            list.scrollToPosition(position);
            list.requestLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null;
        });
        return row[0];
    }

    /** Waits for the field's dropdown to show rows with each of the texts. */
    static void awaitSuggestions(AutoCompleteTextView field, String... rows) {
        AppRun.await("the suggestions " + Arrays.toString(rows), () -> {
            ListView list = suggestions(field);
            // Every text must be present; a missing popup or any one missing text keeps the wait
            // going. With no texts given, the loop is skipped and the wait passes at once.
            for (String row : rows) {
                if (list == null || !showsText(list, row)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Photos are saved under names to the second; a person takes longer than that between two. */
    static void awaitNextSecond() {
        // Whole seconds by integer division: called at 12.900 s, it records 12 and waits until the
        // clock reaches 13.000 s, so at most about one second.
        long second = System.currentTimeMillis() / 1000;
        AppRun.await("the next second", () -> System.currentTimeMillis() / 1000 > second);
    }

    /** Waits for the field's dropdown to show a row with the text and taps that row. */
    static void pick(AutoCompleteTextView field, String text) {
        View[] row = new View[1];
        AppRun.await("the suggestion " + text, () -> {
            ListView list = suggestions(field);
            // Only rows the ListView has laid out as children are searched, so a suggestion below
            // the visible part of the popup is not found.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (showsText(list.getChildAt(i), text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // Reads the popup again after the wait and takes the row's adapter position and id from
        // it, so the click carries what the adapter holds at that position.
        ListView list = suggestions(field);
        int position = list.getPositionForView(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        AppRun.await("the pick", () -> true);
    }

    /** The screens from the dashboard's camera button to the post screen. */
    static final class Chain {
        DashboardActivity dashboard;
        Intent cameraIntent;
        CameraActivity camera;
        Intent previewIntent;
        PreviewActivity preview;
        Intent postIntent;
        PostActivity post;

        static Chain signedIn(String email) {
            Chain chain = new Chain();
            chain.dashboard = signIn(email);
            return chain;
        }

        /** Signs in, takes a photo, taps Next and opens the post screen. */
        static Chain toPost(String email) {
            return signedIn(email).toPost();
        }

        /** From the dashboard: takes a photo, taps Next and opens the post screen. */
        Chain toPost() {
            return toPreview().next();
        }

        /** From the dashboard: opens the camera and takes a photo, which the preview shows. */
        Chain toPreview() {
            grantCameraAndStorage();
            dashboard.findViewById(R.id.dashboard_fab).performClick();
            cameraIntent = started(dashboard, CameraActivity.class);
            // Opening each screen with its starter as caller is what lets returnToDashboard pass
            // the results back later.
            camera = open(CameraActivity.class, cameraIntent, dashboard).get();
            camera.findViewById(R.id.camera_btn_capture).performClick();
            previewIntent = started(camera, PreviewActivity.class);
            preview = open(PreviewActivity.class, previewIntent, camera).get();
            return this;
        }

        /** Taps Next in the preview and opens the post screen it starts. */
        Chain next() {
            tap(preview.findViewById(R.id.camera_preview_btn_next));
            postIntent = started(preview, PostActivity.class);
            post = open(PostActivity.class, postIntent, preview).get();
            return this;
        }

        AutoCompleteTextView restaurant() {
            return post.findViewById(R.id.post_autoTv_restaurant);
        }

        AutoCompleteTextView dish() {
            return post.findViewById(R.id.post_autoTv_meal);
        }

        /** Types into the dish field and taps it, as a user does to see the menu. */
        void typeDish(String text) {
            // Waits until the dish field uses a MealSuggestionAdapter whose full menu has loaded,
            // since filtering needs that list.
            AppRun.await("the menu", () -> dish().getAdapter() instanceof MealSuggestionAdapter
                    && ((MealSuggestionAdapter) dish().getAdapter()).allMenuItems != null);
            dish().requestFocus();
            dish().setText(text);
            // The menu is filtered off the main thread as the text changes; a person taps the field after that.
            MealSuggestionAdapter menu = (MealSuggestionAdapter) dish().getAdapter();
            // Texts shorter than two characters skip the check. Otherwise every filtered item must
            // contain the text, ignoring case: for piz, Pizza passes and Pasta fails. An empty
            // filtered list also passes, since allMatch holds when there are no items.
            AppRun.await("the menu filtered", () -> text.length() < 2 || menu.filteredMenuItems != null && menu.filteredMenuItems.stream()
                    .allMatch(item -> item.getMenuItemName().toLowerCase().contains(text.toLowerCase())));
            dish().performClick();
        }

        /** Passes the finished post screen's result back through preview and camera to the dashboard. */
        void returnToDashboard() {
            // Innermost first: post to preview, preview to camera, camera to dashboard. Each step
            // requires the child to be finishing, so the post screen must have finished before
            // this is called.
            returnResult(preview, postIntent, post);
            returnResult(camera, previewIntent, preview);
            returnResult(dashboard, cameraIntent, camera);
        }
    }
}
