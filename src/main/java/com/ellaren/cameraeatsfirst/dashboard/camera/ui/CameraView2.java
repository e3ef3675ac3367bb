package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;

import java.util.ArrayList;

/**
 * Contract a camera presenter drives. It covers loading state, menu items, save results, tags,
 * submit enabling, the image path and camera permission.
 */
public interface CameraView2 {


    void showLoading();

    void showMenuItems (FetchMenuItemsResponse response);

    void showSaveResult(SaveImagesResponse response);

    void showError(String error);

    void showMessage(String message, String error);

    void showTags(ArrayList<Tag> tags);

    void setSubmitEnabled (boolean flag);

    void hideLoading();

    String getImagePath();

    boolean hasCameraPermission();

    void requestPermission();



}
