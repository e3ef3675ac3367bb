package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;

/**
 * Provides the PreviewContract that AppModule2.provideCameraModel builds as a PreviewPresenter.
 */
public final class CameraModelFactory implements b.a.b_2<PreviewContract> {
    private final AppModule2 appModule;

    private final javax.a.a_2<Application> application;

    public CameraModelFactory(AppModule2 appModule, javax.a.a_2<Application> application) {
        this.appModule = appModule;
        this.application = application;
    }

    @Override
    public PreviewContract b() {
        return provideCameraModel();
    }

    public PreviewContract provideCameraModel() {
        return b.a.c_2.a(appModule.provideCameraModel(application.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Unlike the other presenter factories here, this static method returns a factory rather than
     * a presenter.
     */
    public static CameraModelFactory createCameraModel(AppModule2 appModule, javax.a.a_2<Application> application) {
        return new CameraModelFactory(appModule, application);
    }
}
