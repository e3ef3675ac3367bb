/*
 * Static setters that place an ApiService, a credentials provider and a SocialLoginManager into a
 * ReviewPresenter's fields, so code outside that class can fill them. Each one writes its field
 * directly, so they are independent, can run in any order, and store a null argument as given.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class PresenterBindings {
    public static void setService(ReviewPresenter instance, ApiService service) {
        instance.apiService = service;
    }

    public static void setCredentialsProvider(ReviewPresenter instance,
                                              CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }

    public static void setSocialLoginManager(ReviewPresenter instance,
                                         SocialLoginManager cognitoManager) {
        instance.cognitoManager = cognitoManager;
    }

}
