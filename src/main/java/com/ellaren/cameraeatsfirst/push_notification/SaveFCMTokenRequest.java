/*
 * Request body for saving a push token: the user id, the device token and a flag allowing push,
 * all filled in before upload by the token service.
 */
package com.ellaren.cameraeatsfirst.push_notification;

import java.io.Serializable;

public class SaveFCMTokenRequest implements Serializable {
    String user_id;
    String android_device_token;
    Boolean allow_push_notification;

    public void setAndroidDeviceToken(String token){
        this.android_device_token = token;
    }
    public void setUserId(String user_id){
        this.user_id=user_id;
    }
    public void setAllowPushNotification(Boolean allow_push_notification){
        this.allow_push_notification=allow_push_notification;
    }
}
