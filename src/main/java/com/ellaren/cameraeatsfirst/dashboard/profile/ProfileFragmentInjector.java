/*
 * Static setters assign ProfileFragment's package-private application and cognitoSyncManager
 * fields; ProfileFragment.logout needs cognitoSyncManager set before it runs.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile;

import android.app.Application;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;

public final class ProfileFragmentInjector {
    public static void setApplication(ProfileFragment instance, Application application) {
        instance.application = application;
    }

    public static void setCognitoSyncManager(ProfileFragment instance, CognitoSyncManager cognitoSyncManager) {
        instance.cognitoSyncManager = cognitoSyncManager;
    }
}
