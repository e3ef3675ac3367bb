/*
 * Runs the camera screen: a square live preview, a capture button, a flash toggle, a close button,
 * and a gallery thumbnail that opens the system image picker. A captured bitmap goes to the
 * injected presenter. The presenter answers through openCrop or openPreview with a saved file
 * path, which is parked in ResultHolder before the next screen is started for a result.
 * onActivityResult then routes request codes 1 (gallery pick), 102 (preview or crop) and 1003
 * (crop for profile editing), and on success finishes this screen with the outcome. The camera is
 * started in onResume only when both permissions are granted, and it is stopped in onPause.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.CameraKitImage;

import java.io.File;

public class CameraActivity extends AppCompatActivity implements ResultCallback {

    private CameraView cameraView;
    private ImageView captureButton;
    private ImageView flashButton;
    private View closeButton;
    private ImageView thumbnailView;
    TextView permissionSettingsText;
    private View permissionDeniedLayout;
    private View permissionGrantedLayout;
    private ProgressDialog progressDialog;

    /**
     * Assigned by the inject call in onCreate, so every presenter call in this class relies on
     * that call having run first.
     */
    CameraContract presenter;
    /**
     * Set from the edit_profile extra. When true, gallery picks are cropped under request code
     * 1003 and the crop screen receives the same flag.
     */
    private boolean editProfile;


    /**
     * Used as the Context when openPreview builds its intent from inside this class.
     */
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);


        ((App) getApplicationContext()).getAppComponent().inject(this);


        // Crop mode is switched on in the presenter before attachView, so the first capture
        // already follows the crop path.
        if (getIntent().getBooleanExtra("edit_profile", false)) {
            editProfile = true;
            presenter.enableCrop();
        }



        Window window = getWindow();
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));


        cameraView = findViewById(R.id.camera);
        ViewGroup.LayoutParams params= cameraView.getLayoutParams();


        // Square preview: height matches the screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        params.height = displaymetrics.widthPixels;
        cameraView.setLayoutParams(params);


        captureButton = findViewById(R.id.camera_btn_capture);
        flashButton = findViewById(R.id.camera_btn_flash);
        closeButton = findViewById(R.id.camera_btn_close);
        thumbnailView = findViewById(R.id.camera_img_thumbnail);

        permissionSettingsText = findViewById(R.id.camera_permission_settings);
        permissionDeniedLayout = findViewById(R.id.camera_permission_denied_layout);
        permissionGrantedLayout = findViewById(R.id.camera_permission_granted_layout);
        // Attached only after every view is looked up, so presenter callbacks such as
        // showPermissionDenied find non-null layouts.
        presenter.attachView(this);


        // One dialog instance is reused for every capture and is shown and dismissed through
        // showProgress and hideProgress.
        progressDialog = ProgressDialog.newInstance();
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until the presenter reports back through
                // openCrop or openPreview.
                showProgress();
                cameraView.captureImage(new com.wonderkiln.camerakit.CameraKitEventCallback<CameraKitImage>() {
                    @Override
                    public void callback(CameraKitImage cameraKitImage) {
                        // The bitmap goes to the presenter, and its reply arrives later through
                        // openCrop or openPreview on this activity.
                        presenter.onImageCaptured(cameraKitImage.getBitmap());
                    }
                });
            }
        });

        flashButton.setOnClickListener(view -> {
            // Any flash value other than 1 switches to 1, so the toggle only moves between 0 and
            // 1, each paired with its icon.
            if (cameraView.getFlash() == 1) {
                cameraView.setFlash(0);
                flashButton.setImageResource(R.drawable.flash_off);
            } else {
                cameraView.setFlash(1);
                flashButton.setImageResource(R.drawable.flash_on);
            }

        });

        closeButton.setOnClickListener(view -> {
            // Closing reports RESULT_OK with no data, the same as onBackPressed.
            setResult(RESULT_OK);
            finish();
        });


        thumbnailView.setOnClickListener(view -> {
            AppUtils.recordTimedEvent("OnTapGallery");
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 1 marks a gallery pick in onActivityResult.
            startActivityForResult(photoPickerIntent, 1);
        });


    }



    @Override
    public void onResume() {
        super.onResume();

        // The preview starts only with both permissions granted. An exception from starting the
        // camera or loading the thumbnail is logged, and the resume carries on.
        if (hasPermissions()) {
            try {

                permissionDeniedLayout.setVisibility(View.GONE);
                permissionGrantedLayout.setVisibility(View.VISIBLE);
                cameraView.start();
                loadLastThumbnail();
            } catch (Exception ex) {
                Log.d("CameraView ", ex.getMessage());
            }

        }

        // Called on every resume, whether or not permissions are already granted.
        presenter.requestPermissions();
    }

    /**
     * Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted; either one
     * missing gives false.
     */
    private boolean hasPermissions() {

        boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        return cameraPermission && storagePermission;
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showPermissionDenied() {
        // Swaps the granted layout for the denied one and wires the settings text to this app's
        // system details page.
        permissionDeniedLayout.setVisibility(View.VISIBLE);
        permissionGrantedLayout.setVisibility(View.GONE);

        permissionSettingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package URI with this app's package name opens the settings page for this
                // app specifically.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * On success, the file is scanned so the gallery sees it, and the path is stored in
     * ResultHolder for the next screen. The presenter's intent is then started under 1003, whose
     * result is handled in onActivityResult.
     */
    @Override
    public void openCrop(String path, Intent intent) {
        // A photo that could not be saved stays here, with a message.
        if (path == null) {
            hideProgress();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(CameraActivity.this, new String[]{path}, new String[]{"image/jpeg"}, null);
        ResultHolder.setResult(path);
        hideProgress();
        startActivityForResult(intent, 1003);

    }

    /**
     * Same save handling as openCrop, but it opens PreviewActivity under code 102.
     */
    @Override
    public void openPreview(String path) {
        // A photo that could not be saved stays here, with a message.
        if (path == null) {
            hideProgress();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(CameraActivity.this, new String[]{path}, new String[]{"image/jpeg"}, null);
        ResultHolder.setResult(path);
        Intent intent = new Intent(activity, PreviewActivity.class);
        hideProgress();
        startActivityForResult(intent, 102);
    }

    /**
     * Queries external images newest first by DATE_TAKEN and shows the first row's file in the
     * thumbnail. Nothing is loaded when there are no rows or the file no longer exists.
     */
    public void loadLastThumbnail() {

        final String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        final Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                        null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        if (cursor.moveToFirst()) {
            // Index 1 is DATA because of the projection order above, so reordering the projection
            // changes which column is read here.
            String imageLocation = cursor.getString(1);
            File imageFile = new File(imageLocation);
            if (imageFile.exists()) {
                Glide.with(this)
                        .load(imageFile)
                        .into(thumbnailView);
            }
        }
        cursor.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flash is forced off together with its icon, so each resume starts at 0. Errors from
        // stopping the camera are ignored.
        if (cameraView != null) {
            cameraView.setFlash(0);
            flashButton.setImageResource(R.drawable.flash_off);
            try {
                cameraView.stop();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resolves the picked content URI to a file path through its DATA column and stores it in
        // ResultHolder for ImageCropActivity. The crop runs under 1003 with the edit_profile flag,
        // or under 102 without it.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            ResultHolder.setResult(cursor.getString(columnIndex));

            Intent intent = new Intent(this, ImageCropActivity.class);
            if (editProfile) {
                intent.putExtra("edit_profile", editProfile);
                startActivityForResult(intent, 1003);
            } else {
                startActivityForResult(intent, 102);
            }

        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 1003) {
            // ImageCropActivity has already replaced ResultHolder's value with the cropped file's
            // path, so that path is what gets returned as file_path.
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("file_path", ResultHolder.getResult());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }

    }

    public void showProgress() {

        // Returns early when the dialog is already added, so a second tap does not show it twice.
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
}
