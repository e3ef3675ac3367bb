/*
 * Resolves the credentials provider and the sync manager, then has AwsModule combine them into a
 * CognitoLoginStore, rejecting a null result with a NullPointerException.
 */
package com.ellaren.cameraeatsfirst.di;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.CognitoLoginStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the CognitoLoginStore that AwsModule builds from the credentials and the sync manager.
 */
public final class ProvideCognitoManagerFactory implements Factory<CognitoLoginStore> {
    private final AwsModule module;

    private final Provider<CognitoCachingCredentialsProvider> credentialsProvider;

    private final Provider<CognitoSyncManager> syncManager;

    public ProvideCognitoManagerFactory(AwsModule module, Provider<CognitoCachingCredentialsProvider> credentialsProvider, Provider<CognitoSyncManager> syncManager) {
        this.module = module;
        this.credentialsProvider = credentialsProvider;
        this.syncManager = syncManager;
    }

    @Override
    public CognitoLoginStore get() {
        // Credentials are fetched before the sync manager, and the sync manager asks for
        // credentials again through its own factory. Unless that Provider caches, the store and
        // its sync manager hold separate credentials provider objects.
        return Preconditions.checkNotNull(module.provideCognitoManager(credentialsProvider.get(), syncManager.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideCognitoManagerFactory create(AwsModule module, Provider<CognitoCachingCredentialsProvider> credentialsProvider, Provider<CognitoSyncManager> syncManager) {
        return new ProvideCognitoManagerFactory(module, credentialsProvider, syncManager);
    }
}
