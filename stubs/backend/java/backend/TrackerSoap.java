// Stand-in for the tracker backend (not rebuilt here): the SOAP 1.1 service
// https://api.tracker.example/AppWSV2.asmx (also beta-api.tracker.example). Each method answers
// <Method>Response/<Method>Result holding JSON {"STATUS","REQ_FUNC","RESPONSE","RESULT"}, computed
// from the stored state and the call's parameters.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class TrackerSoap implements Http.Handler {

    static final String NAMESPACE = "https://api.tracker.example/";
    /** Devices per GetDeviceListByAccount page. */
    static final int DEVICE_PAGE = 100;

    @Override
    public Http.Reply handle(Http.Req req) throws Exception {
        if (!"POST".equals(req.method) || !req.path.equalsIgnoreCase("/AppWSV2.asmx")) {
            return Http.notFound(req);
        }
        Map<String, String> p;
        try {
            p = Http.soapCall(req.body);
        } catch (Exception e) {
            return Http.soapFault("Bad SOAP request: " + e.getMessage());
        }
        String method = p.get("");
        State s = Backend.state();
        JsonObject reply;
        synchronized (s) {
            reply = call(s, method, p);
        }
        if (reply == null) {
            return Http.soapFault("Unknown method " + method);
        }
        return Http.soapReply(NAMESPACE, method, reply.toString());
    }

    private static JsonObject call(State s, String method, Map<String, String> p) {
        switch (method) {
            case "QueryCIDbyPushToken": return queryCid(s, p);
            case "UpdateClientID": return updateClientId(s, p);
            case "ClientRegistration": return register(s, p);
            case "ClientDeregistration": return deregister(s, p);
            case "GetDeviceListByAccount": return deviceList(s, p);
            case "GetDevicesLocation": return devicesLocation(s, p);
            case "GetDeviceParameters": return getParameters(s, p);
            case "SetDeviceParameters": return setParameters(s, p);
            default: return null;
        }
    }

    // ---- replies ----

    static JsonObject ok(String method, JsonElement result) {
        return wrap("00", method, result);
    }

    static JsonObject fail(String status, String method) {
        return wrap(status, method, new JsonPrimitive(""));
    }

    private static JsonObject wrap(String status, String method, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", status);
        o.addProperty("REQ_FUNC", "00".equals(status) ? method : "ERROR");
        o.addProperty("RESPONSE", message(status));
        o.add("RESULT", result);
        return o;
    }

    static String message(String status) {
        switch (status) {
            case "00": return "OK";
            case "02": return "Account does not exist, or password incorrect.";
            case "03": return "Unregistration cid.";
            case "15": return "APP_PUSH_TOKEN empty.";
            case "16": return "Account null, length error (5-15), or not [a-z,A-Z,0-9].";
            case "17": return "Password null, length error (8-20), or not [a-z,A-Z,0-9].";
            case "18": return "CID null, length error (32), or not [a-z,A-Z,0-9].";
            case "22": return "Wrong IMEI, non-json format, or illegal IMEI.";
            case "23": return "Query IMEIs amount over 100.";
            case "24": return "Device not found.";
            case "25": return "Page number input error";
            default: return "Server exception occurred.";
        }
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    // ---- client (CID / push token) ----

    /** 00 + the CID bound to a non-empty push token; 03 when no client holds that token. */
    private static JsonObject queryCid(State s, Map<String, String> p) {
        String m = "QueryCIDbyPushToken";
        String token = v(p, "APP_PUSH_TOKEN");
        if (!token.isEmpty()) {
            for (Map.Entry<String, State.Client> e : s.clients.entrySet()) {
                if (token.equals(e.getValue().pushToken)) {
                    return ok(m, new JsonPrimitive(e.getKey()));
                }
            }
        }
        return fail("03", m);
    }

    /**
     * MODE "token": binds NEW_CID to the push token (a new client if needed; 15 without a token). MODE "oldcid": the
     * client OLD_CID becomes NEW_CID, keeping its account, with the push token (03 if unknown).
     * A push token belongs to one client only.
     */
    private static JsonObject updateClientId(State s, Map<String, String> p) {
        String m = "UpdateClientID";
        String newCid = v(p, "NEW_CID");
        String oldCid = v(p, "OLD_CID");
        String token = v(p, "APP_PUSH_TOKEN");
        if (newCid.isEmpty()) {
            return fail("18", m);
        }
        State.Client c;
        if ("oldcid".equals(p.get("MODE"))) {
            c = s.clients.remove(oldCid);
            if (c == null) {
                return fail("03", m);
            }
        } else {
            if (token.isEmpty()) {
                return fail("15", m);
            }
            c = s.clients.get(newCid);
            if (c == null) {
                c = new State.Client();
            }
        }
        if (!token.isEmpty()) {
            for (State.Client other : s.clients.values()) {
                if (token.equals(other.pushToken)) {
                    other.pushToken = "";
                }
            }
        }
        c.pushToken = token;
        c.appName = v(p, "APP_NAME");
        s.clients.put(newCid, c);
        return ok(m, new JsonPrimitive(newCid));
    }

    /** Login: 02 on a wrong account or password; else the client is bound to the account. */
    private static JsonObject register(State s, Map<String, String> p) {
        String m = "ClientRegistration";
        if (s.login(p.get("ACCOUNT"), p.get("PASSWORD")) == null) {
            return fail("02", m);
        }
        String cid = v(p, "CID");
        if (cid.isEmpty()) {
            return fail("18", m);
        }
        State.Client c = s.clients.get(cid);
        if (c == null) {
            c = new State.Client();
            s.clients.put(cid, c);
        }
        c.account = p.get("ACCOUNT");
        c.registered = true;
        c.csystem = v(p, "CSYSTEM");
        c.ptype = v(p, "PTYPE");
        c.cmodel = v(p, "CMODEL");
        c.cosversion = v(p, "COSVERSION");
        c.appName = v(p, "APP_NAME");
        c.appVersion = v(p, "APP_VERSION");
        c.pushServer = v(p, "APP_PUSH_SERVER");
        c.pushToken = v(p, "APP_PUSH_TOKEN");
        c.ctimezone = v(p, "CTIMEZONE");
        return ok(m, new JsonPrimitive(cid));
    }

    /** Logout: the client is unbound from its account (03 if the CID is unknown). */
    private static JsonObject deregister(State s, Map<String, String> p) {
        String m = "ClientDeregistration";
        State.Client c = s.clients.get(v(p, "CID"));
        if (c == null) {
            return fail("03", m);
        }
        c.account = null;
        c.registered = false;
        return ok(m, new JsonPrimitive(""));
    }

    // ---- devices ----

    private static JsonObject deviceList(State s, Map<String, String> p) {
        String m = "GetDeviceListByAccount";
        State.Account a = s.login(p.get("ACCOUNT"), p.get("PASSWORD"));
        if (a == null) {
            return fail("02", m);
        }
        int page;
        try {
            page = Integer.parseInt(v(p, "PAGE").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            return fail("25", m);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * DEVICE_PAGE; i < Math.min(a.devices.size(), page * DEVICE_PAGE); i++) {
            String imei = a.devices.get(i);
            State.Device d = s.devices.get(imei);
            JsonObject o = new JsonObject();
            o.addProperty("IMEI", imei);
            o.addProperty("NICKNAME", d == null ? "" : d.nickname);
            o.addProperty("EXPIRATION_DATE", d == null ? "" : d.expirationDate);
            o.addProperty("VAS", d == null ? "" : d.vas);
            list.add(o);
        }
        return ok(m, list);
    }

    /**
     * IMEI = JSON text [{"IMEI":"..."},...]: 22 when it is not that, 23 over 100 IMEIs. One entry
     * per known IMEI (unknown ones are left out), from its latest report; a device without reports
     * gets position N0/E0, ONLINE "N".
     */
    private static JsonObject devicesLocation(State s, Map<String, String> p) {
        String m = "GetDevicesLocation";
        JsonArray asked;
        try {
            asked = JsonParser.parseString(v(p, "IMEI")).getAsJsonArray();
            for (JsonElement e : asked) {
                String imei = e.getAsJsonObject().get("IMEI").getAsString();
                if (!imei.matches("\\d{1,20}")) {
                    return fail("22", m);
                }
            }
        } catch (RuntimeException e) {
            return fail("22", m);
        }
        if (asked.size() > 100) {
            return fail("23", m);
        }
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : asked) {
            String imei = e.getAsJsonObject().get("IMEI").getAsString();
            State.Device d = s.devices.get(imei);
            if (d != null) {
                list.add(location(s, imei, d, now));
            }
        }
        return ok(m, list);
    }

    private static JsonObject location(State s, String imei, State.Device d, long now) {
        State.Report last = s.latest(imei, null);
        State.Report gps = s.latest(imei, "GPS");
        State.Report lbs = s.latest(imei, "LBS");
        if (gps == null) {
            gps = last;
        }
        if (lbs == null || (last != null && "GPS".equals(last.type))) {
            lbs = last;
        }
        boolean online = false;
        if (last != null) {
            try {
                long age = now - Http.parseStamp(last.time);
                online = age <= Math.max(2000L * d.reportTime, 300000L);
            } catch (Exception ignored) {
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("IMEI", imei);
        o.addProperty("GENERAL_ACCOUNT", d.owner == null ? "" : d.owner);
        o.addProperty("NICKNAME", d.nickname);
        o.addProperty("ONLINE", online ? "Y" : "N");
        o.addProperty("SCNUM", d.scnum);
        o.addProperty("GPS_STATUS", last != null && "GPS".equals(last.type) ? "A" : "V");
        o.addProperty("LAST_REPORT_TIME", last != null ? last.time : "19700101000000");
        o.addProperty("GPS_TIME", gps != null ? gps.time : "19700101000000");
        State.Report sat = gps != null ? gps : new State.Report();
        o.addProperty("GPS_NUM", sat.gpsNum);
        o.addProperty("GPS_SIGNAL", sat.gpsSignal);
        o.addProperty("GLONASS_NUM", sat.glonassNum);
        o.addProperty("GLONASS_SIGNAL", sat.glonassSignal);
        o.addProperty("GPS_LAT", Http.hemi(gps != null ? gps.lat : 0, 'N', 'S'));
        o.addProperty("GPS_LNG", Http.hemi(gps != null ? gps.lng : 0, 'E', 'W'));
        o.addProperty("LBS_LAT", Http.hemi(lbs != null ? lbs.lat : 0, 'N', 'S'));
        o.addProperty("LBS_LNG", Http.hemi(lbs != null ? lbs.lng : 0, 'E', 'W'));
        State.Report r = last != null ? last : new State.Report();
        o.addProperty("SPEED", String.valueOf(r.speed));
        o.addProperty("DIRECTION", String.valueOf(r.direction));
        o.addProperty("DISTANCE", String.valueOf(r.distance == null ? 0 : r.distance));
        o.addProperty("BATTERY_VOLTAGE", String.valueOf(r.battery));
        o.addProperty("GSM_CSQ", String.valueOf(r.csq));
        o.addProperty("GSM_LAC", String.valueOf(r.lac));
        o.addProperty("GSM_CID", String.valueOf(r.cid));
        o.addProperty("FW_VERSION", d.fwVersion);
        return o;
    }

    /** The account's device, or null. */
    private static State.Device own(State s, State.Account a, String imei) {
        return imei != null && a.devices.contains(imei) ? s.devices.get(imei) : null;
    }

    static JsonObject parameters(State.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("NICKNAME", d.nickname);
        o.addProperty("EXPIRATION_DATE", d.expirationDate);
        o.addProperty("GSENSOR_MODE", d.gsensorMode);
        o.addProperty("REPORT_TIME", d.reportTime);
        o.addProperty("GSENSOR_LEVEL", d.gsensorLevel);
        return o;
    }

    private static JsonObject getParameters(State s, Map<String, String> p) {
        String m = "GetDeviceParameters";
        State.Account a = s.login(p.get("ACCOUNT"), p.get("PASSWORD"));
        if (a == null) {
            return fail("02", m);
        }
        State.Device d = own(s, a, p.get("IMEI"));
        return d == null ? fail("24", m) : ok(m, parameters(d));
    }

    /**
     * PARAMETER = JSON text [{...}] with any of NICKNAME (1-20 chars), REPORT_TIME (1-1800 s),
     * GSENSOR_MODE (moto|car), GSENSOR_LEVEL (-4..4). All or nothing: a bad value changes nothing
     * and answers A0. RESULT = the device's parameters after the change.
     */
    private static JsonObject setParameters(State s, Map<String, String> p) {
        String m = "SetDeviceParameters";
        State.Account a = s.login(p.get("ACCOUNT"), p.get("PASSWORD"));
        if (a == null) {
            return fail("02", m);
        }
        State.Device d = own(s, a, p.get("IMEI"));
        if (d == null) {
            return fail("24", m);
        }
        String nickname = d.nickname;
        String mode = d.gsensorMode;
        int level = d.gsensorLevel;
        int report = d.reportTime;
        try {
            JsonArray arr = JsonParser.parseString(v(p, "PARAMETER")).getAsJsonArray();
            if (arr.size() == 0) {
                return fail("A0", m);
            }
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("NICKNAME")) {
                    nickname = o.get("NICKNAME").getAsString();
                    if (nickname.isEmpty() || nickname.length() > 20) {
                        return fail("A0", m);
                    }
                }
                if (o.has("REPORT_TIME")) {
                    report = o.get("REPORT_TIME").getAsInt();
                    if (report < 1 || report > 1800) {
                        return fail("A0", m);
                    }
                }
                if (o.has("GSENSOR_MODE")) {
                    mode = o.get("GSENSOR_MODE").getAsString();
                    if (!mode.equals("moto") && !mode.equals("car")) {
                        return fail("A0", m);
                    }
                }
                if (o.has("GSENSOR_LEVEL")) {
                    level = o.get("GSENSOR_LEVEL").getAsInt();
                    if (level < -4 || level > 4) {
                        return fail("A0", m);
                    }
                }
            }
        } catch (RuntimeException e) {
            return fail("A0", m);
        }
        d.nickname = nickname;
        d.gsensorMode = mode;
        d.gsensorLevel = level;
        d.reportTime = report;
        return ok(m, parameters(d));
    }
}
