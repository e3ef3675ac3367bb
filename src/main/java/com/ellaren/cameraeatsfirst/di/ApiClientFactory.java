/*
 * Supplies LambdaApi to the injector by handing the LambdaInvokerFactory from its provider to
 * ApiModule.provideApiClient. Each get() resolves that provider and calls the module again; this
 * factory caches nothing.
 */
package com.ellaren.cameraeatsfirst.di;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.ellaren.cameraeatsfirst.api.LambdaApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<LambdaApi> {
    private final ApiModule module;

    private final Provider<LambdaInvokerFactory> lambdaInvokerFactory;

    public ApiClientFactory(ApiModule module, Provider<LambdaInvokerFactory> lambdaInvokerFactory) {
        this.module = module;
        this.lambdaInvokerFactory = lambdaInvokerFactory;
    }

    @Override
    public LambdaApi get() {
        return provideApiClient();
    }

    public LambdaApi provideApiClient() {
        // If the module returns null, checkNotNull throws a NullPointerException with this message
        // instead of passing null on to ApiServiceFactory.
        return Preconditions.checkNotNull(module.provideApiClient(lambdaInvokerFactory.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiClientFactory create(ApiModule module, Provider<LambdaInvokerFactory> lambdaInvokerFactory) {
        return new ApiClientFactory(module, lambdaInvokerFactory);
    }
}
