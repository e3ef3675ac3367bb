/*
 * Stores the given Cognito credentials provider directly in the profile fragment's
 * credentialsProvider field, replacing any earlier value.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public final class MyProfileInjector {
    public static void injectCredentialsProvider(MyProfileFragment instance,
            CognitoCachingCredentialsProvider credentialsProvider) {
        instance.credentialsProvider = credentialsProvider;
    }
}
