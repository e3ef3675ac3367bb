package com.ellaren.cameraeatsfirst.di;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.ellaren.cameraeatsfirst.api.LambdaApi;

/**
 * Turns the LambdaInvokerFactory into the LambdaApi client that ApiService calls. It links
 * LambdaInvokerFactoryFactory to ApiServiceFactory.
 */
public final class ApiClientFactory implements b.a.b_2<LambdaApi> {
    private final AwsModule2 module;

    private final javax.a.a_2<LambdaInvokerFactory> lambdaInvokerFactory;

    public ApiClientFactory(AwsModule2 module, javax.a.a_2<LambdaInvokerFactory> lambdaInvokerFactory) {
        this.module = module;
        this.lambdaInvokerFactory = lambdaInvokerFactory;
    }

    @Override
    public LambdaApi b() {
        return provideApiClient();
    }

    public LambdaApi provideApiClient() {
        // A new invoker factory is requested from the provider on each call.
        return b.a.c_2.a(module.provideApiClient(lambdaInvokerFactory.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiClientFactory create(AwsModule2 module, javax.a.a_2<LambdaInvokerFactory> lambdaInvokerFactory) {
        return new ApiClientFactory(module, lambdaInvokerFactory);
    }
}
