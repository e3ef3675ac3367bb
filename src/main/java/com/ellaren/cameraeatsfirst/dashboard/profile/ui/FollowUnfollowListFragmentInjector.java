/*
 * Stores the given Cognito credentials provider directly in the follow or unfollow list fragment's
 * credentialsProvider field, replacing any earlier value.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public final class FollowUnfollowListFragmentInjector {
    public static void injectCredentialsProvider(FollowUnfollowListFragment instance,
            CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }
}
