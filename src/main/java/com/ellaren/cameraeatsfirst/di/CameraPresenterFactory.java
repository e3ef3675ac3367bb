package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraContract;

/**
 * Provides CameraContract through AppModule2.provideCameraPresenter.
 */
public final class CameraPresenterFactory implements b.a.b_2<CameraContract> {
    private AppModule2 appModule;

    private javax.a.a_2<Application> application;

    @Override
    public CameraContract b() {
        return provideCameraPresenter();
    }

    public CameraContract provideCameraPresenter() {
        return b.a.c_2.a(appModule.provideCameraPresenter(application.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path for callers that already hold the module and the Application. It skips the
     * providers and applies the same non-null message.
     */
    public static CameraContract createCameraPresenter(AppModule2 instance, Application application) {
        return b.a.c_2.a(instance.provideCameraPresenter(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
