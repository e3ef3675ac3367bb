/*
 * Passes the event name through unchanged to AppUtils.recordTimedEvent.
 */
package com.ellaren.cameraeatsfirst.utils;

/**
 * Analytics events recorded from screens that have no presenter.
 */
public class LogUtil {

    public static void logEvent(String eventName) {
        AppUtils.recordTimedEvent(eventName);
    }
}
