/*
 * Request for one page of comments on a meal, sent with the logged-in user's id, a page size and
 * an ordering flag. The LastEvaluatedKey field takes the same type the response returns, so a
 * page's cursor can be passed straight back to continue after it.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FetchCommentsRequest  implements Serializable{
    String meal_id;
    String login_user_id;
    int limit;
    boolean latest_first;
    FetchCommentsResponse.LastEvaluatedKey LastEvaluatedKey;

    public void setLoginUserId(String login_user_id){
        this.login_user_id = login_user_id;
    }

    public void setMealId(String meal_id){
        this.meal_id = meal_id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLatestFirst(boolean latest_first) {
        this.latest_first = latest_first;
    }

    public void setLastEvaluatedKey(FetchCommentsResponse.LastEvaluatedKey lastEvaluatedKey) {
        this.LastEvaluatedKey = lastEvaluatedKey;
    }
}
