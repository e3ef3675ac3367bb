/*
 * Shows the image whose path is in ResultHolder in a square crop view with rotate, reset and
 * cancel controls. Done saves the cropped bitmap through ImageSaver, writes the new path back to
 * ResultHolder, and then acts by caller. From CameraActivity it either finishes at once for
 * edit_profile or opens PreviewActivity under 102, and from any other caller it simply finishes. A
 * preview result under 102 is passed back up, or plain RESULT_OK is set when no data came back.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.camera.utils.ImageSaver;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;

import java.io.File;

public class ImageCropActivity extends AppCompatActivity {

    CropImageView cropView;
    TextView doneButton;
    ImageView rotateButton;
    ImageView redoButton;
    TextView cancelButton;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        cropView = findViewById(R.id.camera_img_crop);
        // Fixes the crop frame at 1:1 to match the square view set by fitCropToScreen.
        cropView.setAspectRatio(1, 1);


        doneButton = findViewById(R.id.camera_crop_done);
        rotateButton = findViewById(R.id.camera_crop_rotate);
        redoButton = findViewById(R.id.camera_crop_redo);
        cancelButton = findViewById(R.id.camera_crop_cancel);

        progressDialog = ProgressDialog.newInstance();

        fitCropToScreen();

        // ResultHolder must already hold the source path, set by CameraActivity or by the
        // presenter flow before this screen starts.
        cropView.setImageUriAsync(Uri.fromFile(new File(ResultHolder.getResult())));

        doneButton.setOnClickListener(view -> {
            showProgress();
            // The save runs inside the click handler; a null path means it failed.
            String savePath = ImageSaver.saveBitmap(cropView.getCroppedImage());
            // A crop that could not be saved stays here, with a message.
            if (savePath == null) {
                hideProgress();
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScannerConnection.scanFile(ImageCropActivity.this, new String[]{savePath}, new String[]{"image/jpeg"}, null);
            // CameraActivity's 1003 branch reads this value back as file_path, so it must be
            // stored before this screen finishes.
            ResultHolder.setResult(savePath);

            // getCallingActivity is null when this screen was not started for a result, and the
            // empty string then leads to a plain finish.
            String source = getCallingActivity() != null ? getCallingActivity().getClassName() : "";

            String defaultSource = CameraActivity.class.getName();

            hideProgress();
            if (source.contentEquals(defaultSource)) {
                if (getIntent().getBooleanExtra("edit_profile", false)) {
                    // No data is attached; the caller takes the cropped path from ResultHolder.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), PreviewActivity.class), 102);
                }


            } else {
                finish();
            }


        });

        rotateButton.setOnClickListener(view -> {
            // Each tap turns the image a further 90 degrees.
            cropView.rotateImage(90);
        });
        redoButton.setOnClickListener(view -> cropView.resetCropRect());
        cancelButton.setOnClickListener(view -> {
            onBackPressed();
            // The crop rectangle is reset after the back call that finishes the screen.
            cropView.resetCropRect();
        });
    }

    // Square crop area: height matches the screen width
    private void fitCropToScreen() {
        ViewGroup.LayoutParams params = cropView.getLayoutParams();
        params.height = getWindowManager().getDefaultDisplay().getWidth();
        cropView.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any outcome from the preview ends this screen with RESULT_OK, forwarding the preview's
        // data when there is some.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    public void showProgress() {

        // Returns early when the dialog is already added, so a repeated Done tap does not show it
        // twice.
        if (progressDialog.isAdded()) return;
        if (progressDialog != null ) {
            progressDialog.show(getSupportFragmentManager(), "");
        }
    }

    public void hideProgress() {

        if (progressDialog != null ) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
