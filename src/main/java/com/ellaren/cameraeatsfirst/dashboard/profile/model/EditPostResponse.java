/*
 * Holds the result of an edit-post call: a status, a message and a Data object whose ids are
 * exposed through getters. Only data can be read, and getData returns null when no data was set.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class EditPostResponse implements Serializable {
    private String status;
    private String message;
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        private String menu_item_id;
        private String review_id;
        private String restaurant_id;

        public String getRestaurantId() {
            return restaurant_id;
        }

        public String getMenuItemId() {
            return menu_item_id;
        }

        public String getReviewId() {
            return review_id;
        }
    }
}
