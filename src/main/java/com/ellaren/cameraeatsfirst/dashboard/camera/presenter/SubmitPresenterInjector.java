/*
 * Same-package setters that assign five dependencies into SubmitPresenter's fields. None of them
 * checks its argument, and a later call overwrites an earlier one.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Sets the presenter's package-private fields. preview and resultObservable must be set here,
 * because the constructor registers with both right after inject.
 */
public final class SubmitPresenterInjector {

    public static void setPreview(SubmitPresenter instance, PreviewContract preview) {
        instance.preview = preview;
    }

    /**
     * The ApiService is stored in the field named repository.
     */
    public static void setApiService(SubmitPresenter instance, ApiService repository) {
        instance.repository = repository;
    }

    public static void setCredentialsProvider(SubmitPresenter instance, CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }

    public static void setAuthRefresher(SubmitPresenter instance, SocialLoginManager authRefresher) {
        instance.authRefresher = authRefresher;
    }

    /**
     * The ImageDetectionManager is stored as resultObservable, which is the object the constructor
     * registers with.
     */
    public static void setImageDetectionManager(SubmitPresenter instance, ImageDetectionManager resultObservable) {
        instance.resultObservable = resultObservable;
    }

}
