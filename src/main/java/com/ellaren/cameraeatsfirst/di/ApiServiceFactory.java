/*
 * Builds ApiService for the injector. Each get() resolves the LambdaApi, credentials and
 * SocialLoginManager providers and passes them to ApiModule.provideApiService. LambdaApi therefore
 * comes through ApiClientFactory, which in turn depends on LambdaInvokerFactoryFactory.
 */
package com.ellaren.cameraeatsfirst.di;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.api.LambdaApi;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiServiceFactory implements Factory<ApiService> {
    private final ApiModule module;

    private final Provider<LambdaApi> apiClient;

    private final Provider<CognitoCachingCredentialsProvider> cognitoProvider;

    private final Provider<SocialLoginManager> cognitoManager;

    public ApiServiceFactory(ApiModule module, Provider<LambdaApi> apiClient, Provider<CognitoCachingCredentialsProvider> cognitoProvider, Provider<SocialLoginManager> cognitoManager) {
        this.module = module;
        this.apiClient = apiClient;
        this.cognitoProvider = cognitoProvider;
        this.cognitoManager = cognitoManager;
    }

    @Override
    public ApiService get() {
        return provideApiService();
    }

    public ApiService provideApiService() {
        // Arguments are evaluated left to right, so the client provider is resolved first, then
        // credentials, then the login manager. A null result from the module throws a
        // NullPointerException.
        return Preconditions.checkNotNull(module.provideApiService(apiClient.get(), cognitoProvider.get(), cognitoManager.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only stores the module and providers; none of them is resolved until get() runs.
     */
    public static ApiServiceFactory create(ApiModule module, Provider<LambdaApi> apiClient, Provider<CognitoCachingCredentialsProvider> cognitoProvider, Provider<SocialLoginManager> cognitoManager) {
        return new ApiServiceFactory(module, apiClient, cognitoProvider, cognitoManager);
    }
}
