/*
 * Callbacks the post screen exposes to its presenter. Most of them push state into the UI.
 * getRestaurantAddress and isCategoryShown go the other way, letting the presenter read back what
 * the screen currently holds.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;

import java.util.ArrayList;

/**
 * The post screen that SubmitPresenter drives. It covers loading state, menu items, the upload
 * result, save results, tags, submit enabling, the restaurant address, the category row and the
 * retry button.
 */
public interface SubmitView {


    void showLoading();

    void showMenuItems (FetchMenuItemsResponse response);

    void showSaveResult(SaveImagesResponse response);

    void showError(String error);

    /**
     * Receives the vision status string and the uploaded image url together in one call.
     */
    void onImageUploaded(String visionStatus, String url);

    void showTags(ArrayList<Tag> tags);

    void setSubmitEnabled (boolean enabled);

    void hideLoading();

    /**
     * Returns the address the screen currently displays, read when the presenter needs it.
     */
    String getRestaurantAddress();

    boolean isCategoryShown();

    void showRetry();



}
