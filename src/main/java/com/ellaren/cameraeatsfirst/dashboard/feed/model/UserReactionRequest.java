/*
 * Holds a reaction to a meal: the meal id, the reacting user, the reaction type, a user id and a
 * google_vision_status string. Every field is write-only through setters, and any left unset stays
 * null.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class UserReactionRequest implements Serializable {
    String meal_id;
    String reactor_user_id;
    String reaction_type;
    String user_id;
    String google_vision_status;

    public void setMealId(String mealId) {
        this.meal_id = mealId;
    }

    public void setReactorUserId(String reactorUserId) {
        this.reactor_user_id = reactorUserId;
    }

    public void setReactionType(String reactionType) {
        this.reaction_type = reactionType;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public void setGoogleVisionStatus(String googleVisionStatus) {
        this.google_vision_status = googleVisionStatus;
    }
}
