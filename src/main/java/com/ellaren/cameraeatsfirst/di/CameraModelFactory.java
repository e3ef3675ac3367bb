/*
 * Hands the injector a PreviewContract by passing the Application from its provider to the
 * presenter module. Each get() calls the module afresh and keeps no instance.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the PreviewContract that PresenterModule.providePreviewPresenter builds.
 */
public final class CameraModelFactory implements Factory<PreviewContract> {
    private final PresenterModule appModule;

    private final Provider<Application> application;

    public CameraModelFactory(PresenterModule appModule, Provider<Application> application) {
        this.appModule = appModule;
        this.application = application;
    }

    @Override
    public PreviewContract get() {
        return providePreviewPresenter();
    }

    public PreviewContract providePreviewPresenter() {
        // A null from the module becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(appModule.providePreviewPresenter(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CameraModelFactory create(PresenterModule appModule, Provider<Application> application) {
        return new CameraModelFactory(appModule, application);
    }
}
