/*
 * Wraps follower and following counts in a Data object. The counts are primitive ints, so absent
 * values read as 0, while getData itself can return null.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class FetchFollowersCountResponse implements Serializable {
    Data data;
    String status;
    String message;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        int followers_count;
        int following_count;

        public int getFollowersCount() {
            return followers_count;
        }

        public int getFollowingCount() {
            return following_count;
        }
    }
}
