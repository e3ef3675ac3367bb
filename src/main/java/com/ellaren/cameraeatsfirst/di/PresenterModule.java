/*
 * Builds the presenters for login, camera, profile feed and preview behind their contract types,
 * each from the Application alone except the feed presenter.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;
import com.ellaren.cameraeatsfirst.login.LoginContract;
import com.ellaren.cameraeatsfirst.login.LoginPresenter;

/**
 * This module holds no state, and every method builds a new presenter per call.
 */
public class PresenterModule {
    /**
     * Only the Application goes in here. LoginPresenter gets its login store, credentials,
     * ApiService and UserProfile later from AppComponent, when its start() runs.
     */
    public LoginContract provideLoginPresenter(Application application) {
        return new LoginPresenter(application);
    }

    public CameraContract provideCameraPresenter(Application application) {
        return new CameraPresenter(application);
    }

    /**
     * Only the feed presenter takes the API service and the Cognito credentials. The others need
     * just the Application.
     */
    public ProfilePresenter provideFeedPresenter(
            Application application,
            ApiService apiService,
            CognitoCachingCredentialsProvider cognitoProvider
    ) {
        return new ProfilePresenter(application, apiService, cognitoProvider);
    }

    /**
     * The result is typed PreviewContract, while AppComponent's overload takes PreviewPresenter,
     * so the instance must be typed as that class when it is injected.
     */
    public PreviewContract providePreviewPresenter(Application application) {
        return new PreviewPresenter(application);
    }
}
