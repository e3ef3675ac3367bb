package com.ellaren.cameraeatsfirst.utils.aws.cognito;

import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The class does provide the logins of the user to AWS Cognito
 */
public class CognitoLoginStore {

    // Manages the connection to the sync service for creating and reading datasets.
    private static CognitoSyncManager syncManager;

    // take ower the logins from the user over the credentialsProvider
    protected static CognitoCachingCredentialsProvider credentialsProvider;


    /**
     * Both fields are static, so each new instance replaces the sync manager and provider seen by
     * every instance.
     */
    public CognitoLoginStore(CognitoSyncManager syncManager, CognitoCachingCredentialsProvider credentialsProvider) {
        CognitoLoginStore.syncManager = syncManager;
        CognitoLoginStore.credentialsProvider = credentialsProvider;
    }

    /**
     * Adds login data to the credential provider so the provider does validate the user
     */
    public void addLogin(String loginType, String value) {

        Map<String, String> logins = credentialsProvider.getLogins();
        // Before any login the provider may return null, so a new map is started.
        if(logins == null) {
            logins = new HashMap<>();
        }
        // put replaces any value already stored for the same loginType, so one value per provider
        // is kept.
        logins.put(loginType, value);
        Log.v("Login==", " cognitoManager addLogins to map");
        // The map is set back so the provider holds the update even if getLogins returned a copy.
        credentialsProvider.setLogins(logins);
        Log.v("Login==", " cognitoManager credentialsProvider set");
    }

}
