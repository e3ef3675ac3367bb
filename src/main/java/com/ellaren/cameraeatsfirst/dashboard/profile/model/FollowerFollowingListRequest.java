/*
 * Names a logged-in user and a profile user, a primitive fetch_followers flag that is false until
 * set, and a continuation key. That key is SearchPeopleResponse.LastEvaluatedKey, a different type
 * from this package's LastEvaluatedKey, so one cannot be passed for the other.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;

import java.io.Serializable;

public class FollowerFollowingListRequest implements Serializable {
    String login_user_id;
    String profile_user_id;
    boolean fetch_followers;
    SearchPeopleResponse.LastEvaluatedKey LastEvaluatedKey;

    public void setLoginUserId(String login_user_id) {
        this.login_user_id = login_user_id;
    }

    public void setProfileUserId(String profile_user_id) {
        this.profile_user_id = profile_user_id;
    }

    public void setFetchFollowers(boolean fetch_followers) {
        this.fetch_followers = fetch_followers;
    }

    public void setLastEvaluatedKey(SearchPeopleResponse.LastEvaluatedKey LastEvaluatedKey) {
        this.LastEvaluatedKey = LastEvaluatedKey;
    }
}
