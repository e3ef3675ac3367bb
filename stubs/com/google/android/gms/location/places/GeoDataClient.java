// Stand-in for Google Play services' GeoDataClient (play-services-places): the Google Play services
// app and Google's Places servers are not on these machines; autocomplete is answered by the
// backend stand-in, see Places for the protocol.
package com.google.android.gms.location.places;

import android.os.AsyncTask;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class GeoDataClient {

    GeoDataClient() {
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        StringBuilder path = new StringBuilder("/places/autocomplete?query=").append(Places.encode(query));
        if (bounds != null) {
            // Only the centre of the bounds is sent, not the area they span.
            path.append("&lat=").append(bounds.getCenter().latitude).append("&lng=").append(bounds.getCenter().longitude);
        }
        // Any type filter but establishment is dropped here rather than passed on.
        if (filter != null && filter.typeFilter == AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT) {
            path.append("&type=establishment");
        }
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, () -> {
            try {
                return new AutocompletePredictionBufferResponse(
                        Places.get(path.toString(), Places.Predictions.class).predictions);
            } catch (IOException | RuntimeException e) {
                throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
            }
        });
    }
}
