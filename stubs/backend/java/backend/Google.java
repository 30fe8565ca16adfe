// Stand-in for Google's web services (not reachable here): Roads API snapToRoads
// (roads.googleapis.com/v1/snapToRoads) and Directions API (maps.google.com and
// maps.googleapis.com /maps/api/directions/{json,xml}). Plain stand-ins computed from the
// request's own points: there is no road data here.
// - snapToRoads: each given point comes back as its own snapped point, with originalIndex and a
//   placeId made from the point.
// - directions: origin and destination must be "lat,lng" (anything else, e.g. an address, is
//   NOT_FOUND: there is no geocoder). Points more than 1000 km apart give ZERO_RESULTS. Otherwise
//   status OK with one route of one leg and one step along the straight line, distance = the
//   great-circle metres, duration at 50 km/h, polyline = the encoded straight line.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Picks a reply by host and path, with form-encoded body fields overriding query fields of the
 * same name. Parameters other than path, origin and destination are ignored, including key, mode,
 * waypoints and interpolate. So, unlike Google's services, a missing or wrong API key is never
 * refused, the travel mode is always DRIVING, and snapToRoads never adds interpolated points.
 */
final class Google implements Http.Handler {

    static final double MAX_ROUTE_METERS = 1000000;
    static final double SPEED_MPS = 50000.0 / 3600;

    @Override
    public Http.Reply handle(Http.Req req) throws Exception {
        Map<String, String> p = new java.util.LinkedHashMap<>(req.query);
        if (req.contentType != null && req.contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            p.putAll(Http.params(req.body));
        }
        if (req.host.equals("roads.googleapis.com") && req.path.equals("/v1/snapToRoads")) {
            return snap(p);
        }
        if (req.path.equals("/maps/api/directions/json")) {
            return directions(p, false);
        }
        if (req.path.equals("/maps/api/directions/xml")) {
            return directions(p, true);
        }
        return Http.notFound(req);
    }

    private static Http.Reply error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("status", "INVALID_ARGUMENT");
        JsonObject o = new JsonObject();
        o.add("error", e);
        return new Http.Reply(code, "application/json; charset=utf-8", o.toString());
    }

    private static Http.Reply snap(Map<String, String> p) {
        String path = p.get("path");
        if (path == null || path.isEmpty()) {
            return error(400, "Invalid request. Missing the 'path' parameter.");
        }
        String[] points = path.split("\\|");
        if (points.length > 100) {
            return error(400, "Too many points in the path (max 100).");
        }
        JsonArray snapped = new JsonArray();
        for (int i = 0; i < points.length; i++) {
            double[] ll = Http.latLng(points[i]);
            if (ll == null) {
                return error(400, "Invalid value for parameter 'path': " + points[i]);
            }
            JsonObject loc = new JsonObject();
            loc.addProperty("latitude", ll[0]);
            loc.addProperty("longitude", ll[1]);
            JsonObject o = new JsonObject();
            o.add("location", loc);
            o.addProperty("originalIndex", i);
            o.addProperty("placeId", "standin:" + Http.coord(ll[0]) + "," + Http.coord(ll[1]));
            snapped.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("snappedPoints", snapped);
        return Http.json(out.toString());
    }

    private static Http.Reply directions(Map<String, String> p, boolean xml) {
        String status;
        double[] from = null;
        double[] to = null;
        if (p.get("origin") == null || p.get("destination") == null) {
            status = "INVALID_REQUEST";
        } else {
            from = Http.latLng(p.get("origin"));
            to = Http.latLng(p.get("destination"));
            if (from == null || to == null) {
                status = "NOT_FOUND";
            } else if (Http.meters(from[0], from[1], to[0], to[1]) > MAX_ROUTE_METERS) {
                status = "ZERO_RESULTS";
            } else {
                status = "OK";
            }
        }
        if (!status.equals("OK")) {
            return xml ? Http.xmlReply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>" + status
                    + "</status></DirectionsResponse>")
                    : Http.json("{\"status\":\"" + status + "\",\"routes\":[]}");
        }
        int meters = (int) Math.round(Http.meters(from[0], from[1], to[0], to[1]));
        int seconds = (int) Math.round(meters / SPEED_MPS);
        String distText = meters >= 1000 ? String.format(Locale.US, "%.1f km", meters / 1000.0) : meters + " m";
        // Always ends in "mins", so one minute reads "1 mins", where Google writes "1 min". A
        // zero-length route still shows 1 minute, while its duration value is 0.
        String timeText = Math.max(1, Math.round(seconds / 60.0)) + " mins";
        String line = polyline(new double[][]{from, to});
        String a = Http.coord(from[0]) + "," + Http.coord(from[1]);
        String b = Http.coord(to[0]) + "," + Http.coord(to[1]);
        if (xml) {
            String leg = "<travel_mode>DRIVING</travel_mode>" + loc("start_location", from) + loc("end_location", to)
                    + "<polyline><points>" + Http.xml(line) + "</points></polyline>"
                    + "<duration><value>" + seconds + "</value><text>" + timeText + "</text></duration>"
                    + "<html_instructions>Head to " + b + "</html_instructions>"
                    + "<distance><value>" + meters + "</value><text>" + distText + "</text></distance>";
            return Http.xmlReply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route>"
                    + "<summary>Straight line</summary><leg><step>" + leg + "</step>"
                    + "<duration><value>" + seconds + "</value><text>" + timeText + "</text></duration>"
                    + "<distance><value>" + meters + "</value><text>" + distText + "</text></distance>"
                    + loc("start_location", from) + loc("end_location", to)
                    + "<start_address>" + a + "</start_address><end_address>" + b + "</end_address></leg>"
                    + "<overview_polyline><points>" + Http.xml(line) + "</points></overview_polyline>"
                    + "</route></DirectionsResponse>");
        }
        JsonObject step = new JsonObject();
        step.addProperty("travel_mode", "DRIVING");
        step.add("start_location", latLng(from));
        step.add("end_location", latLng(to));
        step.add("polyline", points(line));
        step.add("duration", valueText(seconds, timeText));
        step.add("distance", valueText(meters, distText));
        step.addProperty("html_instructions", "Head to " + b);
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        leg.add("duration", valueText(seconds, timeText));
        leg.add("distance", valueText(meters, distText));
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        leg.addProperty("start_address", a);
        leg.addProperty("end_address", b);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
        bounds.add("southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        JsonObject route = new JsonObject();
        route.addProperty("summary", "Straight line");
        route.add("legs", legs);
        route.add("overview_polyline", points(line));
        route.add("bounds", bounds);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject out = new JsonObject();
        out.addProperty("status", "OK");
        out.add("routes", routes);
        return Http.json(out.toString());
    }

    private static String loc(String tag, double[] ll) {
        return "<" + tag + "><lat>" + Http.coord(ll[0]) + "</lat><lng>" + Http.coord(ll[1]) + "</lng></" + tag + ">";
    }

    private static JsonObject latLng(double[] ll) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", ll[0]);
        o.addProperty("lng", ll[1]);
        return o;
    }

    private static JsonObject valueText(int value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    private static JsonObject points(String line) {
        JsonObject o = new JsonObject();
        o.addProperty("points", line);
        return o;
    }

    /** Google's encoded polyline format (1e5 precision). */
    static String polyline(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] pt : pts) {
            long lat = Math.round(pt[0] * 1e5);
            long lng = Math.round(pt[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
