/*
 * Each setter assigns its argument straight into one field of the given ReportSubmitterImpl, which
 * it can reach because both classes share a package. The setters do no null checks, can run in any
 * order, and a repeated call replaces the earlier value.
 */
package com.ellaren.cameraeatsfirst.commonUI.report;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Static setters that write ReportSubmitterImpl's fields. apiService must be set before
 * submitReport runs.
 */
public final class ReportSubmitterImplInjector {

    public static void setApiService(ReportSubmitterImpl instance, ApiService apiService) {
        instance.apiService = apiService;
    }

    public static void setCredentialsProvider(ReportSubmitterImpl instance, CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider) {
        instance.credentialsProvider = cognitoCachingCredentialsProvider;
    }

    /**
     * The SocialLoginManager is stored in the field named cognitoClient.
     */
    public static void setSocialLoginManager(ReportSubmitterImpl instance, SocialLoginManager cognitoClient) {
        instance.cognitoClient = cognitoClient;
    }
}
