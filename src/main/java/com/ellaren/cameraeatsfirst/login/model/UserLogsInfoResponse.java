/*
 * Holds the post-count reply. post_count is an Integer, so it is null when absent, and unboxing it
 * into an int then throws.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

/**
 * CF-userLogs reply when only the post count is asked for (post_count true).
 */
public class UserLogsInfoResponse implements Serializable {
    String status;
    Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        Integer post_count;

        public Integer getPostCount() {
            return post_count;
        }
    }
}
