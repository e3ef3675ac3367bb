/*
 * Runs one blocking HTTP request to the directions service on the io scheduler and reads the first
 * route's overview_polyline. It decodes that into coordinates and hands the view a styled
 * PolylineOptions on the main thread. A status other than OK, an empty or missing route, a network
 * failure or an HTTP error all throw. The error callback turns each of these into
 * onRouteDrawn(null), so the view gets exactly one callback per request. attachView must be called
 * before requestDirections, or the callbacks hit a null view.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import android.graphics.Color;

import com.ellaren.cameraeatsfirst.dashboard.search.ui.RouteView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the directions web service for a route off the main thread and hands the view its overview
 * line, or null when the service finds no route or cannot be reached.
 */
public class DirectionsFetcher implements DirectionsPresenter {

    /**
     * Set by attachView and read only in the main-thread callbacks.
     */
    private RouteView view;

    @Override
    public void attachView(RouteView view) {
        this.view = view;
    }

    @Override
    public void requestDirections(final LatLng source, final LatLng destination, final String mode) {
        // fetchRoute runs on the io scheduler, and both the success and error outcomes are
        // delivered on the main thread, so RouteView is only touched from the UI thread.
        Single.fromCallable(() -> fetchRoute(source, destination, mode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        polylineOptions -> view.onRouteDrawn(polylineOptions),
                        e -> {
                            // Every failure is printed and reported as a null route, so the view
                            // cannot tell "no route" from "unreachable".
                            e.printStackTrace();
                            view.onRouteDrawn(null);
                        });
    }

    private PolylineOptions fetchRoute(LatLng source, LatLng destination, String mode) throws Exception {
        // The directions.url system property, when set, overrides the base URL. Coordinates use
        // Java's default double formatting, and mode is appended as given, for example "driving".
        String url = System.getProperty("directions.url", "https://maps.googleapis.com/maps/api/directions/json")
                + "?origin=" + source.latitude + "," + source.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude
                + "&mode=" + mode;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection.getInputStream throws for HTTP error responses, which ends in the
        // error callback.
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
            // ZERO_RESULTS, NOT_FOUND and the like carry no route.
            if (!"OK".equals(reply.get("status").getAsString())) {
                throw new IllegalStateException("No route: " + reply.get("status").getAsString());
            }
            // Only the first route is used; an OK reply with an empty routes array throws when
            // get(0) is called, which also ends as a null route.
            String points = reply.getAsJsonArray("routes").get(0).getAsJsonObject()
                    .getAsJsonObject("overview_polyline").get("points").getAsString();
            return new PolylineOptions()
                    .addAll(decodePolyline(points))
                    .width(12)
                    .color(Color.parseColor("#29A9E0"));
        } finally {
            // Runs whether parsing succeeded or threw, after the stream has been closed by the
            // try-with-resources.
            connection.disconnect();
        }
    }

    /**
     * Decodes the service's encoded polyline: each coordinate is a zig-zag encoded delta from the
     * previous one, in 1e-5 degrees, written as 5-bit chunks offset by 63.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one latitude delta and then one longitude delta; a string cut off inside
        // a pair throws StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    // Subtracting 63 gives a 6-bit chunk. The low 5 bits are data, added least
                    // significant first, and the 0x20 bit means more chunks follow. For example,
                    // chunks 0x21 then 0x01 give 1 + (1 << 5) = 33.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Zig-zag decoding: the low bit is the sign. For example, result 4 gives 2, and
                // result 3 gives ~1, which is -2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Running sums, because each delta is relative to the previous point; the first point
            // is a delta from zero.
            lat += delta[0];
            lng += delta[1];
            // Fixed-point values in 1e-5 degrees; for example, lat 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
