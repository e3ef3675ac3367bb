package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Assigns the injected dependencies of a FeedFragment.
 */
public final class FeedFragmentInjector {
    /**
     * Each setter writes one package-visible field of the fragment directly, so this class must
     * stay in FeedFragment's package.
     */
    public static void setCredentials (FeedFragment arg, CognitoCachingCredentialsProvider cxarg) {
        arg.cognitoHelper = cxarg;
    }
    public static void setRepository (FeedFragment arg, ProfilePresenter parg) {
        arg.feedStore = parg;
    }
    public static void setSession (FeedFragment arg, SocialLoginManager parg) {
        arg.cognitoAuth = parg;
    }

    public static void setApiService (FeedFragment arg, ApiService parg){
        arg.feedService = parg;
    }
}
