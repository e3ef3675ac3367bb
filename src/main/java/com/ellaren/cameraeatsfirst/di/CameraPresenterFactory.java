/*
 * Supplies CameraContract by passing the provided Application to
 * PresenterModule.provideCameraPresenter, calling the module on every get().
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides CameraContract through PresenterModule.provideCameraPresenter.
 */
public final class CameraPresenterFactory implements Factory<CameraContract> {
    private PresenterModule appModule;

    private Provider<Application> application;

    public CameraPresenterFactory(PresenterModule appModule, Provider<Application> application) {
        this.appModule = appModule;
        this.application = application;
    }

    @Override
    public CameraContract get() {
        return provideCameraPresenter();
    }

    public CameraContract provideCameraPresenter() {
        // A null result throws a NullPointerException instead of reaching the caller.
        return Preconditions.checkNotNull(appModule.provideCameraPresenter(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path that takes a ready Application and module instead of providers. It needs no
     * factory object and applies the same null check.
     */
    public static CameraContract createCameraPresenter(PresenterModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideCameraPresenter(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
