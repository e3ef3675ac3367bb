/*
 * Carries a restaurant search position as latitude and longitude strings plus a country code; it
 * has setters but no getters.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;

public class FetchRestaurantsRequest implements Serializable {

    String latitude;
    String longitude;
    String country_code;



    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

}
