/*
 * Request body naming which notifications to mark as read and for which user, plus optional
 * follow, type, meal and reporting-user fields. It has only setters, each of which stores its
 * argument, so any field left unset stays null. NotificationInteractorImpl retries with this same
 * instance after a token error.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel;

import java.io.Serializable;
import java.util.List;

public class MarkNotificationReadRequest implements Serializable {

    List<String> notification_ids;
    String user_id;
    String follow_id;
    String notification_type;
    String meal_id;
    String reporting_user_id;


    public void setFollowId(String follow_id) {
        this.follow_id = follow_id;
    }

    public void setNotificationIds(List<String> notification_ids) {
        this.notification_ids = notification_ids;
    }

    public void setNotificationType(String notification_type) {
        this.notification_type = notification_type;
    }

    public void setMealId(String meal_id) {
        this.meal_id = meal_id;
    }

    public void setReportingUserId(String reporting_user_id) {
        this.reporting_user_id = reporting_user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }
}
