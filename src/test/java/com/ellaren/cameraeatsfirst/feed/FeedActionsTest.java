/*
 * Exercises the actions on feed rows: yum, follow, delete, report and share. Each test signs in a
 * user, finds a post in the dashboard feed and checks both the row and the backend's Store.
 * Backend effects are awaited through helpers that read the store under its lock, such as yummed
 * and follows. Popup menus and dialogs are driven through Robolectric shadows, taking the latest
 * menu or dialog right after the tap that opens it. Failures are injected with
 * BackendServer.failNext just before the action they should hit.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedActionsTest {

    @Test
    public void yumAndUnyumAPost() {
        // The post exists before the dashboard loads, so FeedListTest.position can find it in the
        // first page without a refresh.
        String meal = AppRun.newPost("dev.patel@example.com", "item-12", 4, "Tangy.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.yummer@example.com"));
        RecyclerView list = FeedListTest.list(dashboard, 0);
        int position = FeedListTest.position(list, meal);
        // The backend keys yums, follows and reports by this identity, not by email.
        String me = Store.identityFor("google:f1.yummer@example.com");

        // The first tap yums: the backend records it and the row shows "1 Yum".
        AppRun.row(list, position).findViewById(R.id.yum).performClick();
        AppRun.await("the yum at the backend", () -> yummed(meal, me));
        assertEquals("1 Yum", FeedListTest.text(AppRun.row(list, position), R.id.txt_first_react));

        // A second tap on the same button takes the yum back, and the label returns to its empty
        // prompt.
        AppRun.row(list, position).findViewById(R.id.yum).performClick();
        AppRun.await("the yum taken back", () -> !yummed(meal, me));
        assertEquals("Be the first to react!", FeedListTest.text(AppRun.row(list, position), R.id.txt_first_react));

        // offline: a message, and nothing is sent
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app treats the device as offline. This stays in effect
        // for the rest of the test.
        shadowOf(network).setActiveNetworkInfo(null);
        AppRun.row(list, position).findViewById(R.id.yum).performClick();
        assertTrue(ShadowToast.showedToast("Please check your internet connection"));
        assertEquals("Be the first to react!", FeedListTest.text(AppRun.row(list, position), R.id.txt_first_react));
        // This is checked at once rather than awaited, because the tap is refused before any
        // request.
        assertFalse(yummed(meal, me));
    }

    @Test
    public void followAndUnfollowAnAuthorFromARow() {
        String meal = AppRun.newPost("dev.patel@example.com", "item-11", 5, "Hot.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.fan@example.com"));
        RecyclerView list = FeedListTest.list(dashboard, 0);
        int position = FeedListTest.position(list, meal);
        String me = Store.identityFor("google:f1.fan@example.com");
        String dev = Store.identityFor("google:dev.patel@example.com");

        // The follow is checked twice: once at the backend, then once on the row label. The toast
        // names the author by display name.
        AppRun.row(list, position).findViewById(R.id.txt_feed_follow).performClick();
        AppRun.await("the follow at the backend", () -> follows(me, dev));
        AppRun.await("the row following", () -> "Following".equals(FeedListTest.text(AppRun.row(list, position), R.id.txt_feed_follow)));
        assertTrue(ShadowToast.showedToast("You are now following Dev Patel"));

        // an unfollow asks first; "no" keeps following
        AppRun.row(list, position).findViewById(R.id.txt_feed_follow).performClick();
        // Unfollowing does not act directly. It opens a confirmation dialog that names the author.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getContentView().getText().toString().contains("Dev Patel"));
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        // After "no", nothing is sent, so the follow is checked immediately, without waiting.
        assertTrue(follows(me, dev));
        assertEquals("Following", FeedListTest.text(AppRun.row(list, position), R.id.txt_feed_follow));
        // The second attempt confirms, and the backend record and the row label both revert.
        AppRun.row(list, position).findViewById(R.id.txt_feed_follow).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.await("the unfollow at the backend", () -> !follows(me, dev));
        AppRun.await("the row not following", () -> "Follow".equals(FeedListTest.text(AppRun.row(list, position), R.id.txt_feed_follow)));
    }

    @Test
    public void deleteOwnPost() {
        // The user signs in before posting. The new posts are missing from the first page, hence
        // the pull and the waits using find, which returns a negative value when a post is absent.
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.owner@example.com"));
        String meal = AppRun.newPost("f1.owner@example.com", "item-3", 3, "Too much cream.");
        String other = AppRun.newPost("f1.owner@example.com", "item-2", 4, "Earthy.");
        RecyclerView list = FeedListTest.list(dashboard, 0);
        FeedListTest.pull(dashboard);
        AppRun.await("my posts in the feed", () -> FeedListTest.find(list, meal) >= 0 && FeedListTest.find(list, other) >= 0);
        View row = AppRun.row(list, FeedListTest.find(list, meal));
        // The follow button is hidden on the user's own posts.
        assertEquals(View.GONE, row.findViewById(R.id.txt_feed_follow).getVisibility());

        row.findViewById(R.id.three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.menu_delete).isVisible());
        // The menu item is chosen by calling the popup's click listener with it, just as a tap on
        // that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Store store = BackendServer.store();
        AppRun.await("the post deleted at the backend", () -> {
            synchronized (store) {
                // A deleted post stays in the store's meals map with its deleted flag set. The
                // lookup here depends on the post remaining present.
                return store.meals.get(meal).deleted;
            }
        });
        AppRun.await("the row gone", () -> FeedListTest.find(list, meal) < 0);
        // The success dialog is read only after the row is gone, so it is the latest dialog.
        assertEquals("Your post has been deleted", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // and one from its detail screen
        AppRun.row(list, FeedListTest.position(list, other)).findViewById(R.id.image_food).performClick();
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, AppRun.parceled(AppRun.awaitStarted(dashboard, "the post detail"))).setup().get();
        RecyclerView header = detail.findViewById(R.id.feed_detail_recycler_view);
        AppRun.row(header, 0).findViewById(R.id.three_dots_background).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.await("the second post deleted", () -> {
            synchronized (store) {
                return store.meals.get(other).deleted;
            }
        });
        // The message is awaited, because the latest dialog may still be the confirmation until
        // the backend answers.
        AppRun.await("the deleted dialog", () -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals("Your post has been deleted"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Acknowledging the message closes the detail screen.
        assertTrue(detail.isFinishing());
        // The dashboard list is checked without waiting: the post is already gone there once the
        // detail screen closes.
        assertTrue(FeedListTest.find(list, other) < 0);
    }

    @Test
    public void deleteWhileAnotherFeedHasNoPageYet() {
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.tidy@example.com"));
        String meal = AppRun.newPost("f1.tidy@example.com", "item-3", 3, "Gone soon.");
        RecyclerView list = FeedListTest.list(dashboard, 0);
        FeedListTest.pull(dashboard);
        AppRun.await("my post in the feed", () -> FeedListTest.find(list, meal) >= 0);
        // a user's feed whose first page does not come
        BackendServer.failNext("CF-getNewsFeed", "Service unavailable");
        // A second feed screen for another user stays open while a post is deleted from the
        // dashboard.
        Robolectric.buildActivity(FeedActivity.class, new Intent(dashboard, FeedActivity.class)
                .putExtra("userId", Store.identityFor("google:ann.lee@example.com")).putExtra("searchText", "Ann Lee")).setup();

        AppRun.row(list, FeedListTest.find(list, meal)).findViewById(R.id.three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The delete must still remove the row and report success with the other feed holding no
        // page.
        AppRun.await("the row gone", () -> FeedListTest.find(list, meal) < 0);
        assertEquals("Your post has been deleted", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void reportAPostThenItIsAlreadyReported() {
        // The post belongs to another user, so its menu offers report but not delete.
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-13", 2, "Soggy.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.reporter@example.com"));
        RecyclerView list = FeedListTest.list(dashboard, 0);
        int position = FeedListTest.position(list, meal);

        AppRun.row(list, position).findViewById(R.id.three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().findItem(R.id.menu_delete).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_report));
        // The dialog fragment is looked up by its tag once it is attached, which is awaited.
        AppRun.await("the report dialog", () -> dashboard.getSupportFragmentManager().findFragmentByTag("report_fragment") != null);
        Dialog report = ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("report_fragment")).getDialog();
        // a reason is needed, and "Other" needs words
        assertFalse(report.findViewById(R.id.btnSubmit).isEnabled());
        report.findViewById(R.id.btn_other).performClick();
        assertFalse(report.findViewById(R.id.btnSubmit).isEnabled());
        ((EditText) report.findViewById(R.id.fragment_report_edittext)).setText("Not the dish named");
        assertTrue(report.findViewById(R.id.btnSubmit).isEnabled());
        report.findViewById(R.id.btnSubmit).performClick();

        String me = Store.identityFor("google:f1.reporter@example.com");
        Store store = BackendServer.store();
        AppRun.await("the report at the backend", () -> {
            synchronized (store) {
                // Reports are stored per meal, keyed by the reporter's identity.
                return store.meals.get(meal).reports.containsKey(me);
            }
        });
        AppRun.await("the thanks", () -> {
            Dialog thanks = ShadowDialog.getLatestDialog();
            // Either there is no dialog yet, or the latest dialog lacks the message view. In both
            // cases the message is null and the wait continues.
            TextView message = thanks == null ? null : thanks.findViewById(R.id.success_fail_message);
            return message != null && message.getText().toString().equals("Thanks! We've received your report");
        });

        AppRun.row(list, position).findViewById(R.id.three_dots_background).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Once the report is recorded, the menu item is retitled and disabled.
        assertEquals("You have already reported this item", menu.getMenu().findItem(R.id.menu_report).getTitle().toString());
        assertFalse(menu.getMenu().findItem(R.id.menu_report).isEnabled());
    }

    @Test
    public void aFailedReportSaysSoAndTheReportDialogOutlivesARebuiltScreen() {
        String meal = AppRun.newPost("ben.ortiz@example.com", "item-14", 3, "Cold.");
        Intent next = AppRun.signInWithGoogle(AppRun.launch().get(), "f1.rebuilt@example.com");
        // The controller is kept so the activity can be recreated mid-test and destroyed at the
        // end.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        try {
            RecyclerView list = FeedListTest.list(controller.get(), 0);
            int position = FeedListTest.position(list, meal);
            Dialog report = openReport(controller.get(), list, position);
            report.findViewById(R.id.btn_incorrect).performClick();
            // The failure is armed after the reason is chosen and just before submit, so only the
            // report call fails.
            BackendServer.failNext("CF-reportIssue", "Internal error");
            report.findViewById(R.id.btnSubmit).performClick();
            AppRun.await("the error", () -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
            // On failure, the report dialog closes as well as showing the toast.
            AppRun.await("the dialog to close", () -> controller.get().getSupportFragmentManager().findFragmentByTag("report_fragment") == null);

            openReport(controller.get(), list, position);
            // the device turns: the screen and the dialog are built anew
            controller.recreate();
            // The fragment is fetched from the new activity's manager. References from before
            // recreate belong to the destroyed screen.
            DialogFragment rebuilt = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("report_fragment");
            // The restored fragment builds its dialog anew, so the test waits until it is showing
            // before using it.
            AppRun.await("the rebuilt dialog", () -> rebuilt.getDialog() != null && rebuilt.getDialog().isShowing());
            rebuilt.getDialog().findViewById(R.id.btn_incorrect).performClick();
            rebuilt.getDialog().findViewById(R.id.btnSubmit).performClick();
            String me = Store.identityFor("google:f1.rebuilt@example.com");
            Store store = BackendServer.store();
            AppRun.await("the report at the backend", () -> {
                synchronized (store) {
                    return store.meals.get(meal).reports.containsKey(me);
                }
            });
        } finally {
            // The activity was built here rather than through AppRun.dashboard, so the test tears
            // it down itself, even if it fails.
            controller.pause().stop().destroy();
        }
    }

    /**
     * The tap, the menu choice and the wait for the "report_fragment" tag follow the same order as
     * in the previous test. The tagged fragment's dialog is returned.
     */
    private static Dialog openReport(DashboardActivity dashboard, RecyclerView list, int position) {
        AppRun.row(list, position).findViewById(R.id.three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_report));
        AppRun.await("the report dialog", () -> dashboard.getSupportFragmentManager().findFragmentByTag("report_fragment") != null);
        return ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("report_fragment")).getDialog();
    }

    @Test
    public void shareAPostImage() throws Exception {
        String meal = AppRun.newPost("ann.lee@example.com", "item-2", 5, "Earthy.");
        // a fresh process: no permission request of an earlier run is pending in Dexter
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f1.sharer@example.com"));
        // the device's gallery: Robolectric has no media provider, so the first picture inserted is kept here
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Whatever the app writes to this content URI lands in the gallery stream, so its bytes
        // can be decoded below.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        RecyclerView list = FeedListTest.list(dashboard, 0);
        int position = FeedListTest.position(list, meal);

        // storage refused for good: the way to the settings
        AppRun.row(list, position).findViewById(R.id.txt_share).performClick();
        Intent ask = AppRun.awaitStarted(dashboard, "the permission request");
        // The permission activity must resolve, or the app could not start it on a device.
        assertNotNull(dashboard.getPackageManager().resolveActivity(ask, 0));
        ActivityController<DexterActivity> prompt = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        // The denial is delivered with the request code of the permission the prompt asked for, as
        // the system would return it.
        prompt.get().onRequestPermissionsResult(shadowOf(prompt.get()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The prompt is torn down before the dialog is awaited, as the screen would be when the
        // system answers.
        prompt.pause().stop().destroy();
        AppRun.await("the settings dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals("Please enable storage permission from settings"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive action opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());

        // With the permission granted, the same tap now shares instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.row(list, position).findViewById(R.id.txt_share).performClick();
        Intent chooser = AppRun.awaitStarted(dashboard, "the share chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream is the same URI the gallery output was registered for.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The bytes written to the gallery must decode as a bitmap, which shows an image was saved
        // and not just a URI shared.
        assertNotNull(BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()));
    }

    /**
     * True while the user's identity is a key in the meal's yums map. The store lock is held for
     * the read.
     */
    static boolean yummed(String meal, String user) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.meals.get(meal).yums.containsKey(user);
        }
    }

    /**
     * True while the store holds a follow record from the follower to the followee. A null from
     * store.follow means there is none.
     */
    static boolean follows(String follower, String followee) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.follow(follower, followee) != null;
        }
    }
}
