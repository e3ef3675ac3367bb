/*
 * Passes AppModule's UserProfile to the graph after a null check.
 */
package com.ellaren.cameraeatsfirst.di;

import com.ellaren.cameraeatsfirst.common.model.UserProfile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the UserProfile that AppModule.provideUserProfile builds.
 */
public final class ProvideUserProfileFactory implements Factory<UserProfile> {
    private final AppModule module;

    public ProvideUserProfileFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public UserProfile get() {
        // AppModule builds a new UserProfile each time, so repeated get calls return different
        // objects.
        return Preconditions.checkNotNull(module.provideUserProfile(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideUserProfileFactory create(AppModule module) {
        return new ProvideUserProfileFactory(module);
    }
}
