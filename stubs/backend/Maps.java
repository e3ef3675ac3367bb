// Stand-in for the Google web services the app and the Play services stand-in reach: Places
// lookups (autocomplete and place details, answered from the backend's restaurant list; the
// protocol is in /tmp/places_protocol.md) and the Directions API (a route between two points for
// driving or walking, in the usual Directions JSON shape).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Store.Restaurant;

import static backend.Functions.obj;

class Maps {

    private final Store s;

    Maps(Store store) {
        this.s = store;
    }

    Object autocomplete(Map<String, String> q) {
        String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.US);
        List<Restaurant> found = new ArrayList<>();
        for (Restaurant r : s.restaurants.values()) {
            if (!query.isEmpty() && (r.name.toLowerCase(Locale.US).contains(query) || r.address.toLowerCase(Locale.US).contains(query))) {
                found.add(r);
            }
        }
        if (q.containsKey("lat") && q.containsKey("lng")) {
            double lat = Double.parseDouble(q.get("lat"));
            double lng = Double.parseDouble(q.get("lng"));
            found.sort((a, b) -> Double.compare(meters(lat, lng, a.lat, a.lng), meters(lat, lng, b.lat, b.lng)));
        }
        List<Object> predictions = new ArrayList<>();
        for (Restaurant r : found) {
            predictions.add(obj("placeId", r.place_id, "primaryText", r.name, "secondaryText", r.address,
                    "fullText", r.name + ", " + r.address));
        }
        return obj("predictions", predictions);
    }

    /** Null when the place is unknown. */
    Object details(Map<String, String> q) {
        Restaurant r = s.restaurantByPlace(q.get("placeId"));
        return r == null ? null : obj("id", r.place_id, "name", r.name, "address", r.address, "phone", r.phone,
                "lat", r.lat, "lng", r.lng, "websiteUri", r.website);
    }

    /**
     * Only "lat,lng" text is read for origin and destination, and only driving or walking is
     * accepted; an address, or the bicycling or transit modes the real Directions API also takes,
     * gives INVALID_REQUEST here.
     */
    Object directions(Map<String, String> q) {
        double[] from = point(q.get("origin"));
        double[] to = point(q.get("destination"));
        String mode = q.getOrDefault("mode", "driving").toLowerCase(Locale.US);
        if (from == null || to == null || !(mode.equals("driving") || mode.equals("walking"))) {
            return obj("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        boolean walking = mode.equals("walking");
        // Driving keeps to a street grid (north-south, then east-west); walking cuts straight across.
        List<double[]> corners = new ArrayList<>();
        corners.add(from);
        if (!walking) {
            corners.add(new double[]{to[0], from[1]});
        }
        corners.add(to);
        // Durations come from fixed speeds, 1.4 m/s on foot and 11 m/s by car, over a grid-shaped
        // or straight path, where the real service routes along actual roads.
        double speed = walking ? 1.4 : 11.0;
        List<Object> steps = new ArrayList<>();
        List<double[]> path = new ArrayList<>();
        double totalMeters = 0;
        for (int i = 0; i + 1 < corners.size(); i++) {
            double[] a = corners.get(i);
            double[] b = corners.get(i + 1);
            List<double[]> points = new ArrayList<>();
            for (int k = 0; k <= 4; k++) {
                points.add(new double[]{a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4});
            }
            double length = meters(a[0], a[1], b[0], b[1]);
            if (length < 1 && corners.size() > 2) {
                continue;
            }
            totalMeters += length;
            path.addAll(path.isEmpty() ? points : points.subList(1, points.size()));
            String heading = i == 0 && !walking ? (b[0] >= a[0] ? "north" : "south") : walking ? "toward the destination"
                    : (b[1] >= a[1] ? "east" : "west");
            steps.add(obj("distance", distance(length), "duration", duration(length / speed),
                    "start_location", latLng(a), "end_location", latLng(b),
                    "html_instructions", (walking ? "Walk " : "Head ") + heading,
                    "travel_mode", mode.toUpperCase(Locale.US), "polyline", obj("points", encode(points))));
        }
        // ZERO_RESULTS is the only no-route outcome here, and it comes only when the path is
        // longer than 1,000 km; the real service returns it whenever no route connects the points.
        if (totalMeters > 1_000_000) {
            return obj("status", "ZERO_RESULTS", "routes", new ArrayList<>());
        }
        Map<String, Object> leg = obj("distance", distance(totalMeters), "duration", duration(totalMeters / speed),
                "start_address", q.get("origin"), "end_address", q.get("destination"),
                "start_location", latLng(from), "end_location", latLng(to), "steps", steps);
        List<Object> routes = new ArrayList<>();
        routes.add(obj("summary", walking ? "Walking route" : "Driving route",
                "bounds", obj("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}),
                        "southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])})),
                "legs", java.util.Collections.singletonList(leg), "overview_polyline", obj("points", encode(path)),
                "warnings", new ArrayList<>(), "waypoint_order", new ArrayList<>()));
        // geocoded_waypoints always stays empty here, where the real API lists one geocoder result
        // per waypoint.
        return obj("geocoded_waypoints", new ArrayList<>(), "routes", routes, "status", "OK");
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    private static Map<String, Object> distance(double meters) {
        double miles = meters / 1609.344;
        String text = miles < 0.1 ? Math.round(meters * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", miles);
        return obj("text", text, "value", Math.round(meters));
    }

    private static Map<String, Object> duration(double seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60));
        String text = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + " mins";
        return obj("text", text, "value", Math.round(seconds));
    }
}
