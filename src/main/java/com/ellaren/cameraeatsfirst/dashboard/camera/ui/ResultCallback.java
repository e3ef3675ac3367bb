package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.content.Intent;

/**
 * Camera screen callbacks: permissions permanently denied, or a saved photo's path to preview or
 * to crop.
 */
public interface ResultCallback {

    void showPermissionDenied();

    void openPreview(String path);

    void openCrop(String path, Intent intent);

}
