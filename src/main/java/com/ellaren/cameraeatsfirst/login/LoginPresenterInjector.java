/*
 * Gives code outside the presenter access to LoginPresenter's package-private fields; each setter
 * is a plain assignment.
 */
package com.ellaren.cameraeatsfirst.login;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.common.model.UserProfile;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.CognitoLoginStore;

/**
 * Static setters that write LoginPresenter's fields; the presenter injects itself in start().
 */
public final class LoginPresenterInjector {

    /**
     * No checks are made, so a null argument is stored as it is.
     */
    public static void setLoginStore(LoginPresenter instance, CognitoLoginStore loginStore) {
        instance.loginStore = loginStore;
    }

    /**
     * Every setter follows the same pattern, and none reads another field, so the order of the
     * calls does not matter.
     */
    public static void setCredentialsProvider(LoginPresenter instance, CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }

    public static void setApiService(LoginPresenter instance, ApiService apiService) {
        instance.apiService = apiService;
    }

    public static void setUserProfile(LoginPresenter instance, UserProfile userProfile) {
        instance.userProfile = userProfile;
    }
}
