/*
 * Sets the two public injectable fields of a FeedAdapter by hand, the same fields the app
 * component fills in the FeedAdapter constructor; each call overwrites the current value.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;

public final class FeedAdapterInjector {

    public static void injectPresenter(FeedAdapter adapterInstance, ProfilePresenter presenterInstance){
        adapterInstance.presenter = presenterInstance;
    }

    public static void injectCredentials(FeedAdapter feedAdapter, CognitoCachingCredentialsProvider credentials) {
        feedAdapter.credentialsProvider = credentials;
    }
}
