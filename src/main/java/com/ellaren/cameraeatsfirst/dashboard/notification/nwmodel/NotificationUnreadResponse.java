/*
 * Result of an unread-count fetch, with the count wrapped in a private nested object that only
 * getUnreadCount reads.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import java.io.Serializable;

public class NotificationUnreadResponse implements Serializable {
    private String status;
    private NotificationCount data = null;

    public String getStatus() {
        return status;
    }

    public int getUnreadCount() {
        // When the data object is absent, the unread count reads as 0.
        return data != null ? data.count : 0;
    }

    private class NotificationCount implements Serializable {
        Integer count;
    }
}
