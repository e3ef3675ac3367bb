/*
 * Carries a search text and the user's latitude and longitude for an autocomplete request. The
 * values are set through setters after the empty constructor; the class has no getters and keeps
 * snake_case field names.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.model;

import java.io.Serializable;

public class SearchAutoCompleteRequest implements Serializable {

    String search_text;

    Double user_latitude;

    Double user_longitude;

    /**
     * Constructor
     */
    public SearchAutoCompleteRequest(){

    }

    public void setSearchText(String search_text){
        this.search_text = search_text;
    }
    public void setUserLatitude(Double user_latitude){
        this.user_latitude = user_latitude;
    }
    public void setUserLongitude(Double user_longitude){
        this.user_longitude = user_longitude;
    }

}
