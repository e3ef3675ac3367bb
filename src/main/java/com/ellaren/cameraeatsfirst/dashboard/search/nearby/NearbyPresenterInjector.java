/*
 * Assigns the presenter's package-private api, credentialsProvider and tokenRefresher fields from
 * outside the class. Each method just sets its one field, and NearbyPresenter's requests and token
 * refreshes use the api and tokenRefresher fields.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class NearbyPresenterInjector {

    public static void injectApi(NearbyPresenter presenter, ApiService api) {
        presenter.api = api;
    }

    public static void injectCredentials(NearbyPresenter presenter, CognitoCachingCredentialsProvider credentialsProvider) {
        presenter.credentialsProvider = credentialsProvider;
    }

    public static void injectSocialLoginManager(NearbyPresenter presenter, SocialLoginManager tokenRefresher) {
        presenter.tokenRefresher = tokenRefresher;
    }

}
