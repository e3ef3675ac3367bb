/*
 * Checks the follower and following lists on the Me tab against data seeded in the store: paging,
 * search, following back, unfollowing after a confirmation, and the warning a refresh gives when
 * offline. Twelve followers get staggered timestamps so their order is known, and every count
 * asserted includes one closing row the list adds after the people. Follow changes are checked
 * both in the rows and tab titles and directly in the store under its lock.
 */
package com.ellaren.cameraeatsfirst.profile;

import static com.ellaren.cameraeatsfirst.AppRun.row;
import static com.ellaren.cameraeatsfirst.profile.ProfileRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.FollowUnfollowListFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowListTest {

    @After
    public void closeDashboard() {
        ProfileRun.close();
    }

    @Test
    public void followListsArePagedSearchedAndToggled() {
        String me = "pia.lists@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        // twelve followers, the newest first; the last one is Zed Quill
        Store s = BackendServer.store();
        // Each new follow is the last entry of s.follows, so its timestamp is set right after it
        // is added; now minus i makes follower 1 the newest and follower 12, the one with the
        // distinct name, the oldest, which puts it last.
        for (int i = 1; i <= 12; i++) {
            String fan = "pia.fan" + i + "@example.com";
            ProfileRun.addUser(fan, i == 12 ? "Zed" : "Fan", i == 12 ? "Quill" : "No" + i);
            ProfileRun.addFollow(fan, me);
            synchronized (s) {
                s.follows.get(s.follows.size() - 1).timestamp = Store.now() - i;
            }
        }
        ProfileRun.addUser("pia.chef@example.com", "Chef", "Two");
        // The user follows back only follower 1 and one user outside the list: two people, which
        // with the closing row gives the count of 3 awaited below.
        ProfileRun.addFollow(me, "pia.fan1@example.com");
        ProfileRun.addFollow(me, "pia.chef@example.com");

        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        TabLayout tabs = profile.getView().findViewById(R.id.my_profile_tabs);
        RecyclerView followers = ProfileRun.list(profile, 0);
        RecyclerView following = ProfileRun.list(profile, 1);
        // a page of ten (and the list's closing row), then the rest on scrolling
        AppRun.await("the first page", () -> followers.getAdapter().getItemCount() >= 11);
        assertEquals("Fan No1", text(row(followers, 0), R.id.item_followpeople_primarytext));
        // Follower 1 has one follower, the signed-in user, and no reviews.
        assertEquals("No review, 1 Follower", text(row(followers, 0), R.id.item_followpeople_secondarytext));
        // The button reads Following for someone the user follows and Follow for anyone else.
        assertEquals("Following", text(row(followers, 0), R.id.item_followpeople_button));
        assertEquals("Follow", text(row(followers, 1), R.id.item_followpeople_button));
        // Fetching row 9, the last of the first page, brings on the second page: 12 followers plus
        // the closing row make 13.
        row(followers, 9);
        AppRun.await("the second page", () -> followers.getAdapter().getItemCount() == 13);
        assertEquals("Zed Quill", text(row(followers, 11), R.id.item_followpeople_primarytext));
        AppRun.await("the following list", () -> following.getAdapter().getItemCount() == 3);

        // search among the followers, then back to the whole list
        EditText search = ProfileRun.tab(profile, FollowUnfollowListFragment.class, 0).getView().findViewById(R.id.follow_list_search);
        search.setText("zed");
        // The search ignores case here: "zed" matches one follower, which with the closing row
        // makes 2 items.
        AppRun.await("the search result", () -> followers.getAdapter().getItemCount() == 2);
        assertEquals("Zed Quill", text(row(followers, 0), R.id.item_followpeople_primarytext));
        search.setText("");
        AppRun.await("the first page again", () -> followers.getAdapter().getItemCount() >= 11);

        // follow a follower back: the row and the Following tab show it at once
        assertEquals("Fan No2", text(row(followers, 1), R.id.item_followpeople_primarytext));
        row(followers, 1).findViewById(R.id.item_followpeople_button).performClick();
        AppRun.await("followed", () -> "Following".equals(text(row(followers, 1), R.id.item_followpeople_button)));
        synchronized (s) {
            assertNotNull(s.follow(ProfileRun.userId(me), ProfileRun.userId("pia.fan2@example.com")));
        }
        // The Following list takes the new person at once: three people plus the closing row, with
        // the newest at row 0, and the Following tab at index 2 counts three.
        assertEquals(4, following.getAdapter().getItemCount());
        assertEquals("Fan No2", text(row(following, 0), R.id.item_followpeople_primarytext));
        assertEquals("3\n Following", String.valueOf(tabs.getTabAt(2).getText()));

        // unfollow from the Following tab, after the confirmation
        row(following, 0).findViewById(R.id.item_followpeople_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Once the dialog's positive button is pressed, the list drops back to two people plus the
        // closing row.
        AppRun.await("unfollowed", () -> following.getAdapter().getItemCount() == 3);
        synchronized (s) {
            assertNull(s.follow(ProfileRun.userId(me), ProfileRun.userId("pia.fan2@example.com")));
        }
        // The follower row switches back too, and the tab count falls to two.
        assertEquals("Follow", text(row(followers, 1), R.id.item_followpeople_button));
        assertEquals("2\n Following", String.valueOf(tabs.getTabAt(2).getText()));

        // offline, a pull to refresh only warns
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh stops at this toast.
        shadowOf(network).setActiveNetworkInfo(null);
        ((FollowUnfollowListFragment) ProfileRun.tab(profile, FollowUnfollowListFragment.class, 0)).onRefresh();
        assertEquals("Please check you internet connection", ShadowToast.getTextOfLatestToast());
    }
}
