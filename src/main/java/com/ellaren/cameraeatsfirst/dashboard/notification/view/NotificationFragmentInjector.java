/*
 * A single setter that writes a NotificationFragment's credentialsProvider field. It must share
 * the fragment's package to reach that field.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public final class NotificationFragmentInjector {

    /**
     * Assigns the package-visible injected field directly, bypassing the app component.
     */
    public static void injectCredentials(NotificationFragment fragment, CognitoCachingCredentialsProvider credentialsProvider){
        fragment.credentialsProvider = credentialsProvider;
    }
}
