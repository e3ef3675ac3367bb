/*
 * Request body with an identity id and a read flag. Both fields are boxed and stay null until
 * their setters are called.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import java.io.Serializable;

public class NotificationResetRequest implements Serializable {

    String identity_id;
    Boolean notification_read;


    public void setIdentityId(String identity_id) {
        this.identity_id = identity_id;
    }

    public void setNotificationRead(Boolean notification_read) {
        this.notification_read = notification_read;
    }
}
