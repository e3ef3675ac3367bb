/*
 * Robolectric tests of the screens reached from the profile's settings and header. The About test
 * opens each policy page in the About screen's web view and checks that back returns to the About
 * home, not out of the screen. It then opens the licences dialog. The social test seeds three
 * linked networks and checks the view intents their header icons start. The log-out test finishes
 * the log-out after the settings screen is already destroyed. It collects RxJava's undeliverable
 * errors so that a crash shows up as a failed assertion.
 */
package com.ellaren.cameraeatsfirst.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.AboutActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileSettingActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Runs on AppTestRunner with native graphics, so AppRun.saveScreen can render the About screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @After
    public void closeDashboard() {
        ProfileRun.close();
    }

    @Test
    public void settingsOpenAboutWithItsPagesAndLicences() {
        // A new account that signs in with no seeded data is enough to reach settings.
        DashboardActivity dashboard = ProfileRun.signIn("pia.seven@example.com");
        ProfileSettingActivity settings = ProfileRun.openSettings(dashboard, ProfileRun.openMe(dashboard));
        settings.findViewById(R.id.profile_setting_about).performClick();
        Intent intent = AppRun.awaitStarted(settings, "About");
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        View home = about.findViewById(R.id.about_home);
        WebView page = about.findViewById(R.id.about_webview);

        // The three arrays line up by index: each link, the action-bar title it sets, and the URL
        // its page loads.
        int[] links = {R.id.about_terms_of_service_view, R.id.about_privacy_policy_view, R.id.about_community_guidelines_view};
        String[] titles = {"Terms of Service", "Privacy Policy", "Community Guidelines"};
        String[] urls = {"http://app.example/terms/", "http://app.example/privacy/", "http://app.example/guidelines/"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            assertEquals(titles[i], about.getSupportActionBar().getTitle().toString());
            // Opening a page hides the About home and shows the web view in the same activity.
            assertEquals(View.GONE, home.getVisibility());
            assertEquals(View.VISIBLE, page.getVisibility());
            assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
            // back closes the page, not the screen
            about.onBackPressed();
            assertEquals(View.VISIBLE, home.getVisibility());
            assertEquals(View.GONE, page.getVisibility());
            assertEquals("About", about.getSupportActionBar().getTitle().toString());
        }

        // The licences open as a dialog, not as a page in the web view.
        about.findViewById(R.id.about_licenses_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        System.out.println("saved " + AppRun.saveScreen(about, "profile-about"));
    }

    @Test
    public void socialIconsOpenTheLinkedAccounts() {
        String me = "pia.links@example.com";
        // The user is added before sign-in, so the three networks are already linked when the
        // header first loads.
        ProfileRun.addUser(me, "Pia", "Links");
        ProfileRun.addSocial(me, "instagram", "pia_ig", false);
        ProfileRun.addSocial(me, "twitter", "pia_tw", false);
        // The Facebook account is stored as a full URL, and the icon passes it through as the
        // intent's data unchanged.
        ProfileRun.addSocial(me, "facebook", "https://www.facebook.com/100000000000077", false);
        DashboardActivity dashboard = ProfileRun.signIn(me);
        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        View header = profile.getView();
        // The icons become enabled only after the linked accounts arrive from the backend.
        AppRun.await("the linked accounts", () -> header.findViewById(R.id.my_profile_icon_fb).isEnabled()
                && header.findViewById(R.id.my_profile_icon_instagram).isEnabled()
                && header.findViewById(R.id.my_profile_icon_twitter).isEnabled());

        header.findViewById(R.id.my_profile_icon_instagram).performClick();
        Intent instagram = AppRun.awaitStarted(dashboard, "Instagram");
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        // The Instagram intent is a view of a web address aimed at the Instagram app's package.
        // Twitter instead gets its own scheme.
        assertEquals("http://instagram.com/_u/pia_ig", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
        header.findViewById(R.id.my_profile_icon_twitter).performClick();
        assertEquals("twitter://user?screen_name=pia_tw", AppRun.awaitStarted(dashboard, "Twitter").getDataString());
        header.findViewById(R.id.my_profile_icon_fb).performClick();
        assertEquals("https://www.facebook.com/100000000000077", AppRun.awaitStarted(dashboard, "Facebook").getDataString());
    }

    @Test
    public void logOutFinishesWhenTheSettingsScreenClosedBeforeTheAnswer() {
        List<Throwable> crashes = new ArrayList<>();
        // RxJava hands errors it cannot deliver to this handler. Collecting them turns a crash
        // after the screen is destroyed into a failed assertion instead of a lost one.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            DashboardActivity dashboard = ProfileRun.signIn("pia.leaves@example.com");
            ProfileRun.openMe(dashboard).getView().findViewById(R.id.my_profile_settings).performClick();
            ActivityController<ProfileSettingActivity> settings = Robolectric.buildActivity(ProfileSettingActivity.class,
                    AppRun.awaitStarted(dashboard, "Settings")).setup();
            // the backend answers only after the screen is gone
            synchronized (BackendServer.store()) {
                settings.get().findViewById(R.id.profile_setting_logout).performClick();
                settings.pause().stop().destroy();
            }
            // The Google sign-in is cleared even though the screen that started the log-out is
            // gone.
            AppRun.await("signed out", () -> GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()) == null);
            assertTrue("no crash: " + crashes, crashes.isEmpty());
        } finally {
            // Resetting the handler in finally keeps the collector from catching errors in later
            // tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
