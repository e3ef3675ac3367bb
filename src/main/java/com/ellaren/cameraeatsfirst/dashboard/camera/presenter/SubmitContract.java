/*
 * Calls the post screen's presenter answers: view attachment, loading menu items and tags, saving
 * the post, resending a failed save, and releasing its subscriptions and observers.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.SubmitView;

public interface SubmitContract {
    void attachView(SubmitView submitView);
    void fetchMenuItems(FetchMenuItemsRequest request);
    void loadTags();
    void saveImages(SaveImagesRequest request);

    void dispose();

    void retrySave();
}
