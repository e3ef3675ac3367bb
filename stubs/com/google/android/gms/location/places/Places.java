// Stand-in for Google Play services' legacy Places API (play-services-places): the Google Play
// services app and Google's Places servers are not on these machines, and this Places SDK is no
// longer served. Autocomplete and place lookups are answered over HTTPS by the backend stand-in at
// System.getProperty("backend.url"), with this protocol (UTF-8 JSON, HTTP 200 on success):
//
//   GET /places/autocomplete?query=Q[&lat=LAT&lng=LNG][&type=establishment]
//       Q: the text typed; LAT,LNG: the centre of the bounds the results are biased to (nearest
//       first); type=establishment when the filter asks for businesses only.
//       -> {"predictions": [{"placeId": "...", "primaryText": "restaurant name",
//                            "secondaryText": "its address"}, ...]}   (empty list: no match)
//   GET /places/details?placeId=ID
//       -> {"id": "...", "name": "...", "address": "...", "lat": 12.97, "lng": 77.59}
//       -> HTTP 404 when no place has that id
//
// Any other reply or a failed connection fails the lookup (status NETWORK_ERROR).
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class Places {

    private Places() {
    }

    public static final Api<PlacesOptions> GEO_DATA_API = new Api<>();
    public static final Api<PlacesOptions> PLACE_DETECTION_API = new Api<>();

    /**
     * The client is never checked here, so lookups run unconnected, which the real API refuses.
     */
    public static final GeoDataApi GeoDataApi = (client, placeIds) -> {
        BasePendingResult<PlaceBuffer> result = new BasePendingResult<>();
        // Only the first id is looked up; the real API returns a place for each id given.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> result.setResult(lookUp(placeIds[0])));
        return result;
    };

    /**
     * The context and options are not used here.
     */
    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient();
    }

    static class Predictions {
        List<AutocompletePrediction> predictions;
    }

    static <T> T get(String path, Class<T> type) throws IOException {
        String base = System.getProperty("backend.url");
        if (base == null) {
            throw new IOException("backend.url is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code == 404) {
                throw new FileNotFoundException(path);
            } else if (code != 200) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, type);
            }
        } finally {
            connection.disconnect();
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PlaceBuffer lookUp(String placeId) {
        try {
            Place place = get("/places/details?placeId=" + encode(placeId), Place.class);
            return new PlaceBuffer(Collections.singletonList(place), Status.RESULT_SUCCESS);
        } catch (FileNotFoundException e) {
            return new PlaceBuffer(Collections.<Place>emptyList(),
                    new Status(CommonStatusCodes.ERROR, "No place with id " + placeId));
        } catch (IOException | RuntimeException e) {
            return new PlaceBuffer(Collections.<Place>emptyList(),
                    new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
        }
    }
}
