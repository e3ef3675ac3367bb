package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.content.Intent;

/**
 * Reports an outcome: success, failure with a message, or a message with an Intent.
 */
public interface ResultCallback {

    void onSuccess();

    void onFailure(String message);

    void onResultIntent (String message, Intent intent);

}
