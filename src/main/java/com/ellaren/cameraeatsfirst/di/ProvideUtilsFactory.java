/*
 * Resolves the Application and hands it to AppModule to build an ImageDetectionManager, refusing a
 * null result.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the ImageDetectionManager that AppModule.provideImageDetectionManager builds from the
 * Application.
 */
public final class ProvideUtilsFactory implements Factory<ImageDetectionManager> {
    private final AppModule module;

    private final Provider<Application> application;

    public ProvideUtilsFactory(AppModule module, Provider<Application> application) {
        this.module = module;
        this.application = application;
    }

    @Override
    public ImageDetectionManager get() {
        // The Application comes from the injected Provider, not from AppModule's own field, so it
        // is whatever the component wires in; ImageDetectionManager still needs it castable to
        // App.
        return Preconditions.checkNotNull(module.provideImageDetectionManager(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideUtilsFactory create(AppModule module, Provider<Application> application) {
        return new ProvideUtilsFactory(module, application);
    }
}
