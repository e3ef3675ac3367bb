package com.ellaren.cameraeatsfirst.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.login.GoogleSignInActivity;
import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.internal.SignInStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import backend.Store;

/** S1-S5: the start screen, signing in with Google or Facebook, signed in already, failure and retry. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    static Store.User user(String token) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.users.get(Store.identityFor(token));
        }
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Taps the Facebook button and answers the login dialog with the account. */
    static Intent signInWithFacebook(LoginActivity login, String userId, String name, String email) {
        LoginManager.setAccount(userId, name, email, false);
        login.findViewById(R.id.btnLoginFacebook).performClick();
        Intent dialog = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(dialog, Activity.RESULT_OK, dialog);
        shadowOf(login).getNextStartedActivity();
        return AppRun.awaitStarted(login, "the next screen");
    }

    @Test
    public void startShowsTheIntroSlidesAndBothSignInButtons() {
        LoginActivity login = AppRun.launch().get();
        AppRun.await("the sign-in buttons", () -> shown(login, R.id.btnLoginGoogle));
        assertTrue(shown(login, R.id.btnLoginFacebook));
        assertTrue(!shown(login, R.id.login_progressbar));
        AppRun.saveScreen(login, "start-intro");
        ViewPager pager = login.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) login.findViewById(R.id.indicator)).getChildCount());
        TextView title = pager.getChildAt(0).findViewById(R.id.slide_title);
        assertEquals("Find your next meal", title.getText().toString());
        pager.setCurrentItem(2, false);
        AppRun.saveScreen(login, "start-intro-3");
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.slide_title);
            if (t.getText().toString().equals("Be a tastemaker")) {
                last = t;
            }
        }
        assertTrue("the third slide", last != null && last.isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void googleSignInOfAKnownUserLoadsTheProfileAndCounts() {
        UserProfile.setFirstName(null);
        UserProfile.setPostCount(0);
        UserProfile.setFollowerCount(0);
        UserProfile.setFollowingCount(0);
        LoginActivity login = AppRun.launch().get();
        Intent next = AppRun.signInWithGoogle(login, "ann.lee@example.com");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(DashboardActivity.class, next).setup();
        String id = Store.identityFor("google:ann.lee@example.com");
        Store store = BackendServer.store();
        int followers;
        int following;
        int posts = 0;
        synchronized (store) {
            followers = store.followerCount(id);
            following = store.followingCount(id);
            for (Store.Meal meal : store.meals.values()) {
                if (meal.user_id.equals(id) && meal.live()) {
                    posts++;
                }
            }
        }
        int expectedPosts = posts;
        AppRun.await("the counts", () -> UserProfile.getFollowerCount() == followers
                && UserProfile.getFollowingCount() == following && UserProfile.getPostCount() == expectedPosts);
        assertEquals("Ann", UserProfile.getFirstName());
        assertEquals("Lee", UserProfile.getLastName());
        assertEquals("annlee_eats", UserProfile.getInstagramInfo().getUserName());
        assertTrue(posts > 0 && followers > 0);
    }

    @Test
    public void googleSignInOfANewUserRegistersThem() {
        String email = "nora.new@example.com";
        LoginActivity login = AppRun.launch().get();
        Intent next = AppRun.signInWithGoogle(login, email);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DashboardActivity.class, next).setup();
        AppRun.await("the registration", () -> user("google:" + email).registered);
        Store.User user = user("google:" + email);
        assertEquals(email, user.email);
        assertEquals("Nora", user.first_name);
        assertEquals("New", user.last_name);
        AppRun.await("the new profile", () -> "Nora".equals(UserProfile.getFirstName()));
    }

    @Test
    public void facebookSignInRegistersANewUserAndIsRememberedOnTheNextStart() {
        String fbId = "100000000000777";
        LoginActivity login = AppRun.launch().get();
        AppRun.await("the sign-in buttons", () -> shown(login, R.id.btnLoginFacebook));
        Intent next = signInWithFacebook(login, fbId, "Fay Brook", "fay.brook@example.com");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DashboardActivity.class, next).setup();
        AppRun.await("the registration", () -> user("facebook:" + fbId).registered);
        assertEquals("https://graph.facebook.com/" + fbId + "/picture?type=large", user("facebook:" + fbId).image_url);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent straight = AppRun.awaitStarted(again, "the dashboard without a tap");
        assertEquals(DashboardActivity.class.getName(), straight.getComponent().getClassName());
    }

    @Test
    public void cancellingTheAccountChoiceKeepsTheSignInButtons() {
        LoginActivity login = AppRun.launch().get();
        AppRun.await("the sign-in buttons", () -> shown(login, R.id.btnLoginGoogle));
        SignInStore.setAccountToPick(null, false);
        login.findViewById(R.id.btnLoginGoogle).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, picker);
        LoginManager.setAccount(null, null, null, false);
        login.findViewById(R.id.btnLoginFacebook).performClick();
        Intent dialog = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        AppRun.await("the screen to settle", () -> true);
        assertTrue(shown(login, R.id.btnLoginGoogle) && shown(login, R.id.btnLoginFacebook));
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        AppRun.await("the screen to settle", () -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void signedInWithGoogleAlreadyGoesStraightToTheDashboard() {
        LoginActivity login = AppRun.launch().get();
        AppRun.signInWithGoogle(login, "ben.ortiz@example.com");
        SignInStore.setAccountToPick(null, false);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent straight = AppRun.awaitStarted(again, "the dashboard without a tap");
        assertEquals(DashboardActivity.class.getName(), straight.getComponent().getClassName());
        assertTrue(!shown(again, R.id.btnLoginGoogle));
    }

    @Test
    public void failedSignInShowsRetryAndRetrySignsIn() {
        LoginActivity login = AppRun.launch().get();
        BackendServer.failNext("CF-auth", "Internal server error");
        SignInStore.setAccountToPick("rita.retry@example.com", false);
        login.findViewById(R.id.btnLoginGoogle).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, picker);
        shadowOf(login).getNextStartedActivity();
        AppRun.await("the retry button", () -> shown(login, R.id.login_btn_retry));
        assertTrue(!shown(login, R.id.login_progressbar));
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.login_btn_retry).performClick();
        assertTrue(shown(login, R.id.login_progressbar));
        Intent next = AppRun.awaitStarted(login, "the dashboard after retry");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void expiredGoogleTokenIsRefusedAndShowsRetry() {
        LoginActivity login = AppRun.launch().get();
        SignInStore.setAccountToPick("ed.expired@example.com", true);
        login.findViewById(R.id.btnLoginGoogle).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, picker);
        AppRun.await("the retry button", () -> shown(login, R.id.login_btn_retry));
        shadowOf(login).getNextStartedActivity();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(user("google:ed.expired@example.com"));
    }

    @Test
    public void googleConsentIsAskedBeforeTheSignInGoesOn() {
        String email = "cora.consent@example.com";
        LoginActivity login = AppRun.launch().get();
        GoogleAuthUtil.setConsentNeeded(true);
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        try {
            SignInStore.setAccountToPick(email, false);
            login.findViewById(R.id.btnLoginGoogle).performClick();
            Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
            shadowOf(login).receiveResult(picker, Activity.RESULT_OK, picker);
            AppRun.await("the consent screen", () -> (consent[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
            assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent[0].intent.getAction());
            assertEquals(101, consent[0].requestCode);
            long until = System.currentTimeMillis() + 2000;
            AppRun.await("a while without signing in", () -> {
                Intent started;
                while ((started = shadowOf(login).getNextStartedActivity()) != null) {
                    assertNull("signed in without consent", started.getComponent());
                }
                return System.currentTimeMillis() > until;
            });
        } finally {
            GoogleAuthUtil.setConsentNeeded(false);
        }
        shadowOf(login).receiveResult(consent[0].intent, Activity.RESULT_OK, null);
        Intent next = AppRun.awaitStarted(login, "the dashboard after consent");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void googleSignInScreenOffersSignInUntilSignedIn() {
        GoogleSignInActivity screen = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertTrue(shown(screen, R.id.sign_in_button) && !shown(screen, R.id.sign_out_button));
        SignInStore.setAccountToPick("gil.google@example.com", false);
        screen.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picker);
        assertTrue(shown(screen, R.id.sign_out_button) && !shown(screen, R.id.sign_in_button));
        screen.findViewById(R.id.sign_out_button).performClick();
        AppRun.await("sign-in again", () -> shown(screen, R.id.sign_in_button) && !shown(screen, R.id.sign_out_button));
    }
}
