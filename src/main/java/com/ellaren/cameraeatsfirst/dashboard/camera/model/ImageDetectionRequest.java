/*
 * Collects the inputs for an image-detection call: an identity id, the image as a string, its
 * extension, and flags for whether the image is the user's and whether a vision response should be
 * fetched. The flags are boxed Booleans, so a flag never set stays null rather than false.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;

public class ImageDetectionRequest implements Serializable {

    String identity_id;
    String image;
    String image_ext;
    Boolean user;
    Boolean fetch_vision_response;


    public void setIdentityId(String identityId) {
        this.identity_id = identityId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageExt(String ext) {
        this.image_ext = ext;
    }

    public void setUser(Boolean isUserImage) {
        this.user = isUserImage;
    }

    public void setFetchVisionResponse(Boolean fetchVisionResponse) {
        this.fetch_vision_response = fetchVisionResponse;
    }

}
