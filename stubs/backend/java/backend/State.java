// Stand-in for the tracker backend (not rebuilt here): the stand-in's whole stored state, loaded
// from the seed file (resources/backend/seed.json) and changed by the app's calls and by the
// stand-in's report input. Field names are also the JSON names of the seed and of snapshots.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Points per page of GetDeviceLocationHistory (MAXPAGENODES). */
    int historyPageSize = 50;
    Map<String, Account> accounts = new LinkedHashMap<>();
    Map<String, Device> devices = new LinkedHashMap<>();
    /** Location reports per IMEI, kept in time order. */
    Map<String, List<Report>> reports = new LinkedHashMap<>();
    /** App installs by CID. */
    Map<String, Client> clients = new LinkedHashMap<>();
    /** Share groups by Groups_ID: phones by CID. */
    Map<String, Map<String, Phone>> shareGroups = new LinkedHashMap<>();
    List<Announcement> announcements = new ArrayList<>();

    static final class Account {
        String password;
        /** IMEIs in device-list order. */
        List<String> devices = new ArrayList<>();
        List<Landmark> landmarks = new ArrayList<>();
        /** Version of the landmark list (LASTUPDATE); changes with every landmark change. */
        String landmarksUpdated;
    }

    static final class Device {
        /** The account that owns the tracker (GENERAL_ACCOUNT). */
        String owner;
        /** The tracker's own login password (AddMember's M_password; M_ID is the IMEI). */
        String password;
        String nickname = "";
        String expirationDate = "";
        String vas = "";
        String fwVersion = "";
        String gsensorMode = "moto";
        int gsensorLevel;
        /** Report interval in seconds (REPORT_TIME and ReadPara's IntervalTime). */
        int reportTime = 60;
        String scnum = "0";
        Geofence geofence;
    }

    static final class Geofence {
        int GEO_NO = 1;
        int ENABLE;
        int RADIUS;
        int MODE = 1;
        String GEO_NAME;
        String GEO_COORDINATE;
        String ADDRESS;
    }

    static final class Landmark {
        int MARK_KEY;
        String MARK_NAME;
        String MARK_ADDRESS;
        String MARK_COORDINATE;
    }

    /** One location report of a tracker: a GPS fix, or an LBS (cell tower) fix when type is "LBS". */
    static final class Report {
        /** UTC yyyyMMddHHmmss. */
        String time;
        /** Seed only: seconds before the seed was loaded; turned into time on load. */
        Long ago;
        String type = "GPS";
        double lat;
        double lng;
        double speed;
        int direction;
        /** Metres since the previous report; computed from the positions when absent. */
        Integer distance;
        double battery = 4.0;
        int csq = 20;
        int lac;
        int cid;
        String gpsNum = "0";
        String gpsSignal = "0";
        String glonassNum = "0";
        String glonassSignal = "0";
        int park;
    }

    static final class Client {
        String account;
        boolean registered;
        String pushToken;
        String pushServer;
        String appName;
        String appVersion;
        String csystem;
        String ptype;
        String cmodel;
        String cosversion;
        String ctimezone;
    }

    /** One phone of a share group; time is UTC yyyyMMddHHmmss of its last position, null before any. */
    static final class Phone {
        String cname;
        Double lat;
        Double lng;
        String time;
        /** Seed only, as in Report. */
        Long ago;
    }

    static final class Announcement {
        String tbkey;
        String CompanyID;
        String SystemID;
        String input_date;
        String msg_title;
        String begin_date;
        String end_date;
        String msg_content;
        String isenable;
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Loads the seed: the file named by -Dbackend.seed, or else the resource backend/seed.json.
     * Relative report and phone times ("ago") become UTC stamps counted back from now.
     */
    static State load() {
        try {
            String path = System.getProperty("backend.seed");
            InputStream in = path != null ? Files.newInputStream(Paths.get(path))
                    : State.class.getResourceAsStream("/backend/seed.json");
            if (in == null) {
                throw new IllegalStateException("seed backend/seed.json not on the class path");
            }
            State s;
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                s = GSON.fromJson(r, State.class);
            }
            s.settle(System.currentTimeMillis());
            return s;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the backend seed", e);
        }
    }

    private void settle(long now) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            Account a = e.getValue();
            if (a.landmarksUpdated == null) {
                a.landmarksUpdated = Http.stamp(now) + "000";
            }
            for (String imei : a.devices) {
                Device d = devices.get(imei);
                if (d != null && d.owner == null) {
                    d.owner = e.getKey();
                }
            }
        }
        for (Map.Entry<String, List<Report>> e : reports.entrySet()) {
            for (Report r : e.getValue()) {
                if (r.ago != null) {
                    r.time = Http.stamp(now - r.ago * 1000L);
                    r.ago = null;
                }
            }
            sortAndMeasure(e.getValue());
        }
        for (Map<String, Phone> group : shareGroups.values()) {
            for (Phone p : group.values()) {
                if (p.ago != null) {
                    p.time = Http.stamp(now - p.ago * 1000L);
                    p.ago = null;
                }
            }
        }
    }

    /** Time order; a missing distance becomes the metres from the previous report. */
    private static void sortAndMeasure(List<Report> list) {
        list.sort(Comparator.comparing((Report r) -> r.time));
        for (int i = 0; i < list.size(); i++) {
            Report r = list.get(i);
            if (r.distance == null) {
                Report p = i > 0 ? list.get(i - 1) : null;
                r.distance = p == null ? 0 : (int) Math.round(Http.meters(p.lat, p.lng, r.lat, r.lng));
            }
        }
    }

    /** The account when the password matches, else null. */
    Account login(String account, String password) {
        Account a = account == null ? null : accounts.get(account);
        return a != null && a.password.equals(password) ? a : null;
    }

    List<Report> reportsOf(String imei) {
        List<Report> list = reports.get(imei);
        return list != null ? list : new ArrayList<Report>();
    }

    Report latest(String imei, String type) {
        List<Report> list = reportsOf(imei);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type == null || type.equals(list.get(i).type)) {
                return list.get(i);
            }
        }
        return null;
    }

    void addReport(String imei, Report r) {
        List<Report> list = reports.get(imei);
        if (list == null) {
            list = new ArrayList<>();
            reports.put(imei, list);
        }
        list.add(r);
        sortAndMeasure(list);
    }

    /** A new LASTUPDATE, different from the old one even within the same second. */
    static String nextVersion(String old) {
        String v = Http.stamp(System.currentTimeMillis()) + "000";
        if (old != null && v.compareTo(old) <= 0) {
            v = String.valueOf(Long.parseLong(old) + 1);
        }
        return v;
    }

    String toJson() {
        return GSON.toJson(this);
    }
}
