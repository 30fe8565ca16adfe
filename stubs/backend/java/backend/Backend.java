// Stand-in for the tracker backend and Google's web services (not rebuilt here): one local
// server, HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, that answers the app's calls by Host
// header and path from a stored state seeded from resources/backend/seed.json. The app's URLs stay
// as written; -Djdk.net.hosts.file=stubs/backend/hosts points every host name at 127.0.0.1 and
// -Djavax.net.ssl.trustStore=stubs/backend/standin.p12 trusts the certificate it serves.
//
// Tracker devices are not rebuilt: their location reports come from the seed and from the report
// input POST http://127.0.0.1/standin/report {"IMEI":..,"lat":..,"lng":..,...} (or addReport).
// Other inputs: /standin/reset, /standin/sharephone, /standin/announcements, /standin/state, /standin/ping.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    // ---- the seeded data (resources/backend/seed.json) ----
    public static final String ACCOUNT = "demo01";
    public static final String PASSWORD = "demo1234";
    public static final String IMEI_CAR = "358000000000011";
    public static final String IMEI_SCOOTER = "358000000000012";
    public static final String IMEI_OLD = "358000000000013";
    public static final String CHILD_GROUP = "yjfamily01";
    public static final String CHILD_GROUP_PASSWORD = "yjfamily123";
    public static final String IMEI_CHILD = "358000000000021";
    public static final String IMEI_FREE = "358000000000031";
    public static final String FREE_TRACKER_PASSWORD = "0000";
    public static final String SHARE_PHONE_CID = "5b1f2d3c4e5f60718293a4b5c6d7e8f9";

    public static final String KEYSTORE_PASSWORD = "standin";

    private static final String ADMIN = "http://127.0.0.1/standin/";

    private static volatile State state;
    private static HttpsServer https;
    /** True when the ports are held by another copy of this class (another class loader) or process. */
    private static boolean remote;

    private Backend() {
    }

    /** Runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        if (remote) {
            System.out.println("backend stand-in: already running in another process");
            return;
        }
        System.out.println("backend stand-in: https://127.0.0.1:443 and http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    /**
     * Starts the servers once per JVM, seeded. A later call does nothing. When the ports are
     * already held by a running stand-in (e.g. a copy of this class in another class loader, as
     * Robolectric sandboxes make), this copy talks to that one through /standin/.
     */
    public static synchronized void start() {
        if (https != null || remote) {
            return;
        }
        state = State.load();
        HttpsServer s = null;
        HttpServer h = null;
        try {
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
            h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            if (s != null) {
                s.stop(0);
            }
            state = null;
            if (!ping()) {
                throw new IllegalStateException("ports 443/80 are taken by something that is not the stand-in", e);
            }
            remote = true;
            return;
        } catch (Exception e) {
            if (s != null) {
                s.stop(0);
            }
            throw new IllegalStateException("cannot start the backend stand-in", e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        };
        s.createContext("/", dispatch);
        h.createContext("/", dispatch);
        s.setExecutor(pool);
        h.setExecutor(pool);
        // The servers' dispatcher threads take the daemon flag of the thread that starts them:
        // start them from a daemon thread so that the stand-in never keeps a JVM alive.
        final HttpsServer fs = s;
        final HttpServer fh = h;
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                fs.start();
                fh.start();
            }
        }, "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        https = s;
    }

    /** Reloads the seed: every change made by calls and inputs is dropped; seed times count from now. */
    public static void reset() {
        command("reset", "{}");
    }

    /** Adds a report for a tracker at time now (UTC), other fields as in its previous report. */
    public static JsonObject addReport(String imei, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("IMEI", imei);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return addReport(o);
    }

    /**
     * Adds a report: IMEI, lat, lng (signed decimals) and optionally type ("GPS"|"LBS"), time (UTC
     * yyyyMMddHHmmss; now if absent) or ago (seconds before now), speed, direction, battery, csq,
     * lac, cid, gpsNum, gpsSignal, glonassNum, glonassSignal, park, distance, scnum. Returns the
     * stored report.
     */
    public static JsonObject addReport(JsonObject report) {
        return JsonParser.parseString(command("report", report.toString())).getAsJsonObject();
    }

    /** Puts another phone into a share group (as RegisteredCID + UpdatePhonePos at time now would). */
    public static void sharePhone(String groupId, String cid, String cname, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", groupId);
        o.addProperty("cid", cid);
        o.addProperty("cname", cname);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        command("sharephone", o.toString());
    }

    /** Replaces the bulletin service's announcements with these (the seed's shape; [] for none). */
    public static void announcements(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        command("announcements", o.toString());
    }

    /** The whole stored state as JSON (the seed's shape; report times are UTC stamps). */
    public static JsonObject snapshot() {
        return JsonParser.parseString(command("state", "{}")).getAsJsonObject();
    }

    public static JsonObject account(String account) {
        return member(snapshot().getAsJsonObject("accounts"), account);
    }

    public static JsonObject device(String imei) {
        return member(snapshot().getAsJsonObject("devices"), imei);
    }

    public static JsonObject client(String cid) {
        return member(snapshot().getAsJsonObject("clients"), cid);
    }

    public static JsonArray reports(String imei) {
        JsonElement e = snapshot().getAsJsonObject("reports").get(imei);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject member(JsonObject map, String key) {
        JsonElement e = map.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsJsonObject();
    }

    static State state() {
        return state;
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Robolectric puts Conscrypt first among the security providers; the JDK's TLS server classes
     * (initialised once per JVM) then fail on its EC parameters and every handshake times out.
     * They are initialised here with Conscrypt set aside for a moment.
     */
    private static SSLContext serverTls() throws Exception {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt")) {
                Security.removeProvider(providers[i].getName());
                try {
                    sslContext().createSSLEngine().getSupportedCipherSuites();
                } finally {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
        return sslContext();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null) {
            path = System.getProperty("javax.net.ssl.trustStore");
        }
        if (path == null || !new File(path).isFile()) {
            path = "stubs/backend/standin.p12";
        }
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        // The first TLS provider: the JDK's, or under Robolectric the Conscrypt it installs first
        // (the JDK's TLS classes then fail to initialise in that JVM).
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        if ("SunJSSE".equals(ctx.getProvider().getName())) {
            // Initialise the JDK's TLS classes now. If that first happens after Robolectric has put
            // Conscrypt first among the providers, their static set-up fails, and so does every
            // handshake that needs them.
            try {
                Class.forName("sun.security.ssl.SSLSessionImpl", true, null);
            } catch (Throwable ignored) {
            }
        }
        return ctx;
    }

    private static final Map<String, Http.Handler> HOSTS = new HashMap<>();

    static {
        Http.Handler tracker = new TrackerSoap();
        Http.Handler tracking = new Tracking();
        Http.Handler google = new Google();
        HOSTS.put("api.tracker.example", tracker);
        HOSTS.put("beta-api.tracker.example", tracker);
        HOSTS.put("api.tracking.example", tracking);
        HOSTS.put("beta-api.tracking.example", tracking);
        HOSTS.put("www.tracking.example", tracking);
        HOSTS.put("share-service.example", new Share());
        HOSTS.put("bulletin.service.example", new Bulletin());
        HOSTS.put("roads.googleapis.com", google);
        HOSTS.put("maps.google.com", google);
        HOSTS.put("maps.googleapis.com", google);
    }

    private static void serve(HttpExchange ex) {
        Http.Reply reply;
        Http.Req req = null;
        try {
            req = Http.read(ex);
            if (req.path.startsWith("/standin/")) {
                reply = admin(req);
            } else {
                Http.Handler handler = HOSTS.get(req.host);
                reply = handler == null ? Http.notFound(req) : handler.handle(req);
            }
        } catch (Exception e) {
            reply = new Http.Reply(500, "text/plain; charset=utf-8", "stand-in error: " + e);
        }
        if (Boolean.getBoolean("backend.log")) {
            System.out.println("[backend] " + (req == null ? "?" : req.method + " " + req.host + req.path) + " -> " + reply.code);
        }
        try {
            Http.send(ex, reply);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static Http.Reply admin(Http.Req req) {
        String name = req.path.substring("/standin/".length());
        try {
            return Http.json(run(name, req.body.isEmpty() ? "{}" : req.body));
        } catch (IllegalArgumentException e) {
            return new Http.Reply(400, "text/plain; charset=utf-8", e.getMessage());
        }
    }

    /** A test command, here or (remote) in the stand-in that holds the ports. */
    private static String command(String name, String json) {
        start();
        if (!remote) {
            return run(name, json);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + name).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = new String(Http.readAll(in), StandardCharsets.UTF_8);
            if (code != 200) {
                throw new IllegalArgumentException(text);
            }
            return text;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in not reachable", e);
        }
    }

    private static boolean ping() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + "ping").openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200
                    && new String(Http.readAll(c.getInputStream()), StandardCharsets.UTF_8).contains("stand-in");
        } catch (Exception e) {
            return false;
        }
    }

    private static String run(String name, String json) {
        JsonObject in;
        try {
            in = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("body is not a JSON object");
        }
        switch (name) {
            case "ping":
                return "{\"ok\":true,\"server\":\"backend stand-in\"}";
            case "reset":
                state = State.load();
                return "{\"ok\":true}";
            case "state": {
                State s = state;
                synchronized (s) {
                    return s.toJson();
                }
            }
            case "report":
                return report(in);
            case "sharephone":
                return sharePhoneNow(in);
            case "announcements": {
                State s = state;
                synchronized (s) {
                    s.announcements.clear();
                    for (JsonElement a : in.getAsJsonArray("list")) {
                        s.announcements.add(State.GSON.fromJson(a, State.Announcement.class));
                    }
                }
                return "{\"ok\":true}";
            }
            default:
                throw new IllegalArgumentException("unknown stand-in command " + name);
        }
    }

    /** Key lookup that ignores case, so both "IMEI" and "imei" work. */
    private static JsonElement get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                return e.getValue();
            }
        }
        return null;
    }

    private static String report(JsonObject in) {
        State s = state;
        synchronized (s) {
            JsonElement imeiEl = get(in, "IMEI");
            String imei = imeiEl == null ? null : imeiEl.getAsString();
            if (imei == null || !s.devices.containsKey(imei)) {
                throw new IllegalArgumentException("unknown IMEI " + imei);
            }
            State.Report prev = s.latest(imei, null);
            JsonObject r = prev == null ? new JsonObject() : State.GSON.toJsonTree(prev).getAsJsonObject();
            r.remove("distance");
            r.remove("time");
            r.remove("ago");
            r.addProperty("type", "GPS");
            r.addProperty("speed", 0);
            r.addProperty("park", 0);
            String[] keys = {"type", "lat", "lng", "speed", "direction", "distance", "battery", "csq", "lac", "cid",
                    "gpsNum", "gpsSignal", "glonassNum", "glonassSignal", "park"};
            for (String k : keys) {
                JsonElement v = get(in, k);
                if (v != null) {
                    r.add(k, v);
                }
            }
            if (get(in, "lat") == null || get(in, "lng") == null) {
                throw new IllegalArgumentException("lat and lng are required");
            }
            State.Report rep;
            try {
                rep = State.GSON.fromJson(r, State.Report.class);
                JsonElement time = get(in, "time");
                JsonElement ago = get(in, "ago");
                long now = System.currentTimeMillis();
                rep.time = time != null ? Http.stamp(Http.parseStamp(time.getAsString()))
                        : Http.stamp(now - (ago == null ? 0 : ago.getAsLong() * 1000L));
            } catch (Exception e) {
                throw new IllegalArgumentException("bad report: " + e.getMessage());
            }
            rep.type = "LBS".equalsIgnoreCase(rep.type) ? "LBS" : "GPS";
            if (Math.abs(rep.lat) > 90 || Math.abs(rep.lng) > 180) {
                throw new IllegalArgumentException("lat/lng out of range");
            }
            JsonElement scnum = get(in, "scnum");
            if (scnum != null) {
                s.devices.get(imei).scnum = scnum.getAsString();
            }
            s.addReport(imei, rep);
            return State.GSON.toJson(rep);
        }
    }

    private static String sharePhoneNow(JsonObject in) {
        State s = state;
        synchronized (s) {
            JsonElement group = get(in, "groupId");
            JsonElement cid = get(in, "cid");
            if (group == null || cid == null || get(in, "lat") == null || get(in, "lng") == null) {
                throw new IllegalArgumentException("groupId, cid, lat and lng are required");
            }
            Map<String, State.Phone> phones = s.shareGroups.get(group.getAsString());
            if (phones == null) {
                phones = new java.util.LinkedHashMap<>();
                s.shareGroups.put(group.getAsString(), phones);
            }
            State.Phone p = phones.get(cid.getAsString());
            if (p == null) {
                p = new State.Phone();
                p.cname = "";
                phones.put(cid.getAsString(), p);
            }
            JsonElement cname = get(in, "cname");
            if (cname != null) {
                p.cname = cname.getAsString();
            }
            p.lat = get(in, "lat").getAsDouble();
            p.lng = get(in, "lng").getAsDouble();
            p.time = Http.now();
            return State.GSON.toJson(p);
        }
    }
}
