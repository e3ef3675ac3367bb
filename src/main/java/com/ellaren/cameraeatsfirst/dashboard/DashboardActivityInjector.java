/*
 * Static setters that assign an ApiService and a Cognito caching credentials provider directly
 * into the package-visible fields of a DashboardActivity. Each call replaces the previous value.
 */
package com.ellaren.cameraeatsfirst.dashboard;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;

public final class DashboardActivityInjector {
    public static void setApiService(DashboardActivity injectionTarget, ApiService apiService) {
        injectionTarget.apiService = apiService;
    }

    public static void setCredentialsProvider(DashboardActivity injectionTarget, CognitoCachingCredentialsProvider credentialsProvider) {
        injectionTarget.credentialsProvider = credentialsProvider;
    }
}
