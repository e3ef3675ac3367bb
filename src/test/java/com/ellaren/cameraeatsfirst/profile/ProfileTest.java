/*
 * Robolectric tests of the profile screens, with seed data written into the backend store through
 * ProfileRun. One test reads the header and tab counts on the user's own Me tab. Another opens a
 * follower's profile, checks their bio, counts and linked networks, then follows and unfollows
 * them. A third checks that an unfollow waits for the confirmation, for the network and for a
 * fresh session. Each test waits on the UI with AppRun.await, because the screens load from the
 * backend asynchronously. It then checks the store under its lock.
 */
package com.ellaren.cameraeatsfirst.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.afollestad.materialdialogs.DialogAction;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/**
 * Runs on AppTestRunner with native graphics, so AppRun.saveScreen can render real screenshots.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @After
    public void closeDashboard() {
        // Closes the dashboard the test signed into, even when the test failed partway.
        ProfileRun.close();
    }

    @Test
    public void meTabShowsHeaderCountsAndTabs() {
        String me = "pia.one@example.com";
        // The posts and follows are seeded after sign-in. The profile reads them only when the Me
        // tab opens.
        DashboardActivity dashboard = ProfileRun.signIn(me);
        // Seeds two posts (one rated, one unrated), two followers and one followee, so the three
        // tabs show distinct counts: 2, 2 and 1.
        ProfileRun.addPost(me, "item-1", ProfileRun.at(1, 12, 0), 4, "Good");
        ProfileRun.addPost(me, "item-5", ProfileRun.at(2, 12, 0), null, null);
        ProfileRun.addUser("pia.onefan1@example.com", "Fan", "One");
        ProfileRun.addUser("pia.onefan2@example.com", "Fan", "Two");
        ProfileRun.addFollow("pia.onefan1@example.com", me);
        ProfileRun.addFollow("pia.onefan2@example.com", me);
        ProfileRun.addFollow(me, "pia.onefan1@example.com");

        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        TabLayout tabs = profile.getView().findViewById(R.id.my_profile_tabs);
        // The counts load asynchronously, so the test waits for the first two. The text must match
        // the app's labels exactly, including their spacing.
        AppRun.await("the counts", () -> "2 \n My Posts".equals(String.valueOf(tabs.getTabAt(0).getText()))
                && "2\n Followers".equals(String.valueOf(tabs.getTabAt(1).getText())));
        // The Following count is asserted only after the wait, which assumes it arrives together
        // with the other two.
        assertEquals("1\n Following", String.valueOf(tabs.getTabAt(2).getText()));
        assertEquals("Pia One", ((TextView) profile.getView().findViewById(R.id.my_profile_user_name)).getText().toString());
        System.out.println("saved " + AppRun.saveScreen(dashboard, "profile-me"));
    }

    @Test
    public void anotherUsersProfileShowsTheirInfoAndFollowsAndUnfollows() {
        String me = "pia.two@example.com";
        String cook = "pia.cook@example.com";
        ProfileRun.addUser(cook, "Pia", "Cook");
        Store s = BackendServer.store();
        synchronized (s) {
            // user() returns the store's object outside the lock, so the bio is changed under the
            // lock taken here.
            ProfileRun.user(cook).bio = "Bakes bread.";
        }
        // Only Instagram is linked, which the icon assertions below rely on.
        ProfileRun.addSocial(cook, "instagram", "piacook", false);
        ProfileRun.addPost(cook, "item-13", ProfileRun.at(1, 9, 0), 5, "Warm and flaky");
        DashboardActivity dashboard = ProfileRun.signIn(me);
        // The cook follows me after sign-in. The cook then appears as my one follower, and their
        // own Following count becomes 1.
        ProfileRun.addFollow(cook, me);

        // Me → Followers → the follower's name opens their profile
        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        RecyclerView followers = ProfileRun.list(profile, 0);
        // The adapter's count runs one above the number of people: one follower gives 2 here, and
        // none gives 1 further down. Child 0 is the follower's row, whose name is clicked.
        AppRun.await("the follower row", () -> followers.getAdapter().getItemCount() == 2 && followers.getChildCount() > 0);
        ((TextView) followers.getChildAt(0).findViewById(R.id.item_followpeople_primarytext)).performClick();
        Intent open = AppRun.awaitStarted(dashboard, "the user's profile");
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        // The profile activity keeps its fragment under the tag "0", which is reused for the other
        // user's profile.
        MyProfileFragment theirs = (MyProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        View view = theirs.getView();
        RecyclerView theirFollowers = ProfileRun.list(theirs, 0);
        TabLayout tabs = view.findViewById(R.id.my_profile_tabs);
        // The expected counts follow from the seeding: the cook has 1 post, no followers yet, and
        // follows me.
        AppRun.await("the user's counts", () -> "1\n Posts".equals(String.valueOf(tabs.getTabAt(0).getText()))
                && "0\n Followers".equals(String.valueOf(tabs.getTabAt(1).getText()))
                && "1\n Following".equals(String.valueOf(tabs.getTabAt(2).getText())));
        TextView tagLine = view.findViewById(R.id.my_profile_tag_line);
        AppRun.await("the bio", () -> "Bakes bread.".equals(tagLine.getText().toString()));
        assertEquals("Pia Cook", ((TextView) view.findViewById(R.id.my_profile_user_name)).getText().toString());
        assertTrue(view.findViewById(R.id.my_profile_icon_instagram).isEnabled());
        assertFalse(view.findViewById(R.id.my_profile_icon_fb).isEnabled());
        assertFalse(view.findViewById(R.id.my_profile_icon_twitter).isEnabled());

        // Follow, then unfollow after the confirmation
        TextView follow = view.findViewById(R.id.profile_followpeople_button);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        AppRun.await("following", () -> "Following".equals(follow.getText().toString()));
        assertEquals("You are now following Pia Cook", ShadowToast.getTextOfLatestToast());
        // After the follow, the cook's Followers list holds me: one person, so the count is 2.
        AppRun.await("me among their followers", () -> theirFollowers.getAdapter().getItemCount() == 2);
        synchronized (s) {
            assertNotNull(s.follow(ProfileRun.userId(me), ProfileRun.userId(cook)));
        }
        // On a button that reads Following, a tap asks for confirmation first. Only the dialog's
        // positive action unfollows.
        follow.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.await("unfollowed", () -> "Follow".equals(follow.getText().toString()));
        synchronized (s) {
            assertNull(s.follow(ProfileRun.userId(me), ProfileRun.userId(cook)));
        }
        // The count is back to 1, meaning no followers.
        AppRun.await("no followers of theirs", () -> theirFollowers.getAdapter().getItemCount() == 1);
        System.out.println("saved " + AppRun.saveScreen(activity, "profile-other"));
    }

    @Test
    public void unfollowWaitsForTheConfirmationTheNetworkAndAFreshSession() {
        String me = "pia.three@example.com";
        String cook = "pia.cook3@example.com";
        ProfileRun.addUser(cook, "Pia", "Cookthree");
        DashboardActivity dashboard = ProfileRun.signIn(me);
        ProfileRun.addFollow(me, cook);
        Store s = BackendServer.store();

        // Me → Following → the followed user's profile
        RecyclerView following = ProfileRun.list(ProfileRun.openMe(dashboard), 1);
        AppRun.await("the followed user", () -> following.getAdapter().getItemCount() == 2);
        // The row's avatar opens the profile too, not only the name tapped in the other test.
        AppRun.row(following, 0).findViewById(R.id.item_followpeople_circleimageview).performClick();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                AppRun.awaitStarted(dashboard, "the user's profile")).setup().get();
        TextView follow = activity.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.profile_followpeople_button);
        assertEquals("Following", follow.getText().toString());

        // "No, go back" keeps the follow
        follow.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // offline: only a message
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline tap.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app treats the device as offline. The tap then shows a toast
        // and no confirmation dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        follow.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Restored so the session steps below, and later tests, run online.
        shadowOf(network).setActiveNetworkInfo(online);
        synchronized (s) {
            assertNotNull(s.follow(ProfileRun.userId(me), ProfileRun.userId(cook)));
        }

        // the session has expired: the unfollow fails while the app signs in again; tapping again unfollows
        CognitoCachingCredentialsProvider session = AppRun.expireSession(me);
        follow.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the app has stored a Google login that no longer carries the expired marker.
        AppRun.await("the app signed in again", () -> !session.getLogins().get("accounts.google.com").endsWith(":expired"));
        // The unfollow made with the expired session did not happen: the button still reads
        // Following and the follow is still in the store.
        assertEquals("Following", follow.getText().toString());
        synchronized (s) {
            assertNotNull(s.follow(ProfileRun.userId(me), ProfileRun.userId(cook)));
        }
        // With the fresh session, the same confirm-and-unfollow now succeeds.
        follow.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.await("unfollowed", () -> "Follow".equals(follow.getText().toString()));
        synchronized (s) {
            assertNull(s.follow(ProfileRun.userId(me), ProfileRun.userId(cook)));
        }
    }
}
