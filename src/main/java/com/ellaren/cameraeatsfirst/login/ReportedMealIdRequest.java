/*
 * Holds only the user id, which stays null unless setUserId is called.
 */
package com.ellaren.cameraeatsfirst.login;

import java.io.Serializable;

/**
 * Asks CF-reportedMeals for the meal ids this user has already reported.
 */
public class ReportedMealIdRequest implements Serializable {
    String user_id;

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }
}
