/*
 * Drives the camera flow end to end under Robolectric with native graphics. Each test signs a user
 * in, opens the camera from the dashboard or from Edit profile, and follows the intent each screen
 * starts into the next screen through CameraRun. CameraView is given a generated picture file that
 * stands as the camera's image. ResultHolder carries the saved or cropped file's path from screen
 * to screen, so the assertions read the image back from that path and sample its pixels for the
 * colours painted into it.
 */
package com.ellaren.cameraeatsfirst.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.ImageCropActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileSettingActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** C1 camera, C2 capture, C3 gallery and crop, C10 a new profile picture. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * These colours are painted into generated pictures and then looked for in views and saved
     * JPEGs. They are far apart, so a sampled pixel tells which picture, or which half of it, is
     * on screen.
     */
    private static final int TEAL = Color.rgb(0, 150, 136);
    private static final int PURPLE = Color.rgb(120, 40, 160);
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int BLUE = Color.rgb(30, 60, 220);

    /**
     * Runs after every test, whether it passed or failed. The picture file is set through a static
     * CameraView method, so without this reset one test's picture would leak into the next test.
     */
    @After
    public void leave() {
        CameraRun.close();
        CameraView.setPictureFile(new File("stubs/com/wonderkiln/camerakit/picture.jpg"));
    }

    /**
     * Clicks the dashboard's floating button, takes the CameraActivity intent that the click
     * started, and opens that activity with the dashboard passed along.
     */
    private static ActivityController<CameraActivity> openCamera(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.dashboard_fab).performClick();
        return CameraRun.open(CameraActivity.class, CameraRun.started(dashboard, CameraActivity.class), dashboard);
    }

    @Test
    public void cameraAsksForPermissionsTogglesFlashAndCloses() {
        // The camera is given a plain teal square, so any pixel of its view should read teal.
        CameraView.setPictureFile(CameraRun.picture("teal", 400, 400, TEAL, TEAL));
        ActivityController<CameraActivity> controller = openCamera(CameraRun.signIn("cam.flash@example.com"));
        CameraActivity camera = controller.get();
        // Answers the runtime permission request with a grant. The pause and resume that follow
        // put the activity through onResume with that answer in place.
        CameraRun.answerPermissions(camera, true);
        controller.pause().resume();

        CameraView cameraView = camera.findViewById(R.id.camera);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_permission_granted_layout).getVisibility());
        // The two fractions pick a point relative to the view's size; 0.5, 0.5 is its centre.
        assertTrue("the camera shows what it sees", CameraRun.sameColor(TEAL, CameraRun.colorAt(cameraView, 0.5f, 0.5f)));
        ImageView flash = camera.findViewById(R.id.camera_btn_flash);
        flash.performClick();
        // A flash value of 1 goes with the flash_on icon and 0 with flash_off, as the paired
        // assertions show.
        assertEquals(1, cameraView.getFlash());
        // Comparing constant states checks that the same drawable resource is shown, without
        // relying on the two Drawable objects being the same instance.
        assertEquals(camera.getDrawable(R.drawable.flash_on).getConstantState(), flash.getDrawable().getConstantState());
        flash.performClick();
        assertEquals(0, cameraView.getFlash());
        assertEquals(camera.getDrawable(R.drawable.flash_off).getConstantState(), flash.getDrawable().getConstantState());
        // Whatever the third click set, pausing must leave the flash at 0 with the off icon.
        flash.performClick();
        controller.pause();
        assertEquals(0, cameraView.getFlash());
        assertEquals(camera.getDrawable(R.drawable.flash_off).getConstantState(), flash.getDrawable().getConstantState());
        controller.resume();

        camera.findViewById(R.id.camera_btn_close).performClick();
        assertTrue(camera.isFinishing());
        // Closing the camera reports RESULT_OK, not RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void deniedPermissionsPointToTheSettings() {
        ActivityController<CameraActivity> controller = openCamera(CameraRun.signIn("cam.denied@example.com"));
        CameraActivity camera = controller.get();
        CameraRun.answerPermissions(camera, false);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_permission_denied_layout).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.camera_permission_granted_layout).getVisibility());

        // The settings button opens this app's details page; its data URI is "package:" followed
        // by the package name.
        camera.findViewById(R.id.camera_permission_settings).performClick();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + camera.getPackageName()), settings.getData());

        // Grants the permissions outside the app, as the user would do in settings. The activity
        // is then resumed, as it would be on returning from settings.
        CameraRun.grantCameraAndStorage();
        controller.pause().resume();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_permission_granted_layout).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.camera_permission_denied_layout).getVisibility());
    }

    @Test
    public void captureSavesAJpegAndShowsItInThePreview() {
        CameraView.setPictureFile(CameraRun.picture("purple", 480, 480, PURPLE, PURPLE));
        DashboardActivity dashboard = CameraRun.signIn("cam.capture@example.com");
        CameraRun.grantCameraAndStorage();
        CameraActivity camera = openCamera(dashboard).get();
        camera.findViewById(R.id.camera_btn_capture).performClick();
        Intent previewIntent = CameraRun.started(camera, PreviewActivity.class);

        // After a capture, ResultHolder holds the path of the JPEG that was written.
        File saved = new File(ResultHolder.getResult());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CameraEatsFirst"), saved.getParentFile());
        // The name must be "cef", eight digits, three underscore-separated pairs of digits, and
        // ".jpg". The message argument prints the actual name if it fails.
        assertTrue(saved.getName(), saved.getName().matches("cef\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        Bitmap jpeg = CameraRun.decode(saved);
        // A width of 480 matches the 480 by 480 source picture, so the photo is saved at full
        // size. Pixel 240, 240 is its centre.
        assertEquals(480, jpeg.getWidth());
        assertTrue(CameraRun.sameColor(PURPLE, jpeg.getPixel(240, 240)));
        // Robolectric's shadow records every path passed to the media scanner, so this checks that
        // the new file was handed to it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        PreviewActivity preview = CameraRun.open(PreviewActivity.class, previewIntent, camera).get();
        // The preview is checked by waiting until the centre of its image view reads purple.
        CameraRun.awaitShows(preview.findViewById(R.id.camera_img_preview), PURPLE, 0.5f, 0.5f, "the photo in the preview");
    }

    @Test
    public void aPhotoThatCannotBeSavedStaysInTheCamera() throws Exception {
        DashboardActivity dashboard = CameraRun.signIn("cam.unsaved@example.com");
        CameraRun.grantCameraAndStorage();
        CameraActivity camera = openCamera(dashboard).get();
        // A file stands where the photos' folder goes, so the photo cannot be written.
        File folder = new File(Environment.getExternalStorageDirectory(), "CameraEatsFirst");
        // The folder is emptied first because File.delete fails on a directory that still holds
        // files. listFiles returns null when the folder does not exist, hence the null check.
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        folder.delete();
        // createNewFile needs the parent directory to exist. It returns false if something already
        // stands at that path, so the assertion proves the blocking file is new.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        camera.findViewById(R.id.camera_btn_capture).performClick();
        // A failed save shows only the toast. No preview starts and the camera stays open for
        // another try.
        CameraRun.awaitToast("Something went wrong!");
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void galleryPictureIsCroppedRotatedAndPreviewed() {
        // The older, all-teal picture gets id 1 and the red-over-blue picture gets id 2. The
        // gallery lists the higher id first.
        Gallery gallery = Gallery.install();
        gallery.add(CameraRun.picture("older", 100, 100, TEAL, TEAL));
        Uri picked = gallery.add(CameraRun.picture("newest", 300, 200, RED, BLUE));
        DashboardActivity dashboard = CameraRun.signIn("cam.gallery@example.com");
        CameraRun.grantCameraAndStorage();
        CameraActivity camera = openCamera(dashboard).get();
        ImageView thumbnail = camera.findViewById(R.id.camera_img_thumbnail);
        // Red at 10% of the height means the thumbnail shows the newest, split picture, not the
        // older teal one.
        CameraRun.awaitShows(thumbnail, RED, 0.5f, 0.1f, "the newest picture as thumbnail");

        thumbnail.performClick();
        // The thumbnail click starts a pick-for-result on the external images URI. The test
        // answers it as a gallery app would, returning the picked URI.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageCropActivity crop = CameraRun.open(ImageCropActivity.class, CameraRun.started(camera, ImageCropActivity.class), camera).get();
        CropImageView cropView = crop.findViewById(R.id.camera_img_crop);
        // getCroppedImage stays null until the picture has loaded into the crop view, so the test
        // waits before it uses the buttons.
        AppRun.await("the picture in the crop screen", () -> cropView.getCroppedImage() != null);
        // The sequence rotate, redo, rotate must end with a single turn, as the pixels below show,
        // so redo drops the first rotation rather than adding to it.
        crop.findViewById(R.id.camera_crop_rotate).performClick();
        crop.findViewById(R.id.camera_crop_redo).performClick();
        crop.findViewById(R.id.camera_crop_rotate).performClick();
        crop.findViewById(R.id.camera_crop_done).performClick();
        Intent previewIntent = CameraRun.started(crop, PreviewActivity.class);

        // A square cut of the picture turned once to the right: the red top now on the right.
        Bitmap cropped = CameraRun.decode(new File(ResultHolder.getResult()));
        // The 300 by 200 picture gives a square cut of its short side, 200 by 200. After the turn,
        // x = 20 lies in the left half and x = 180 in the right half, both at mid-height.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertTrue(CameraRun.sameColor(BLUE, cropped.getPixel(20, 100)));
        assertTrue(CameraRun.sameColor(RED, cropped.getPixel(180, 100)));
        PreviewActivity preview = CameraRun.open(PreviewActivity.class, previewIntent, crop).get();
        // A horizontal fraction of 0.2 lands in the blue left part of the cropped image.
        CameraRun.awaitShows(preview.findViewById(R.id.camera_img_preview), BLUE, 0.2f, 0.5f, "the crop in the preview");
    }

    @Test
    public void newProfilePictureFromCameraOrGallery() {
        Gallery gallery = Gallery.install();
        // The gallery picture is purple and the camera picture is teal, so the final colour tells
        // which source reached Edit profile.
        Uri picked = gallery.add(CameraRun.picture("me", 240, 240, PURPLE, PURPLE));
        CameraView.setPictureFile(CameraRun.picture("selfie", 480, 480, TEAL, TEAL));
        DashboardActivity dashboard = CameraRun.signIn("cam.profile@example.com");
        CameraRun.grantCameraAndStorage();
        CameraRun.tab(dashboard, R.id.navigation_me);
        AppRun.await("the profile", () -> dashboard.findViewById(R.id.my_profile_settings) != null);
        dashboard.findViewById(R.id.my_profile_settings).performClick();
        ProfileSettingActivity settings = CameraRun.open(ProfileSettingActivity.class,
                CameraRun.started(dashboard, ProfileSettingActivity.class)).get();
        settings.findViewById(R.id.profile_setting_edit_profile).performClick();
        EditProfileActivity editProfile = CameraRun.open(EditProfileActivity.class,
                CameraRun.started(settings, EditProfileActivity.class)).get();
        ImageView photo = editProfile.findViewById(R.id.edit_profile_profile_pic);
        // The backend's image count is read under the store's own monitor, the same lock the wait
        // below takes, so the read is not interleaved with a write.
        int imagesBefore;
        synchronized (backend.BackendServer.store()) {
            imagesBefore = backend.BackendServer.store().images.size();
        }

        // From the camera: capture, crop, back to Edit profile.
        photo.performClick();
        Intent cameraIntent = CameraRun.started(editProfile, CameraActivity.class);
        CameraActivity camera = CameraRun.open(CameraActivity.class, cameraIntent, editProfile).get();
        camera.findViewById(R.id.camera_btn_capture).performClick();
        Intent cropIntent = CameraRun.started(camera, ImageCropActivity.class);
        ImageCropActivity crop = CameraRun.open(ImageCropActivity.class, cropIntent, camera).get();
        CropImageView cropView = crop.findViewById(R.id.camera_img_crop);
        AppRun.await("the photo in the crop screen", () -> cropView.getCroppedImage() != null);
        crop.findViewById(R.id.camera_crop_done).performClick();
        // Hands the crop screen's result back to the camera. The camera must then finish with a
        // "file_path" extra equal to the path in ResultHolder.
        CameraRun.returnResult(camera, cropIntent, crop);
        assertEquals(ResultHolder.getResult(), shadowOf(camera).getResultIntent().getStringExtra("file_path"));
        // Hands the camera's result back to Edit profile, which should then show the teal photo.
        CameraRun.returnResult(editProfile, cameraIntent, camera);
        CameraRun.awaitShows(photo, TEAL, 0.5f, 0.5f, "the new photo in Edit profile");
        // Waits until the store holds more images than before, so the first photo has reached the
        // backend before the gallery round starts.
        AppRun.await("the photo's check by the backend", () -> {
            synchronized (backend.BackendServer.store()) {
                return backend.BackendServer.store().images.size() > imagesBefore;
            }
        });

        // From the gallery: pick, crop, back to Edit profile.
        photo.performClick();
        cameraIntent = CameraRun.started(editProfile, CameraActivity.class);
        camera = CameraRun.open(CameraActivity.class, cameraIntent, editProfile).get();
        camera.findViewById(R.id.camera_img_thumbnail).performClick();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        cropIntent = CameraRun.started(camera, ImageCropActivity.class);
        crop = CameraRun.open(ImageCropActivity.class, cropIntent, camera).get();
        CropImageView galleryCrop = crop.findViewById(R.id.camera_img_crop);
        AppRun.await("the picture in the crop screen", () -> galleryCrop.getCroppedImage() != null);
        // Lets the clock reach a new second before the second crop is saved, keeping it apart from
        // the one saved by the first round.
        CameraRun.awaitNextSecond();
        crop.findViewById(R.id.camera_crop_done).performClick();
        CameraRun.returnResult(camera, cropIntent, crop);
        CameraRun.returnResult(editProfile, cameraIntent, camera);
        // Purple at the centre shows that the gallery pick replaced the teal camera photo.
        CameraRun.awaitShows(photo, PURPLE, 0.5f, 0.5f, "the picked photo in Edit profile");
    }
}
