/*
 * Tests the follow button on a follow row in the notification list. A user who already follows the
 * signed-in user gets a row whose button starts at Follow. Tapping it stores the reverse follow in
 * the backend Store and turns the label to Following. A second tap asks for confirmation and
 * removes that follow. When offline, the tap ends in an error toast and changes neither the label
 * nor the store.
 */
package com.ellaren.cameraeatsfirst.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** N3: follow back from a follow row, and unfollow after confirming. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowBackTest {

    /**
     * Runs after every test so the dashboard built by signIn is destroyed before the next test
     * signs in.
     */
    @After
    public void closeApp() {
        NotificationRun.close();
    }

    /**
     * NotificationRun.row matches a substring of the row's top line and throws an AssertionError
     * when no row matches. The button is looked up again on every read, so each read sees the row
     * the list shows at that moment.
     */
    private static TextView button(NotificationFragment fragment, String name) {
        return NotificationRun.row(fragment, name).findViewById(R.id.notification_followpeople_button);
    }

    /**
     * Returns null when the store holds no follow from follower to followee. The store's lock is
     * held here, as in every store access in these tests.
     */
    private static Store.Follow follow(String follower, String followee) {
        Store s = BackendServer.store();
        synchronized (s) {
            return s.follow(NotificationRun.userId(follower), NotificationRun.userId(followee));
        }
    }

    @Test
    public void followBackThenUnfollowAfterConfirming() {
        String me = "fiona.back@example.com";
        String fan = "gus.fan@example.com";
        NotificationRun.addUser(fan, "Gus", "Fan");
        DashboardActivity dashboard = NotificationRun.signIn(me);
        // The follow is seeded before the tab opens, so the first load of the list already has the
        // follow row.
        NotificationRun.follow(fan, me);
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);

        // The label reads Follow because the signed-in user does not yet follow back.
        assertEquals("Follow", button(fragment, "Gus Fan").getText().toString());
        button(fragment, "Gus Fan").performClick();
        // The follow request completes asynchronously, so the label is polled rather than read
        // once.
        AppRun.await("following", () -> "Following".equals(button(fragment, "Gus Fan").getText().toString()));
        assertEquals("You are now following Gus Fan", ShadowToast.getTextOfLatestToast());
        // The direction is signed-in user to fan, the reverse of the seeded follow.
        assertNotNull(follow(me, fan));

        // A tap on a Following button does not unfollow at once. It opens a confirmation, read
        // here as the latest dialog.
        button(fragment, "Gus Fan").performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to unfollow Gus Fan ?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.await("unfollowed", () -> "Follow".equals(button(fragment, "Gus Fan").getText().toString()));
        assertEquals("You have unfollowed Gus Fan", ShadowToast.getTextOfLatestToast());
        assertNull(follow(me, fan));
    }

    @Test
    public void followBackOfflineAsksToTryAgain() {
        String me = "felix.back@example.com";
        String fan = "gia.fan@example.com";
        NotificationRun.addUser(fan, "Gia", "Fan");
        DashboardActivity dashboard = NotificationRun.signIn(me);
        NotificationRun.follow(fan, me);
        NotificationFragment fragment = NotificationRun.openNotifications(dashboard);
        // The finally block restores online mode even when the await fails, so later tests are not
        // left offline.
        try {
            AppRun.setOffline(true);
            button(fragment, "Gia Fan").performClick();
            AppRun.await("the error", () -> "Error !! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.setOffline(false);
        }
        // The failed request leaves the label at Follow and stores no follow.
        assertEquals("Follow", button(fragment, "Gia Fan").getText().toString());
        assertNull(follow(me, fan));
    }
}
