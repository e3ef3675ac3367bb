// Stand-in for Google Play services' LocationRequest (play-services-location): the Google Play
// services app and its fused location provider are not on these machines. The priorities have the
// same values as the platform's LocationRequest qualities the stand-in passes them on as.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        // Unlike the real request, this leaves the fastest interval at its default and takes a
        // negative value without a check.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
