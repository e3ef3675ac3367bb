// Stand-in for Google Play services' location LocationListener (play-services-location): the
// Google Play services app and its fused location provider are not on these machines.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
