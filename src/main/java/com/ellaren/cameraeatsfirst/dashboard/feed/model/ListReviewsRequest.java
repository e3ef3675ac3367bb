/*
 * Holds the query for listing reviews of a menu item for a user at given coordinates, with a
 * result limit. limit, latitude and longitude are primitives, so any left unset are sent as 0
 * rather than null.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class ListReviewsRequest implements Serializable {
    String user_id;
    String menu_item_id;
    String exclude_meal_id;
    int limit;
    float latitude;
    float longitude;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMenuItemId(String menu_item_id) {
        this.menu_item_id = menu_item_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }
}
