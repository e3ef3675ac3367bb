package com.ellaren.cameraeatsfirst.di;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.api.LambdaApi;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Builds ApiService from the LambdaApi client, the Cognito credentials provider and
 * SocialLoginManager. The argument order must match module.provideApiService.
 */
public final class ApiServiceFactory implements b.a.b_2<ApiService> {
    private final AwsModule2 module;

    private final javax.a.a_2<LambdaApi> apiClient;

    private final javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider;

    private final javax.a.a_2<SocialLoginManager> cognitoManager;

    public ApiServiceFactory(AwsModule2 module, javax.a.a_2<LambdaApi> apiClient, javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider, javax.a.a_2<SocialLoginManager> cognitoManager) {
        this.module = module;
        this.apiClient = apiClient;
        this.cognitoProvider = cognitoProvider;
        this.cognitoManager = cognitoManager;
    }

    @Override
    public ApiService b() {
        return provideApiService();
    }

    public ApiService provideApiService() {
        // All three providers are read on each call, and this factory keeps no instance between
        // calls.
        return b.a.c_2.a(module.provideApiService(apiClient.b(), cognitoProvider.b(), cognitoManager.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiServiceFactory create(AwsModule2 module, javax.a.a_2<LambdaApi> apiClient, javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider, javax.a.a_2<SocialLoginManager> cognitoManager) {
        return new ApiServiceFactory(module, apiClient, cognitoProvider, cognitoManager);
    }
}
