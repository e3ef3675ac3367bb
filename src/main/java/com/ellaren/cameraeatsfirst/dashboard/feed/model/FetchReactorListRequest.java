/*
 * Request for the users who reacted to a meal, carrying a limit and a user id.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FetchReactorListRequest implements Serializable {
    int limit;
    String meal_id;
    String user_id;

    public void setUserId(String userId){
        this.user_id = userId;
    }

    public void setMealId(String mealId){
        this.meal_id = mealId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
