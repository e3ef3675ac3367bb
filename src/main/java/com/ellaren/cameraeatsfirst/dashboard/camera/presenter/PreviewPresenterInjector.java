/*
 * Setters that write PreviewPresenter's package-private fields directly, which is why this class
 * stays in the presenter's package. Each call is a bare assignment with no null check.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Sets the presenter's package-private fields; repository and authRefresher stay null until the
 * constructor's inject call.
 */
public final class PreviewPresenterInjector {

    public static void setCredentialsProvider(PreviewPresenter instance, CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }

    /**
     * The ApiService lands in the field named repository.
     */
    public static void setApiService(PreviewPresenter instance, ApiService repository) {
        instance.repository = repository;
    }

    public static void setAuthRefresher(PreviewPresenter instance, SocialLoginManager authRefresher) {
        instance.authRefresher = authRefresher;
    }

}
