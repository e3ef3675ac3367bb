// Stand-in for Google Play services' Maps API (play-services-maps): the Google Play services app and
// Google's map servers are not on these machines, and maps of this era are not served.
// The stand-in map needs no setting up, so initializing always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
