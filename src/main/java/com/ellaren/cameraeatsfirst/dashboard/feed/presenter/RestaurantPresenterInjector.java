/*
 * Each setter is a single unchecked assignment, so calling one twice keeps only the second value,
 * and passing null clears the field.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Static setters that fill the presenter's package-private dependency fields from within the same
 * package.
 */
public final class RestaurantPresenterInjector {

    public static void setApiService(RestaurantPresenter restaurantDetailPresenter, ApiService apiService) {
        restaurantDetailPresenter.apiService = apiService;
    }

    public static void setCredentialsProvider(RestaurantPresenter presenter, CognitoCachingCredentialsProvider cognito) {
        // The cognito parameter fills credentialsProvider.
        presenter.credentialsProvider = cognito;
    }

    public static void setSocialLoginManager(RestaurantPresenter presenter, SocialLoginManager manager){
        // The SocialLoginManager lands in cognitoManager.
        presenter.cognitoManager = manager;
    }

}
