/*
 * Result of a notification fetch: a status string and a list. loadNotifications hands the list to
 * onNotificationsLoaded only when the status is "success", and a null list is passed on as is.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview.NotificationModel;

import java.io.Serializable;
import java.util.List;

public class NotificationResponse implements Serializable {
    private String status;
    private List<NotificationModel> data = null;

    public String getStatus() {
        return status;
    }

    public List<NotificationModel> getData() {
        return data;
    }
}
