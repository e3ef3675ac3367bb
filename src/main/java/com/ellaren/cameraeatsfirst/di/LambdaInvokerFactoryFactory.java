/*
 * Heads the backend chain: this factory's output feeds ApiClientFactory, whose LambdaApi feeds
 * ApiServiceFactory. Each get() resolves the Application and credentials providers anew and asks
 * the module for a LambdaInvokerFactory, caching nothing here.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the LambdaInvokerFactory that ApiModule builds from the Application and the Cognito
 * credentials provider. ApiClientFactory consumes its output.
 */
public final class LambdaInvokerFactoryFactory implements Factory<LambdaInvokerFactory> {
    private final ApiModule module;

    private final Provider<Application> application;

    /**
     * The same credentials provider type is also injected straight into ApiService and the feed
     * presenter.
     */
    private final Provider<CognitoCachingCredentialsProvider> cognitoProvider;

    public LambdaInvokerFactoryFactory(ApiModule module, Provider<Application> application, Provider<CognitoCachingCredentialsProvider> cognitoProvider) {
        this.module = module;
        this.application = application;
        this.cognitoProvider = cognitoProvider;
    }

    @Override
    public LambdaInvokerFactory get() {
        return provideLambdaInvokerFactory();
    }

    public LambdaInvokerFactory provideLambdaInvokerFactory() {
        // A null LambdaInvokerFactory from the module throws a NullPointerException here, before
        // ApiClientFactory can use it.
        return Preconditions.checkNotNull(module.provideLambdaInvokerFactory(application.get(), cognitoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LambdaInvokerFactoryFactory create(ApiModule module, Provider<Application> application, Provider<CognitoCachingCredentialsProvider> cognitoProvider) {
        return new LambdaInvokerFactoryFactory(module, application, cognitoProvider);
    }
}
