/*
 * Gives an ImageDetectionManager its three collaborators by writing its fields directly, so none
 * of the manager's own code runs on injection. The three calls can come in any order. The manager
 * argument must not be null, because each write dereferences it.
 */
package com.ellaren.cameraeatsfirst.utils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Each setter writes straight into an ImageDetectionManager field with no check, so a null
 * argument is stored as null.
 */
public final class ImageDetectionManagerInjector {

    /**
     * Inject the credentialsProvider into the ImageDetectionManager
     */
    public static void setCredentialsProvider(ImageDetectionManager imageDetectionManager, CognitoCachingCredentialsProvider credentialsProvider) {
        imageDetectionManager.credentialsProvider = credentialsProvider;
    }

    /**
     * Inject the apiService into the ImageDetectionManager
     */

    public static void setApiService(ImageDetectionManager imageDetectionManager, ApiService apiService) {
        imageDetectionManager.apiService = apiService;
    }

    /**
     * Inject the cognitoHelper into the ImageDetectionManager
     */
    public static void setCognitoHelper(ImageDetectionManager imageDetectionManager, SocialLoginManager cognitoHelper) {
        imageDetectionManager.cognitoHelper = cognitoHelper;
    }
}
