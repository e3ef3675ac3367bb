/*
 * Writes the contract into PreviewActivity's presenter field; onCreate's component injection also
 * sets it, so the later write wins.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;

public final class PreviewActivityInjector {

    public static void injectPresenter(PreviewActivity activity, PreviewContract contract) {
        activity.presenter = contract;
    }
}
