/*
 * Same-package setters that assign the ApiService, the credentials provider and the
 * SocialLoginManager into NotificationInteractorImpl's fields, with the manager landing in
 * tokenManager. Each call is a bare assignment, so a later call overwrites an earlier one and
 * passing null clears the field.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.interactor;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Sets NotificationInteractorImpl's dependencies directly. All three must be set before any
 * interactor method runs, because the impl uses the fields without checks.
 */
public final class NotificationInteractorImplInjector {
    public static void setApiService(NotificationInteractorImpl instance, ApiService apiService) {
        instance.apiService = apiService;
    }

    public static void setCredentialsProvider(NotificationInteractorImpl instance, CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }

    public static void setSocialLoginManager(NotificationInteractorImpl instance, SocialLoginManager tokenManager) {
        instance.tokenManager = tokenManager;
    }
}
