/*
 * A mutable holder for one entry in a search suggestion list. It stores an int type, an id, a
 * title and subtitle, a dish count and a tag id, each read and written through its own getter and
 * setter.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.model;

import java.io.Serializable;

public class SearchSuggestionItem implements Serializable {

    /**
     * A plain int, so an item whose type was never set reads 0; dishCount behaves the same way.
     */
    private int type;
    private String id;
    private String title;
    private String subTitle;
    private int dishCount;
    private String tagId;
    private Double latitude;
    private Double longitude;

    public SearchSuggestionItem(){

    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getDishCount() {
        return dishCount;
    }

    public void setDishCount(int dishCount) {
        this.dishCount = dishCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
