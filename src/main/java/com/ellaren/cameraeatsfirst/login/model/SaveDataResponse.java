/*
 * The reply to a save: a status and a data block. Both the block and its image_url are null
 * whenever the reply carries none.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

public class SaveDataResponse implements Serializable {
    String status;
    Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        String image_url;

        public String getImageUrl() {
            return image_url;
        }
    }
}
