/*
 * Parameters for fetching a user's logs: ids, flags, page size, filter, user position and a
 * continuation key. The key has the type that UserLogsResponse.getLastEvaluatedKey returns, so a
 * response's key can be passed straight to setLastEvaluatedKey for the next call.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class UserLogsRequest implements Serializable{
    String user_id;
    String cognito_user_id;
    Boolean fetch_extra;
    Boolean show_reported_meal;
    LastEvaluatedKey LastEvaluatedKey;
    Integer limit;
    String filter_by;
    Double user_latitude;
    Double user_longitude;
    /**
     * The boxed fields above stay null until set, but post_count is primitive and starts as false.
     */
    boolean post_count;

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setCognitoUserId(String cognito_user_id) {
        this.cognito_user_id = cognito_user_id;
    }

    public void setShowReportedMeal(Boolean show_reported_meal) {
        this.show_reported_meal = show_reported_meal;
    }

    public void setFetchExtra(Boolean fetch_extra) {
        this.fetch_extra = fetch_extra;
    }

    public void setUserLatitude(Double user_latitude) {
        this.user_latitude = user_latitude;
    }

    public void setUserLongitude(Double user_longitude) {
        this.user_longitude = user_longitude;
    }

    public void setPostCount(boolean post_count) {
        this.post_count = post_count;
    }

    public void setLastEvaluatedKey(LastEvaluatedKey LastEvaluatedKey) {
        this.LastEvaluatedKey = LastEvaluatedKey;
    }
}
