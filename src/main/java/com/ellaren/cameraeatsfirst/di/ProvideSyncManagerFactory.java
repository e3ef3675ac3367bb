/*
 * Resolves the Application and then the credentials provider, and passes both to AwsModule to
 * build a CognitoSyncManager, refusing a null result.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the CognitoSyncManager that AwsModule builds from the Application and the credentials.
 */
public final class ProvideSyncManagerFactory implements Factory<CognitoSyncManager> {
    private final AwsModule module;

    private final Provider<Application> application;

    /**
     * Sync calls are signed with whatever this Provider returns.
     */
    private final Provider<CognitoCachingCredentialsProvider> credentialsProvider;

    public ProvideSyncManagerFactory(AwsModule module, Provider<Application> application, Provider<CognitoCachingCredentialsProvider> credentialsProvider) {
        this.module = module;
        this.application = application;
        this.credentialsProvider = credentialsProvider;
    }

    @Override
    public CognitoSyncManager get() {
        // Both dependencies are fetched anew on each get, so with an uncached credentials Provider
        // every sync manager gets its own credentials provider.
        return Preconditions.checkNotNull(module.provideSyncManager(application.get(), credentialsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideSyncManagerFactory create(AwsModule module, Provider<Application> application, Provider<CognitoCachingCredentialsProvider> credentialsProvider) {
        return new ProvideSyncManagerFactory(module, application, credentialsProvider);
    }
}
