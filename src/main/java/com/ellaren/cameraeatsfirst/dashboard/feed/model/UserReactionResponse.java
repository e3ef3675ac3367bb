/*
 * Holds the reply to a reaction request as a status and a message, both exposed through getters
 * only.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class UserReactionResponse implements Serializable {
    String status;
    String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
