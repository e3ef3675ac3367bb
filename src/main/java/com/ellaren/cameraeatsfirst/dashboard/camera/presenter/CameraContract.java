/*
 * Calls a camera presenter answers: a crop switch, view attachment, a permission request and
 * handling of a captured bitmap.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import android.graphics.Bitmap;

import com.ellaren.cameraeatsfirst.dashboard.camera.ui.ResultCallback;

public interface CameraContract {

    void enableCrop();
    void attachView(ResultCallback view);
    void requestPermissions();

    void onImageCaptured(Bitmap bitmap);

}
