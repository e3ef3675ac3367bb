// Stand-in for Google Play services' Maps API (play-services-maps): the Google Play services app and
// Google's map servers are not on these machines, and maps of this era are not served.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
