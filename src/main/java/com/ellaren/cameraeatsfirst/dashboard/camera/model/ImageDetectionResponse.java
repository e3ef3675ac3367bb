/*
 * Holds an image-detection reply; the message, image URL and vision status have getters, while the
 * status field has no accessor.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;

public class ImageDetectionResponse implements Serializable {

    String message;
    String image_url;
    String google_vision_status;
    String status;

    public String getGoogleVisionStatus() {
        return google_vision_status;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return image_url;
    }
}
