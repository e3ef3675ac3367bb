/*
 * Request body for fetching notifications. loadNotifications sets user_id and sets fetch_all to
 * true; unread_count stays null unless setUnreadCount is called.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import java.io.Serializable;

public class NotificationRequest implements Serializable {

    String user_id;
    Boolean fetch_all;
    Boolean unread_count;

    public void setUnreadCount(Boolean unread_count) {
        this.unread_count = unread_count;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setFetchAll(Boolean fetch_all) {
        this.fetch_all = fetch_all;
    }
}
