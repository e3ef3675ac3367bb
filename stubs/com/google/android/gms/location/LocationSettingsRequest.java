// Stand-in for Google Play services' LocationSettingsRequest (play-services-location): the Google
// Play services app and its location settings check are not on these machines.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    /**
     * This builder only collects requests and has no build, unlike the real one.
     */
    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }
    }
}
