/*
 * Static setters that assign the API service, Cognito credentials provider and social login
 * manager into a DashboardPresenter. The target fields are package-visible or public so these
 * setters in the same package can write them. Each call replaces the previous value.
 */
package com.ellaren.cameraeatsfirst.dashboard;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class DashboardPresenterInjector {
    public static void setApiService(DashboardPresenter injectionTarget, ApiService apiService) {
        injectionTarget.apiService = apiService;
    }

    public static void setCredentialsProvider(DashboardPresenter injectionTarget, CognitoCachingCredentialsProvider credentialsProvider) {
        injectionTarget.credentialsProvider = credentialsProvider;
    }

    public static void setSocialLoginManager(DashboardPresenter injectionTarget, SocialLoginManager cognitoSessionManager) {
        injectionTarget.cognitoSessionManager = cognitoSessionManager;
    }
}
