/*
 * Names the event to fetch; event_name stays null until setEventName is called.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

public class GetEventRequest implements Serializable {
    String event_name;

    public void setEventName(String event_name) {
        this.event_name = event_name;
    }
}
