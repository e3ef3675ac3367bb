/*
 * Exercises the Edit profile screen against the test backend: saving the name, website, bio and a
 * photo from the camera screen, linking, hiding and unlinking social accounts, and recovering from
 * an expired session or a failed backend call. Each test signs in, opens Me, opens the editor
 * through ProfileRun and works its fields, then waits for the activity to finish before reading
 * the user record from the store. Photos always take the same path: picture() writes a JPEG to the
 * cache dir and pickPhoto hands its path back as the camera screen's result. Helpers read the
 * store under its lock, as every direct store access in these tests does.
 */
package com.ellaren.cameraeatsfirst.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    @After
    public void closeDashboard() {
        ProfileRun.close();
    }

    @Test
    public void editProfileSavesNameWebsiteBioAndPhoto() throws IOException {
        String me = "pia.six@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        MyProfileFragment profile = ProfileRun.openMe(dashboard);
        EditProfileActivity edit = ProfileRun.openEditProfile(dashboard, profile);
        // The current image url is kept so later asserts can tell a new upload from no change.
        String oldImage = ProfileRun.user(me).image_url;

        EditText name = edit.findViewById(R.id.content_edit_profile_name_tv);
        assertEquals("Pia Six", name.getText().toString());
        // a name is needed
        name.setText("  ");
        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

        // On save the full name is split at the space: the store gets it back as a separate first
        // and last name.
        name.setText("Pia Sixtine");
        ((EditText) edit.findViewById(R.id.content_edit_profile_website_tv)).setText("https://pia.example/");
        ((EditText) edit.findViewById(R.id.content_edit_profile_bio_tv)).setText("Eats everything.");
        // a new photo: the camera screen hands back the picture's file
        edit.findViewById(R.id.edit_profile_profile_pic).performClick();
        // The editor starts the camera for a result with the edit_profile flag; the test answers
        // with RESULT_OK and a file_path extra, the way the camera screen hands back its picture.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("edit_profile", false));
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", picture()));

        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        // The activity finishing marks the end of the save; the store is read only after it.
        AppRun.await("the profile saved", edit::isFinishing);
        Store.User saved = ProfileRun.user(me);
        assertEquals("Pia", saved.first_name);
        assertEquals("Sixtine", saved.last_name);
        assertEquals("https://pia.example/", saved.website);
        assertEquals("Eats everything.", saved.bio);
        // Only inequality is checked, because the new url's value is not fixed by this test.
        assertNotEquals(oldImage, saved.image_url);

        // back on Me, the header shows it
        ProfileRun.backToDashboard();
        assertEquals("Pia Sixtine", ((TextView) profile.getView().findViewById(R.id.my_profile_user_name)).getText().toString());
        assertEquals("Eats everything.", ((TextView) profile.getView().findViewById(R.id.my_profile_tag_line)).getText().toString());
    }

    @Test
    public void editProfileLinksHidesAndUnlinksSocialAccounts() {
        String me = "pia.social@example.com";
        // The user and an Instagram link are seeded before sign-in, so the editor opens with
        // Instagram already linked.
        ProfileRun.addUser(me, "Pia", "Social");
        ProfileRun.addSocial(me, "instagram", "pia_ig", false);
        DashboardActivity dashboard = ProfileRun.signIn(me);
        EditProfileActivity edit = ProfileRun.openEditProfile(dashboard, ProfileRun.openMe(dashboard));

        // Instagram is linked: hide it, then unlink it
        assertEquals(View.VISIBLE, edit.findViewById(R.id.social_linked_options_instagram).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.social_link_instagram).getVisibility());
        edit.findViewById(R.id.social_visible_instagram).performClick();
        // social() can return null, so each poll checks for the entry before reading its fields.
        AppRun.await("Instagram hidden", () -> social(me, "instagram") != null && social(me, "instagram").is_private);
        edit.findViewById(R.id.social_delete_link_instagram).performClick();
        AppRun.await("Instagram unlinked", () -> social(me, "instagram") == null);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.social_link_instagram).getVisibility());

        // link Twitter
        com.jaychang.sa.twitter.SimpleAuth.setAccount("tw-42", "pia_tw");
        try {
            edit.findViewById(R.id.social_link_twitter).performClick();
            AppRun.await("Twitter linked", () -> social(me, "twitter") != null && "pia_tw".equals(social(me, "twitter").user_name));
        } finally {
            com.jaychang.sa.twitter.SimpleAuth.setAccount(null, null);
        }
        // A newly linked account starts out public.
        assertFalse(social(me, "twitter").is_private);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.social_linked_options_twitter).getVisibility());

        // link Facebook: its login dialog, then the profile link from the Graph
        LoginManager.setAccount("100000000000042", "Pia Social", me, false);
        try {
            edit.findViewById(R.id.social_link_fb).performClick();
            ShadowActivity.IntentForResult login = shadowOf(edit).getNextStartedActivityForResult();
            shadowOf(edit).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
            AppRun.await("Facebook linked", () -> social(me, "facebook") != null);
        } finally {
            LoginManager.setAccount(null, null, null, false);
        }
        // For Facebook the stored user name is the profile link built from the account id, not the
        // display name.
        assertEquals("https://www.facebook.com/100000000000042", social(me, "facebook").user_name);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.social_linked_options_fb).getVisibility());
    }

    @Test
    public void saveSignsInAgainAfterATokenErrorAndRetries() {
        String me = "pia.retry@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        EditProfileActivity edit = ProfileRun.openEditProfile(dashboard, ProfileRun.openMe(dashboard));
        ((EditText) edit.findViewById(R.id.content_edit_profile_bio_tv)).setText("Back again.");
        // With the session expired the save meets a token error; it must sign in again and retry
        // by itself, so the activity still finishes and the new bio is stored.
        AppRun.expireSession(me);
        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        AppRun.await("the profile saved", edit::isFinishing);
        assertEquals("Back again.", ProfileRun.user(me).bio);
    }

    @Test
    public void aNewPhotoIsCheckedAgainAfterATokenErrorWithoutAnError() throws IOException {
        String me = "pia.photo@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        EditProfileActivity edit = ProfileRun.openEditProfile(dashboard, ProfileRun.openMe(dashboard));
        String oldImage = ProfileRun.user(me).image_url;
        // Here the session expires before the photo is picked, so the photo check is the call that
        // meets the token error; it must retry quietly, leaving no error toast and the new image
        // saved.
        AppRun.expireSession(me);
        pickPhoto(edit);
        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        AppRun.await("the profile saved", edit::isFinishing);
        assertNotEquals(oldImage, ProfileRun.user(me).image_url);
        assertFalse(ShadowToast.showedToast("Something went wrong"));
    }

    @Test
    public void aPhotoPickedAfterAFailedSaveWaitsForTheNextSave() throws IOException {
        String me = "pia.wait@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        EditProfileActivity edit = ProfileRun.openEditProfile(dashboard, ProfileRun.openMe(dashboard));
        String oldImage = ProfileRun.user(me).image_url;
        // failNext makes the next call to the named backend function fail with the given error;
        // here that call is the profile save.
        BackendServer.failNext("CF-saveUsers", "Internal error");
        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        AppRun.await("the save failed", () -> ShadowToast.showedToast("Something went wrong"));

        // The image count rising shows the photo check ran; the extra second then gives any save
        // the check might start by itself time to happen, and the asserts show none did.
        int images = imageCount();
        pickPhoto(edit);
        AppRun.await("the photo checked", () -> imageCount() > images);
        long end = System.currentTimeMillis() + 1000;
        AppRun.await("a second", () -> System.currentTimeMillis() > end);
        assertFalse(edit.isFinishing());
        assertEquals(oldImage, ProfileRun.user(me).image_url);

        // Only this second tap of Save stores the new image.
        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        AppRun.await("the profile saved", edit::isFinishing);
        assertNotEquals(oldImage, ProfileRun.user(me).image_url);
    }

    @Test
    public void aSaveWaitingForAFailedPhotoCheckEndsWithTheError() throws IOException {
        String me = "pia.stuck@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        EditProfileActivity edit = ProfileRun.openEditProfile(dashboard, ProfileRun.openMe(dashboard));
        // This time the photo check fails, and Save is tapped while the save is still waiting on
        // it; the save must end with the error toast and its spinner gone, with the editor left
        // open.
        BackendServer.failNext("CF-imageDetection", "Internal error");
        pickPhoto(edit);
        edit.findViewById(R.id.edit_profile_edit_save).performClick();
        AppRun.await("the error", () -> ShadowToast.showedToast("Something went wrong"));
        AppRun.await("the spinner gone", () -> edit.getSupportFragmentManager().findFragmentByTag("") == null);
        assertFalse(edit.isFinishing());
    }

    /** Profile photo → the camera screen, which hands back the picture's file. */
    private static void pickPhoto(EditProfileActivity edit) throws IOException {
        edit.findViewById(R.id.edit_profile_profile_pic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", picture()));
    }

    private static int imageCount() {
        // Counts the images in the backend store under the store's lock.
        Store s = BackendServer.store();
        synchronized (s) {
            return s.images.size();
        }
    }

    private static Store.Social social(String email, String network) {
        // Returns the user's entry for the network, or null when the map has none; the user must
        // exist in the store or the lookup itself fails.
        Store s = BackendServer.store();
        synchronized (s) {
            return s.users.get(ProfileRun.userId(email)).social.get(network);
        }
    }

    /** A photo file as the camera screen leaves it. */
    private static String picture() throws IOException {
        // A solid 200×200 bitmap compressed to JPEG at quality 90; every call writes the same file
        // in the cache dir, so each new photo replaces the last one.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 128, 128));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "profile-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
