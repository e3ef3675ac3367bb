/*
 * Holds the result of saving a comment; only the data wrapper is exposed, and getData returns null
 * when no data was set.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class SaveCommentResponse implements Serializable {
    private String status;
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        String comment_id;

        public String getCommentId() {
            return comment_id;
        }
    }
}
