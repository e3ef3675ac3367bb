// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location): the Google
// Play services app and its fused location provider are not on these machines.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Only requesting updates here; the real API also removes them and reads the last location.
 */
public interface FusedLocationProviderApi {
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
