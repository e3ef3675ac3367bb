// Stand-in for Google Play services' GeoDataApi (play-services-places): the Google Play services
// app and Google's Places servers are not on these machines; answered by the backend stand-in,
// see Places.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface GeoDataApi {
    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
