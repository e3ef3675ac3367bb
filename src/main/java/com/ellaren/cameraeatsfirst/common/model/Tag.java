/*
 * Data holder for one tag, ordered by tag name. Its fields are package-private and have no setters
 * in this class.
 */
package com.ellaren.cameraeatsfirst.common.model;

import java.io.Serializable;

/**
 * Ordering uses only tag_name, so two tags with the same name compare as equal even when their ids
 * differ.
 */
public class Tag implements Serializable, Comparable {

    String tag_name;
    String tag_id;
    Integer occurence_count;
    Integer tag_rank;

    public String getTagId() {
        return tag_id;
    }

    public String getTagName() {
        return tag_name;
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a Tag or this cast throws, and tag_name must be non-null on both
        // sides.
        Tag tag = (Tag) o;
        return tag_name.compareTo(tag.getTagName());
    }
}
