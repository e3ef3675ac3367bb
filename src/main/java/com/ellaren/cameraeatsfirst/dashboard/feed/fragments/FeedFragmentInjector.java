/*
 * Static setters that write straight into package-visible fields of a FeedFragment, one field per
 * dependency. Each setter overwrites its field with no check, so passing null leaves that
 * dependency empty.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Assigns the injected dependencies of a FeedFragment.
 */
public final class FeedFragmentInjector {
    public static void setCredentials (FeedFragment fragment, CognitoCachingCredentialsProvider credentialsProvider) {
        fragment.credentialsProvider = credentialsProvider;
    }
    public static void setPresenter (FeedFragment fragment, ProfilePresenter presenter) {
        fragment.presenter = presenter;
    }
    public static void setSessionManager (FeedFragment fragment, SocialLoginManager sessionManager) {
        fragment.sessionManager = sessionManager;
    }

    /**
     * The ApiService is stored in the fragment's field named feedService, not one named
     * apiService.
     */
    public static void setApiService (FeedFragment fragment, ApiService apiService){
        fragment.feedService = apiService;
    }
}
