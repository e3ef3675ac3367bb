/*
 * Collects the parameters of a search query through setters called after the empty constructor:
 * the user's latitude and longitude, a page number and page size, free text, a list of tag ids and
 * a wildcard flag. The class has setters only, and its field names are kept in snake_case.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.model;

import java.io.Serializable;
import java.util.List;

public class ElasticSearchDBRequest implements Serializable {

    Double user_latitude;
    Double user_longitude;
    Integer page_number;
    Integer page_limit;
    String search_text;
    List<String> tag_ids;
    /**
     * A primitive, so it reads false unless setWildcard is called, while the boxed fields above
     * stay null until they are set.
     */
    boolean wildcard;

    public ElasticSearchDBRequest() {

    }

    public void setUserLatitude(Double latitude) {
        this.user_latitude = latitude;
    }

    public void setUserLongitude(Double longitude) {
        this.user_longitude = longitude;
    }

    public void setPageNumber(Integer pageNumber) {
        this.page_number = pageNumber;
    }

    public void setPageLimit(Integer pageLimit) {
        this.page_limit = pageLimit;
    }

    public void setSearchText(String searchText) {
        this.search_text = searchText;
    }

    public void setTagIds(List<String> tagIds) {
        this.tag_ids = tagIds;
    }

    public void setWildcard( boolean wildcard){
        this.wildcard = wildcard;
    }

}
