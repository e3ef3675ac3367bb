// Stand-in for Google Play services' Maps API (play-services-maps): the Google Play services app and
// Google's map servers are not on these machines, and maps of this era are not served. The stand-in
// map (see MapView) keeps what the app puts on it and draws it on a plain background.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** The drawable resource the stand-in map draws (stand-in plumbing). */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
