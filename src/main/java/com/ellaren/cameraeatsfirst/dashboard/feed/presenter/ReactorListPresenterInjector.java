/*
 * Each setter makes one assignment into one ReactorListPresenter field. There are no checks and no
 * required order between the calls, and the last value passed wins.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Static setters for the presenter's dependencies. They sit in the same package so they can write
 * the package-private apiService and cognitoManager fields.
 */
public final class ReactorListPresenterInjector {

    public static void setApiService(ReactorListPresenter reactorListPresenter, ApiService apiService) {
        reactorListPresenter.apiService = apiService;
    }

    /**
     * The cognito parameter becomes the presenter's credentialsProvider.
     */
    public static void setCredentialsProvider(ReactorListPresenter reactorListPresenter, CognitoCachingCredentialsProvider cognito) {
        reactorListPresenter.credentialsProvider = cognito;
    }

    public static void setSocialLoginManager(ReactorListPresenter presenter, SocialLoginManager manager){
        // The SocialLoginManager is stored as cognitoManager.
        presenter.cognitoManager = manager;
    }
}
