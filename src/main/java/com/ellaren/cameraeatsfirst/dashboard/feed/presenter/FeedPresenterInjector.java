/*
 * Static setters that assign dependencies into FeedPresenter's fields, which they reach by sharing
 * its package. Each one overwrites its field with whatever is passed, null included.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class FeedPresenterInjector {
    /**
     * The ApiService is stored in the field named feedService.
     */
    public static void setService(FeedPresenter instance, ApiService service) {
        instance.feedService = service;
    }

    public static void setCredentialsProvider(FeedPresenter instance,
                                              CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }

    public static void setSocialLoginManager(FeedPresenter instance,
                                          SocialLoginManager sessionManager) {
        // The SocialLoginManager is kept in sessionManager.
        instance.sessionManager = sessionManager;
    }

}
