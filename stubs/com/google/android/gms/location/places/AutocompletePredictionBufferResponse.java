// Stand-in for Google Play services' AutocompletePredictionBufferResponse (play-services-places):
// the Google Play services app and Google's Places servers are not on these machines; see Places.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.Collections;
import java.util.List;

public class AutocompletePredictionBufferResponse extends AbstractDataBuffer<AutocompletePrediction> {

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions == null ? Collections.<AutocompletePrediction>emptyList() : predictions);
    }
}
