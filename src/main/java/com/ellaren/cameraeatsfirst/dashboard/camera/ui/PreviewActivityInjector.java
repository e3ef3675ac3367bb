package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;

public final class PreviewActivityInjector {

    /**
     * The first parameter is the activity whose presenter field is set.
     */
    public static void injectPresenter(PreviewActivity presenter, PreviewContract contract) {
        presenter.presenter = contract;
    }
}
