/*
 * Builds the Cognito chain: a caching credentials provider for the app's identity pool, a sync
 * manager signed by it, and a CognitoLoginStore holding both. All of them use US_EAST_1, the
 * region that ApiModule's Lambda factory also uses, so credentials and calls stay in one region.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.regions.Regions;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.CognitoLoginStore;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Cognito objects of the graph. Like ApiModule, it holds no state.
 */
public class AwsModule {

    public CognitoCachingCredentialsProvider provideCredentialsProvider(Application application) {
        return new CognitoCachingCredentialsProvider(
                application,
                AppConstants.COGNITO_IDENTITY_POOL_ID,
                Regions.US_EAST_1);
    }

    /**
     * SocialLoginManager casts its context to App and injects itself in its constructor.
     */
    public SocialLoginManager provideCognitoHelper(Application application) {
        return new SocialLoginManager(application);
    }

    /**
     * The sync manager uses the credentials passed in, so it shares an identity with the store
     * only if both receive the same provider.
     */
    public CognitoSyncManager provideSyncManager(Application application,
                                                 CognitoCachingCredentialsProvider credentialsProvider) {
        return new CognitoSyncManager(application, Regions.US_EAST_1, credentialsProvider);
    }

    /**
     * The parameters arrive as credentials then sync manager, but the constructor takes them the
     * other way round.
     */
    public CognitoLoginStore provideCognitoManager(CognitoCachingCredentialsProvider credentialsProvider,
                                                   CognitoSyncManager syncManager) {
        return new CognitoLoginStore(syncManager, credentialsProvider);
    }
}
