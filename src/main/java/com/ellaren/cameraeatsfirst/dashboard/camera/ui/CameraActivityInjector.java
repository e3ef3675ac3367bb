/*
 * Writes the given presenter straight into a CameraActivity's presenter field and replaces any
 * earlier value.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraContract;

public final class CameraActivityInjector {

  public static void injectPresenter(CameraActivity activity, CameraContract presenter) {
    activity.presenter = presenter;
  }

}
