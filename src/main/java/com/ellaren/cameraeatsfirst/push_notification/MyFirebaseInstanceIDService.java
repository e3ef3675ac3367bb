package com.ellaren.cameraeatsfirst.push_notification;

import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the current token in static state so other code can read it and the sent/logged-in flags
 * without an instance.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Read once when the class loads; onTokenRefresh keeps it current after that.
     */
    private static String fcmToken = FirebaseInstanceId.getInstance().getToken();

    public static String getFcmToken(){
        return fcmToken;
    }

    private static boolean tokenSent=false;
    public static boolean getTokenSent(){return tokenSent;}
    public static void setTokenSent(boolean newState){tokenSent=newState;}

    private static boolean loggedIn=false;

    ApiService apiService;
    public CognitoCachingCredentialsProvider credentialsProvider;

    public static void setLoggedIn(boolean loggedIn){
        MyFirebaseInstanceIDService.loggedIn =loggedIn;
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String newRefreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + newRefreshedToken);
        ((App)getApplicationContext()).getAppComponent().inject(this);
        //Save update tokens; a new token is uploaded again, also after a refresh that gave none
        if(newRefreshedToken!=null &&!newRefreshedToken.equals(fcmToken)){
            tokenSent=false;
        }
        fcmToken=newRefreshedToken;

        //Upload Token if logged in
        if(!tokenSent && loggedIn) {
            // Set before the request is made, so another refresh while it is pending does not
            // upload a second time; a failed upload clears it again.
            tokenSent=true;
            uploadToken(newRefreshedToken);
        }
    }

    private void uploadToken(String newRefreshedToken){
        SaveFCMTokenRequest requestBody = new SaveFCMTokenRequest();
        requestBody.setAllowPushNotification(true);
        requestBody.setAndroidDeviceToken(newRefreshedToken);
        // A null user id is sent as an empty string.
        requestBody.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        apiService.saveFcmToken(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> response.getStatus().equals("success"), (throwable) -> {
                    throwable.printStackTrace();
                    tokenSent = false;
                });
    }

}
