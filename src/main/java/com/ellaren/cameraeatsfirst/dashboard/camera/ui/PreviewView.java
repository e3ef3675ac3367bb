/*
 * UI operations PreviewActivity implements: progress, Next button state, error toasts and opening
 * the post screen with a Bundle.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.os.Bundle;

public interface PreviewView {

    void showProgress();

    void openPostActivity(Bundle data);

    void showError (String error);

    void hideProgress();

    void enableNext();


}
