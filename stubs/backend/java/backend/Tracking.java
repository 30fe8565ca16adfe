// Stand-in for the tracker backend (not rebuilt here): host api.tracking.example (also
// beta-api.tracking.example): the REST/JSON service POST /v2/api/<Name>, the pages
// GET /PROGRAM/ReadPara.aspx and /PROGRAM/WRITEPARA.aspx, and the group-member calls
// GET /AppWSV.asmx/AddMember and /AppWSV.asmx/DeleteMember. Replies are computed from the stored
// state and the request.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Tracking implements Http.Handler {

    static final String NAMESPACE = "https://api.tracking.example/";

    @Override
    public Http.Reply handle(Http.Req req) throws Exception {
        String path = req.path.toLowerCase();
        State s = Backend.state();
        if (path.startsWith("/v2/api/") && "POST".equals(req.method)) {
            JsonObject in;
            try {
                in = JsonParser.parseString(req.body).getAsJsonObject();
            } catch (RuntimeException e) {
                return new Http.Reply(400, "text/plain; charset=utf-8", "Body is not a JSON object");
            }
            String name = req.path.substring("/v2/api/".length());
            JsonObject out;
            synchronized (s) {
                out = rest(s, name, in);
            }
            return out == null ? Http.notFound(req) : Http.json(out.toString());
        }
        synchronized (s) {
            switch (path) {
                case "/program/readpara.aspx": return readPara(s, req.query);
                case "/program/writepara.aspx": return writePara(s, req.query);
                case "/appwsv.asmx/addmember": return Http.asmxString(NAMESPACE, addMember(s, req.query));
                case "/appwsv.asmx/deletemember": return Http.asmxString(NAMESPACE, deleteMember(s, req.query));
                default: return Http.notFound(req);
            }
        }
    }

    private static JsonObject rest(State s, String name, JsonObject in) {
        switch (name) {
            case "GetLandmark":
            case "GetLandmarkUpdateTime":
            case "CreateLandmark":
            case "UpdateLandmark":
            case "DeleteLandmark":
                return landmarks(s, name, in);
            case "GetDeviceGeofence":
            case "SetDeviceGeofence":
                return geofence(s, name, in);
            case "GetDeviceLocationHistory":
                return history(s, in);
            case "ChangeAccountPassword":
                return changePassword(s, in);
            default:
                return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** STATUS, REQ_FUNC (the call's name on success, "ERROR" otherwise), RESPONSE, RESULT. */
    private static JsonObject reply(String status, String name, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", status);
        o.addProperty("REQ_FUNC", "00".equals(status) ? name : "ERROR");
        o.addProperty("RESPONSE", TrackerSoap.message(status));
        o.add("RESULT", result);
        return o;
    }

    private static JsonArray parameter(JsonObject in) {
        return JsonParser.parseString(str(in, "PARAMETER")).getAsJsonArray();
    }

    // ---- landmarks ----

    /**
     * Every landmark call answers the account's whole list and its LASTUPDATE; a wrong login
     * answers 02 with an empty list. Create: new MARK_KEYs (max + 1). Update: the given fields
     * of existing keys. Delete: PARAMETER is a list of MARK_KEYs. A bad item changes nothing (A0).
     */
    private static JsonObject landmarks(State s, String name, JsonObject in) {
        State.Account a = s.login(str(in, "ACCOUNT"), str(in, "PASSWORD"));
        if (a == null) {
            JsonObject o = reply("02", name, new JsonArray());
            o.addProperty("LASTUPDATE", "");
            return o;
        }
        String status = "00";
        if (!name.startsWith("Get")) {
            List<State.Landmark> copy = copy(a.landmarks);
            try {
                if (!edit(copy, name, parameter(in))) {
                    status = "A0";
                }
            } catch (RuntimeException e) {
                status = "A0";
            }
            if (status.equals("00") && !State.GSON.toJson(copy).equals(State.GSON.toJson(a.landmarks))) {
                a.landmarks = copy;
                a.landmarksUpdated = State.nextVersion(a.landmarksUpdated);
            }
        }
        JsonObject o = reply(status, name, State.GSON.toJsonTree(a.landmarks));
        o.addProperty("LASTUPDATE", a.landmarksUpdated);
        return o;
    }

    private static List<State.Landmark> copy(List<State.Landmark> list) {
        List<State.Landmark> out = new ArrayList<>();
        for (State.Landmark l : list) {
            out.add(State.GSON.fromJson(State.GSON.toJson(l), State.Landmark.class));
        }
        return out;
    }

    private static boolean edit(List<State.Landmark> list, String name, JsonArray items) {
        if (name.equals("DeleteLandmark")) {
            for (JsonElement e : items) {
                int key = e.isJsonObject() ? e.getAsJsonObject().get("MARK_KEY").getAsInt() : e.getAsInt();
                list.removeIf(l -> l.MARK_KEY == key);
            }
            return true;
        }
        if (items.size() == 0) {
            return false;
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            State.Landmark l;
            if (name.equals("CreateLandmark")) {
                l = new State.Landmark();
                int max = 0;
                for (State.Landmark x : list) {
                    max = Math.max(max, x.MARK_KEY);
                }
                l.MARK_KEY = max + 1;
                list.add(l);
            } else if (name.equals("UpdateLandmark")) {
                l = null;
                int key = o.get("MARK_KEY").getAsInt();
                for (State.Landmark x : list) {
                    if (x.MARK_KEY == key) {
                        l = x;
                    }
                }
                if (l == null) {
                    return false;
                }
            } else {
                return false;
            }
            if (o.has("MARK_NAME")) {
                l.MARK_NAME = str(o, "MARK_NAME");
            }
            if (o.has("MARK_ADDRESS")) {
                l.MARK_ADDRESS = str(o, "MARK_ADDRESS");
            }
            if (o.has("MARK_COORDINATE")) {
                l.MARK_COORDINATE = str(o, "MARK_COORDINATE");
            }
            if (l.MARK_NAME == null || l.MARK_NAME.isEmpty() || Http.latLng(l.MARK_COORDINATE) == null) {
                return false;
            }
        }
        return true;
    }

    // ---- geofence ----

    /** One fence per device (GEO_NO 1). Set merges the given fields into the stored fence. */
    private static JsonObject geofence(State s, String name, JsonObject in) {
        State.Account a = s.login(str(in, "ACCOUNT"), str(in, "PASSWORD"));
        if (a == null) {
            return reply("02", name, new JsonArray());
        }
        String imei = str(in, "IMEI");
        State.Device d = imei != null && a.devices.contains(imei) ? s.devices.get(imei) : null;
        if (d == null) {
            return reply("24", name, new JsonArray());
        }
        if (name.equals("SetDeviceGeofence")) {
            State.Geofence g;
            try {
                JsonObject o = parameter(in).get(0).getAsJsonObject();
                JsonObject merged = d.geofence == null ? new JsonObject() : State.GSON.toJsonTree(d.geofence).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    merged.add(e.getKey(), e.getValue());
                }
                g = State.GSON.fromJson(merged, State.Geofence.class);
            } catch (RuntimeException e) {
                g = null;
            }
            if (g == null || g.RADIUS < 1 || (g.ENABLE != 0 && g.ENABLE != 1) || Http.latLng(g.GEO_COORDINATE) == null) {
                return reply("A0", name, new JsonArray());
            }
            d.geofence = g;
        }
        JsonArray result = new JsonArray();
        if (d.geofence != null) {
            result.add(State.GSON.toJsonTree(d.geofence));
        }
        return reply("00", name, result);
    }

    // ---- history ----

    /**
     * The device's reports with STIME <= GPS_TIME <= ETIME (UTC yyyyMMddHHmmss), in time order,
     * GPS fixes only unless LBSINFO is "yes", cut in pages of historyPageSize.
     */
    private static JsonObject history(State s, JsonObject in) {
        String name = "GetDeviceLocationHistory";
        State.Account a = s.login(str(in, "ACCOUNT"), str(in, "PASSWORD"));
        if (a == null) {
            return paged(reply("02", name, new JsonArray()), 0, 0, 0, s.historyPageSize);
        }
        String imei = str(in, "IMEI");
        if (imei == null || !a.devices.contains(imei)) {
            return paged(reply("24", name, new JsonArray()), 0, 0, 0, s.historyPageSize);
        }
        int page;
        long from;
        long to;
        try {
            page = Integer.parseInt(str(in, "PAGE").trim());
            from = Http.parseStamp(str(in, "STIME"));
            to = Http.parseStamp(str(in, "ETIME"));
        } catch (Exception e) {
            return paged(reply("25", name, new JsonArray()), 0, 0, 0, s.historyPageSize);
        }
        if (page < 1) {
            return paged(reply("25", name, new JsonArray()), 0, 0, 0, s.historyPageSize);
        }
        boolean lbs = "yes".equalsIgnoreCase(str(in, "LBSINFO"));
        String sFrom = Http.stamp(from);
        String sTo = Http.stamp(to);
        List<State.Report> hits = new ArrayList<>();
        for (State.Report r : s.reportsOf(imei)) {
            if (r.time.compareTo(sFrom) >= 0 && r.time.compareTo(sTo) <= 0 && (lbs || "GPS".equals(r.type))) {
                hits.add(r);
            }
        }
        int size = Math.max(1, s.historyPageSize);
        int total = Math.max(1, (hits.size() + size - 1) / size);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            State.Report r = hits.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("TYPE", r.type);
            o.addProperty("GPS_TIME", r.time);
            o.addProperty("GPS_NUM", r.gpsNum);
            o.addProperty("GPS_SIGNAL", r.gpsSignal);
            o.addProperty("GLONASS_NUM", r.glonassNum);
            o.addProperty("GLONASS_SIGNAL", r.glonassSignal);
            o.addProperty("LAT", Http.hemi(r.lat, 'N', 'S'));
            o.addProperty("LNG", Http.hemi(r.lng, 'E', 'W'));
            o.addProperty("SPEED", String.valueOf(r.speed));
            o.addProperty("DIRECTION", String.valueOf(r.direction));
            o.addProperty("DISTANCE", String.valueOf(r.distance == null ? 0 : r.distance));
            o.addProperty("BATTERY_VOLTAGE", String.valueOf(r.battery));
            o.addProperty("GSM_CSQ", String.valueOf(r.csq));
            o.addProperty("GSM_LAC", String.valueOf(r.lac));
            o.addProperty("GSM_CID", String.valueOf(r.cid));
            o.addProperty("PARK", String.valueOf(r.park));
            result.add(o);
        }
        return paged(reply("00", name, result), page, result.size(), total, size);
    }

    private static JsonObject paged(JsonObject o, int page, int nodes, int total, int max) {
        o.addProperty("CURRENTPAGE", page);
        o.addProperty("CURRENTPAGENODES", nodes);
        o.addProperty("TOTALPAGES", total);
        o.addProperty("MAXPAGENODES", max);
        return o;
    }

    // ---- password ----

    /** 02 on a wrong login, 17 when NEWPASSWORD is not 8-20 letters/digits; RESULT "". */
    private static JsonObject changePassword(State s, JsonObject in) {
        String name = "ChangeAccountPassword";
        State.Account a = s.login(str(in, "ACCOUNT"), str(in, "PASSWORD"));
        if (a == null) {
            return reply("02", name, new com.google.gson.JsonPrimitive(""));
        }
        String next = str(in, "NEWPASSWORD");
        if (next == null || !next.matches("[a-zA-Z0-9]{8,20}")) {
            return reply("17", name, new com.google.gson.JsonPrimitive(""));
        }
        a.password = next;
        return reply("00", name, new com.google.gson.JsonPrimitive(""));
    }

    // ---- legacy pages ----

    /** XML with data.IMEI and data.IntervalTime (the report interval, seconds); ERR if unknown. */
    private static Http.Reply readPara(State s, Map<String, String> q) {
        String imei = q.get("IMEI");
        State.Device d = imei == null ? null : s.devices.get(imei);
        if (d == null) {
            return Http.text("ERR");
        }
        return Http.xmlReply("<?xml version=\"1.0\" encoding=\"utf-8\"?><Tracker><data.IMEI>" + Http.xml(imei)
                + "</data.IMEI><data.IntervalTime>" + d.reportTime + "</data.IntervalTime></Tracker>");
    }

    /** Sets the report interval (ITVTIME seconds, 1-1800): DONE, or ERR. */
    private static Http.Reply writePara(State s, Map<String, String> q) {
        String imei = q.get("IMEI");
        State.Device d = imei == null ? null : s.devices.get(imei);
        int seconds;
        try {
            seconds = Integer.parseInt(q.get("ITVTIME").trim());
        } catch (RuntimeException e) {
            seconds = 0;
        }
        if (d == null || seconds < 1 || seconds > 1800) {
            return Http.text("ERR");
        }
        d.reportTime = seconds;
        return Http.text("DONE");
    }

    // ---- group members (M_ID = a tracker's IMEI, M_password = that tracker's password) ----

    /** 0 added; 1 no such tracker; 2 wrong tracker password; 3 already in the group; 4 no such group. */
    private static String addMember(State s, Map<String, String> q) {
        State.Account group = s.accounts.get(q.get("GroupID"));
        if (group == null) {
            return "4";
        }
        String id = q.get("M_ID");
        State.Device d = id == null ? null : s.devices.get(id);
        if (d == null) {
            return "1";
        }
        if (d.password == null || !d.password.equals(q.get("M_password"))) {
            return "2";
        }
        if (group.devices.contains(id)) {
            return "3";
        }
        group.devices.add(id);
        return "0";
    }

    /** 0 removed; 1 the tracker is not in the group; 4 no such group. */
    private static String deleteMember(State s, Map<String, String> q) {
        State.Account group = s.accounts.get(q.get("GroupID"));
        if (group == null) {
            return "4";
        }
        if (!group.devices.remove(q.get("M_ID"))) {
            return "1";
        }
        return "0";
    }
}
