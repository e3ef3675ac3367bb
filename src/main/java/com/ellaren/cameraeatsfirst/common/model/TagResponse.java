/*
 * Wraps a status string and a list of tags for one tag lookup.
 */
package com.ellaren.cameraeatsfirst.common.model;

import java.io.Serializable;
import java.util.List;

public class TagResponse implements Serializable {

    String status;
    List<Tag> tag_details;

    public List<Tag> getTagDetails() {
        return tag_details;
    }
}
