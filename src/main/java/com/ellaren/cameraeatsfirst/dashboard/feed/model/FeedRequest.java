/*
 * Request for one page of the feed. It carries the user, a latitude and longitude, a page number
 * and size, optional filters by menu item and user id, and a reported-meal switch.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;
import java.util.List;

public class FeedRequest implements Serializable {
    private String user_id;
    private double latitude;
    private double longitude;
    private int page_number;
    private int page_limit;
    /**
     * Starts as false rather than null, so the flag has a value even when setGetReportedMeal is
     * never called, unless that setter is passed null.
     */
    private Boolean get_reported_meal = false;
    private List<String> filter_menu_item_ids;
    private List<String> filter_user_ids;
    /**
     * No setter assigns this field, so it stays null in requests built through this class.
     */
    private Double last_reported_timestamp;

    public void setFilterMenuItemIds(List<String> filter_menu_item_ids) {
        this.filter_menu_item_ids = filter_menu_item_ids;
    }

    public void setFilterUserIds(List<String> filter_user_ids) {
        this.filter_user_ids = filter_user_ids;
    }

    public void setGetReportedMeal(Boolean get_reported_meal) {
        this.get_reported_meal = get_reported_meal;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPageNumber(int page_number) {
        this.page_number = page_number;
    }

    public void setPageLimit(int page_limit) {
        this.page_limit = page_limit;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
}
