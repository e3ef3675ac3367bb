/*
 * Resolves the Application, then asks AwsModule for a SocialLoginManager and refuses a null
 * result. The static method lets a caller that already holds both do the same without a factory
 * instance.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides a new SocialLoginManager on every call; AwsModule.provideCognitoHelper builds it.
 */
public final class ProvideCognitoHelperFactory implements Factory<SocialLoginManager> {
    private final AwsModule module;

    private final Provider<Application> application;

    public ProvideCognitoHelperFactory(AwsModule module, Provider<Application> application) {
        this.module = module;
        this.application = application;
    }

    @Override
    public SocialLoginManager get() {
        // The Application is pulled from its Provider on every get, not once in the constructor.
        return proxyProvideCognitoHelper(module, application.get());
    }

    public static ProvideCognitoHelperFactory create(AwsModule module, Provider<Application> application) {
        return new ProvideCognitoHelperFactory(module, application);
    }

    /**
     * The null check is the only step added around AwsModule's method.
     */
    public static SocialLoginManager proxyProvideCognitoHelper(AwsModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideCognitoHelper(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
