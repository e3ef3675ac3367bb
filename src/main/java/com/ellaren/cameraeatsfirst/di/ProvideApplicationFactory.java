/*
 * Hands the graph the Application stored in AppModule, the same object on every get.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the Application held by AppModule.
 */
public final class ProvideApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public ProvideApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Application get() {
        // A null Application given to AppModule is caught only here, on the first get, as a
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideApplicationFactory create(AppModule module) {
        return new ProvideApplicationFactory(module);
    }
}
