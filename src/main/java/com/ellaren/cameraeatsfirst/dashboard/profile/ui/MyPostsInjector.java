/*
 * Stores the given Cognito credentials provider directly in the posts fragment's
 * credentialsProvider field, replacing any earlier value.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public final class MyPostsInjector {
    public static void injectCredentialsProvider(MyPostsFragment instance,
            CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }
}
