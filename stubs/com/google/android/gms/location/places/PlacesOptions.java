// Stand-in for Google Play services' PlacesOptions (play-services-places): the Google Play
// services app and Google's Places servers are not on these machines; see Places.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class PlacesOptions implements Api.ApiOptions.Optional {

    private PlacesOptions() {
    }
}
