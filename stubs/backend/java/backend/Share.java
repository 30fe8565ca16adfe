// Stand-in for the share-location backend (not rebuilt here): https://share-service.example/
// Appwebsvc.asmx/{RegisteredCID,RemoveCID,UpdatePhonePos,GetGroupPhonePos}, ASMX "HTTP GET" calls
// answering <string>JSON</string>. A group (Groups_ID) holds phones by CID, each with a name and
// its last position; replies come from that state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Share implements Http.Handler {

    static final String NAMESPACE = "https://share-service.example/";

    @Override
    public Http.Reply handle(Http.Req req) throws Exception {
        String path = req.path.toLowerCase();
        if (!path.startsWith("/appwebsvc.asmx/")) {
            return Http.notFound(req);
        }
        Map<String, String> q = req.query;
        State s = Backend.state();
        JsonObject out;
        synchronized (s) {
            switch (path.substring("/appwebsvc.asmx/".length())) {
                case "registeredcid": out = register(s, q); break;
                case "removecid": out = remove(s, q); break;
                case "updatephonepos": out = update(s, q); break;
                case "getgroupphonepos": out = list(s, q); break;
                default: return Http.notFound(req);
            }
        }
        return Http.asmxString(NAMESPACE, out.toString());
    }

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", code);
        return o;
    }

    private static boolean bad(String value) {
        return value == null || value.isEmpty();
    }

    /** Adds (or renames) the phone CID in group Groups_ID: 00; 02 when CID or Groups_ID is missing. */
    private static JsonObject register(State s, Map<String, String> q) {
        String cid = q.get("CID");
        String group = q.get("Groups_ID");
        if (bad(cid) || bad(group)) {
            return code("02");
        }
        Map<String, State.Phone> phones = s.shareGroups.get(group);
        if (phones == null) {
            phones = new LinkedHashMap<>();
            s.shareGroups.put(group, phones);
        }
        State.Phone p = phones.get(cid);
        if (p == null) {
            p = new State.Phone();
            phones.put(cid, p);
        }
        p.cname = q.get("Cname") == null ? "" : q.get("Cname");
        return code("00");
    }

    /** Removes the phone from the group: 00; 01 when it was not in it. */
    private static JsonObject remove(State s, Map<String, String> q) {
        Map<String, State.Phone> phones = s.shareGroups.get(q.get("Groups_ID"));
        if (phones == null || phones.remove(q.get("CID")) == null) {
            return code("01");
        }
        return code("00");
    }

    /**
     * Stores the phone's position (Lat N/S + LatPos, Lng E/W + LngPos; a leading "-" on the
     * value is dropped, the letter gives the sign) and time (GPSDateTime UTC, or now): 00;
     * 01 when the phone is not registered in the group; 02 on a bad value.
     */
    private static JsonObject update(State s, Map<String, String> q) {
        Map<String, State.Phone> phones = s.shareGroups.get(q.get("Groups_ID"));
        State.Phone p = phones == null ? null : phones.get(q.get("CID"));
        if (p == null) {
            return code("01");
        }
        try {
            double lat = Math.abs(Double.parseDouble(q.get("LatPos").trim().replaceFirst("^-+", "")));
            double lng = Math.abs(Double.parseDouble(q.get("LngPos").trim().replaceFirst("^-+", "")));
            if ("S".equalsIgnoreCase(q.get("Lat"))) {
                lat = -lat;
            }
            if ("W".equalsIgnoreCase(q.get("Lng"))) {
                lng = -lng;
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return code("02");
            }
            String time = q.get("GPSDateTime");
            String stamp = bad(time) ? Http.now()
                    : Http.stamp(Http.utc("yyyy-MM-dd HH:mm:ss").parse(time.replace('T', ' ').trim()).getTime());
            p.lat = lat;
            p.lng = lng;
            p.time = stamp;
        } catch (Exception e) {
            return code("02");
        }
        return code("00");
    }

    /**
     * The group's phones that have a position: 00 + ListPhone. 01 (and an empty list) when the
     * asking CID is not a phone of the group.
     */
    private static JsonObject list(State s, Map<String, String> q) {
        Map<String, State.Phone> phones = s.shareGroups.get(q.get("Groups_ID"));
        JsonArray list = new JsonArray();
        JsonObject out;
        if (phones == null || !phones.containsKey(q.get("CID"))) {
            out = code("01");
        } else {
            out = code("00");
            for (Map.Entry<String, State.Phone> e : phones.entrySet()) {
                State.Phone p = e.getValue();
                if (p.lat == null || p.lng == null || p.time == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("CID", e.getKey());
                o.addProperty("CName", p.cname);
                o.addProperty("Lat", p.lat < 0 ? "S" : "N");
                o.addProperty("LatPos", Http.coord(Math.abs(p.lat)));
                o.addProperty("Lng", p.lng < 0 ? "W" : "E");
                o.addProperty("LngPos", Http.coord(Math.abs(p.lng)));
                String t = p.time;
                o.addProperty("GPSDateTime", t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8)
                        + "T" + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14));
                list.add(o);
            }
        }
        out.add("ListPhone", list);
        return out;
    }
}
