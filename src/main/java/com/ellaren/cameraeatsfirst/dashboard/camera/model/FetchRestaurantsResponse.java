/*
 * Holds a restaurant search reply: a status, a page token, a latitude and longitude, currency
 * details, and a list of Data entries that each hold a restaurant's id, name, address and
 * coordinates. Only the status, the list and the entry fields have getters; the page token, the
 * outer position and the Currency fields have no accessor in this class.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;
import java.util.List;

public class FetchRestaurantsResponse implements Serializable {

    String page_token;
    List<Data> data;
    Currency currency_details;
    String status;
    String latitude;
    String longitude;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public class Data implements Serializable {
        String id;
        String name;
        String address;
        String latitude;
        String longitude;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }


    public class Currency implements Serializable {
        String country_code;
        String code;
        String name;
        String name_plural;
        String symbol;
        String symbol_native;
    }
}
