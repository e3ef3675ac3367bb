/*
 * Holds the input for fetching restaurant posts: the caller's user id and coordinates, plus
 * optional place details that nest a geometry holding a location. Every field is written only
 * through setters, and none is read back here. PlaceDetails, Geometry and Location are inner
 * classes rather than static nested ones, so each must be created from an existing request
 * instance, for example request.new Location(), and keeps a reference to that request.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FetchRestaurantPostsRequest implements Serializable {
    String user_id;
    /**
     * Boxed Double, so a coordinate that is never set stays null rather than 0.
     */
    Double latitude;
    Double longitude;
    PlaceDetails place_details;

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPlaceDetails(PlaceDetails placeDetails) {
        this.place_details = placeDetails;
    }

    public class PlaceDetails implements Serializable {
        String place_id;
        String restaurant_id;
        String name;
        Geometry geometry;

        public void setPlaceId(String placeId) {
            this.place_id = placeId;
        }

        public void setRestaurantId(String restaurantId) {
            this.restaurant_id = restaurantId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGeometry(Geometry geometry) {
            this.geometry = geometry;
        }
    }

    public class Geometry implements Serializable {
        Location location;
        String vicinity;

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setVicinity(String vicinity) {
            this.vicinity = vicinity;
        }
    }

    public class Location implements Serializable {
        Double lat;
        Double lng;

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public void setLng(Double lng) {
            this.lng = lng;
        }
    }
}
