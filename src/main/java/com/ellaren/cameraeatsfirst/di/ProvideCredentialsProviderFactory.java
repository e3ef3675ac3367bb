/*
 * Turns the Application from its Provider into a Cognito credentials provider through AwsModule,
 * refusing a null result.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the Cognito credentials provider that AwsModule builds from the Application.
 */
public final class ProvideCredentialsProviderFactory implements Factory<CognitoCachingCredentialsProvider> {
    private final AwsModule module;

    private final Provider<Application> application;

    public ProvideCredentialsProviderFactory(AwsModule module, Provider<Application> application) {
        this.module = module;
        this.application = application;
    }

    @Override
    public CognitoCachingCredentialsProvider get() {
        // Each get builds a new provider, so the one-per-component instance that ApiModule relies
        // on has to come from caching wrapped around this factory.
        return Preconditions.checkNotNull(module.provideCredentialsProvider(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideCredentialsProviderFactory create(AwsModule module, Provider<Application> application) {
        return new ProvideCredentialsProviderFactory(module, application);
    }
}
