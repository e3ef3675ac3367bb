/*
 * Drives the camera screen. It asks Dexter for storage and camera permissions against the attached
 * view and tells the view when a permission is permanently denied. It saves each captured bitmap
 * through ImageSaver, then sends it to a crop screen or to a preview. The attached ResultCallback
 * is cast to Activity in both the permission and crop paths, so it must be an Activity. Crop mode
 * is a one-way switch kept in cropEnabled.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.karumi.dexter.Dexter;
import com.ellaren.cameraeatsfirst.dashboard.camera.utils.ImageSaver;
import com.ellaren.cameraeatsfirst.dashboard.camera.interactor.CameraState;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.ImageCropActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.ResultCallback;
import com.ellaren.cameraeatsfirst.utils.PermissionListener;

public class CameraPresenter implements CameraContract, PermissionListener.PermissionCallback {

    CameraState cameraState;
    private ResultCallback view;
    PermissionListener permissionListener;
    /**
     * Only enableCrop writes this, and only to true, so once it is set every later capture goes to
     * the crop screen.
     */
    private boolean cropEnabled = false;
    private Context context;

    public CameraPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void enableCrop(){
        cropEnabled = true;
    }
    @Override
    public void attachView(ResultCallback view) {
        this.view = view;
        // attachView has to run before requestPermissions, which does nothing while view or
        // permissionListener is null.
        permissionListener = new PermissionListener(this);
        cameraState = new CameraState();
    }

    @Override
    public void requestPermissions() {

        if (view != null && permissionListener != null)
            Dexter.withActivity((Activity) view).
                    withPermissions(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CAMERA").withListener(permissionListener).check();
    }

    @Override
    public void onPermanentlyDenied() {
        // permissionListener is cleared after a permanent denial, so later requestPermissions
        // calls do nothing until the next attachView.
        if(view != null){
            view.showPermissionDenied();
            permissionListener = null;
        }
    }

    @Override
    public void onAllGranted() {

    }

    @Override
    public void onImageCaptured(Bitmap bitmap) {
        if(cropEnabled){
            // The bitmap is saved in both branches; the crop path also builds an intent for
            // ImageCropActivity with edit_profile set to true and passes it to the view along with
            // the saved result.
            Intent intent = new Intent((Activity)view, ImageCropActivity.class);
            intent.putExtra("edit_profile", true);
            view.openCrop(ImageSaver.saveBitmap(bitmap),intent);
        }else
            view.openPreview(ImageSaver.saveBitmap(bitmap));
    }
}
