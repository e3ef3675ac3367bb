// Stand-in for Google Play services' Place (play-services-places): the Google Play services app and
// Google's Places servers are not on these machines. Read from the backend stand-in's JSON (field
// names are the keys), see Places, or from a place picker result.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only name and position are kept; the reply's id and address are dropped.
 */
public class Place {

    private String name;
    private double lat;
    private double lng;

    public Place(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
