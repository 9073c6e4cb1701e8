// Stand-in for the app's three servers, api.transitdata.example, api.appservice.example and
// api.transitmaps.example: one HTTPS server on 127.0.0.1:443 that computes each answer from the
// data files in stubs/data and the request.
// Usage: java stubserver.StubServer [dataDir [keystore.p12 [password]]] (-Dstub.port=443)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class StubServer {

    static final String DATA = "api.transitdata.example", APP = "api.appservice.example", MAPS = "api.transitmaps.example";

    private final Transit transit;
    private final Gson gson = new Gson();

    StubServer(Transit transit) {
        this.transit = transit;
    }

    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : "stubs/data";
        String keystore = args.length > 1 ? args[1] : "target/server.p12";
        char[] password = (args.length > 2 ? args[2] : "changeit").toCharArray();
        System.setProperty("java.awt.headless", "true");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StubServer stub = new StubServer(new Transit(Paths.get(data)));
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stub server listening on 127.0.0.1:" + port + ", data " + data);
    }

    void handle(HttpExchange ex) {
        int code = 500;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            code = route(ex, host, path, q, body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + code);
            ex.close();
        }
    }

    private int route(HttpExchange ex, String host, String path, Map<String, String> q, String body) throws Exception {
        if (host.equals(DATA)) {
            switch (path) {
                case "/api/transit/getagency": return json(ex, 200, agencyList(q.get("name")));
                case "/api/database/download": return database(ex, q.get("name"));
                case "/api/predictions": return predictions(ex, q);
                case "/api/alerts": return json(ex, 200, alerts(q.get("agency")));
                case "/api/posts": return json(ex, 200, posts(q.get("user"), q.get("count")));
                case "/api/messages": return json(ex, 200, messages(q.get("agency"), q.get("version")));
                case "/api/weather": return weather(ex, q);
                case "/api/version": return version(ex, q.get("name"));
            }
            if (path.startsWith("/api/pages/")) return page(ex, path.substring(11), q.get("bgColor"));
            if (path.startsWith("/api/images/")) return send(ex, 200, "image/png", icon(path.substring(12).replace(".png", "")));
        } else if (host.equals(APP) && ex.getRequestMethod().equals("POST")) {
            if (path.equals("/api/appinvite/create")) return json(ex, 200, deviceStatus(body));
            if (path.equals("/v1/appinvite/success")) return json(ex, 403, inviteRefusal(body));
        } else if (host.equals(MAPS) && path.equals("/v1/transitMap/download")) {
            byte[] png = transit.mapImage(String.valueOf(q.get("name")));
            if (png != null) return send(ex, 200, "image/png", png);
        }
        return send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The agencies offered to the app, with the fields of the app's Agency model. */
    private List<Map<String, Object>> agencyList(String app) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Transit.Agency a : transit.agencies()) {
            if (!a.apps.contains(app)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tag", a.tag);
            m.put("title", a.title);
            m.put("city", a.city);
            m.put("regionTitle", a.regionTitle);
            m.put("lat", a.lat);
            m.put("lon", a.lon);
            m.put("weatherCity", a.weatherCity);
            m.put("twitterId", a.twitterId);
            m.put("dbVersion", a.dbVersion);
            m.put("maps", a.maps);
            list.add(m);
        }
        return list;
    }

    private int database(HttpExchange ex, String name) throws Exception {
        Transit.Agency a = transit.agency(name);
        if (a == null) return send(ex, 404, "text/plain", "no such database".getBytes(StandardCharsets.UTF_8));
        byte[] db = transit.database(a);
        ex.getResponseHeaders().add("FileLength", String.valueOf(db.length));
        return send(ex, 200, "application/octet-stream", db);
    }

    private int predictions(HttpExchange ex, Map<String, String> q) throws Exception {
        Transit.Agency a = transit.agency(q.get("agency"));
        if (a == null) return json(ex, 200, new ArrayList<>());
        List<String> alertRoutes = new ArrayList<>();
        for (Map<String, Object> alert : alertData(a.tag)) alertRoutes.addAll((List<String>) alert.get("routes"));
        return json(ex, 200, transit.predictions(a, q.get("stop"), q.get("route"), q.get("tag"), alertRoutes));
    }

    private List<Map<String, Object>> alertData(String agency) throws Exception {
        Map<String, List<Map<String, Object>>> all = (Map<String, List<Map<String, Object>>>) read("alerts.json").get("alerts");
        return all.getOrDefault(agency, new ArrayList<>());
    }

    /** The agency's alerts, newest first, each route's under a header row (layout 2) with the route's name. */
    private List<Map<String, Object>> alerts(String agency) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        Transit.Agency a = transit.agency(agency);
        if (a == null) return list;
        List<Map<String, Object>> data = new ArrayList<>(alertData(a.tag));
        data.sort((x, y) -> Double.compare((Double) x.get("ageMinutes"), (Double) y.get("ageMinutes")));
        Map<String, List<Map<String, Object>>> byRoute = new LinkedHashMap<>();
        for (Map<String, Object> d : data) {
            List<String> routes = (List<String>) d.get("routes");
            byRoute.computeIfAbsent(routes.isEmpty() ? "" : routes.get(0), k -> new ArrayList<>()).add(d);
        }
        for (Map.Entry<String, List<Map<String, Object>>> e : byRoute.entrySet()) {
            String header = "General";
            for (Transit.Route r : transit.routes(a)) {
                if (r.tag.equals(e.getKey())) header = r.shortName + " " + r.title;
            }
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("layout", 2);
            h.put("title", header);
            list.add(h);
            for (Map<String, Object> d : e.getValue()) {
                long age = ((Double) d.get("ageMinutes")).longValue();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", ((Double) d.get("id")).intValue());
                m.put("layout", 1);
                m.put("title", d.get("title"));
                m.put("description", d.get("description"));
                m.put("logoUrl", "https://" + DATA + "/api/images/" + a.tag + ".png");
                m.put("timeAgo", timeAgo(age));
                m.put("dateCreated", Instant.now().truncatedTo(ChronoUnit.SECONDS).minusSeconds(age * 60).toString());
                m.put("affectedRoutes", d.get("routes"));
                list.add(m);
            }
        }
        return list;
    }

    /** The account's newest posts, at most count of them. */
    private List<Map<String, Object>> posts(String account, String count) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Map<String, Object>> accounts = (Map<String, Map<String, Object>>) read("posts.json").get("accounts");
        Map<String, Object> acc = accounts.get(account);
        if (acc == null) return list;
        List<Map<String, Object>> posts = new ArrayList<>((List<Map<String, Object>>) acc.get("posts"));
        posts.sort((x, y) -> Double.compare((Double) x.get("ageMinutes"), (Double) y.get("ageMinutes")));
        int max = count == null ? posts.size() : Integer.parseInt(count);
        for (Map<String, Object> p : posts.subList(0, Math.min(max, posts.size()))) {
            long age = ((Double) p.get("ageMinutes")).longValue();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userName", acc.get("name"));
            m.put("text", p.get("text"));
            m.put("profileImageUrl", "https://" + DATA + "/api/images/" + account + ".png");
            m.put("timeAgo", timeAgo(age));
            m.put("createdAt", Instant.now().truncatedTo(ChronoUnit.SECONDS).minusSeconds(age * 60).toString());
            list.add(m);
        }
        return list;
    }

    /** The messages for the agency and app version, each with its title and page URL. */
    private List<Map<String, Object>> messages(String agency, String version) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        String tag = agency == null ? "" : agency.replace("'", "").trim();
        int v = version == null ? 0 : Integer.parseInt(version);
        Map<String, Map<String, String>> pages = (Map<String, Map<String, String>>) read("pages.json").get("pages");
        for (Map<String, Object> msg : (List<Map<String, Object>>) read("messages.json").get("messages")) {
            List<String> agencies = (List<String>) msg.get("agencies");
            if ((agencies.contains("*") || agencies.contains(tag))
                    && v >= (Double) msg.get("minVersion") && v <= (Double) msg.get("maxVersion")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("title", pages.get(msg.get("page")).get("title"));
                m.put("url", "https://" + DATA + "/api/pages/" + msg.get("page"));
                list.add(m);
            }
        }
        return list;
    }

    private int page(HttpExchange ex, String id, String bgColor) throws Exception {
        Map<String, String> p = ((Map<String, Map<String, String>>) read("pages.json").get("pages")).get(id);
        if (p == null) return send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
        String html = "<html><body style=\"background:" + (bgColor == null ? "#ffffff" : bgColor) + "\"><h1>" + p.get("title")
                + "</h1><p>" + p.get("body") + "</p></body></html>";
        return send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The weather of the city (the part before a comma), or of the nearest city to lat/lon; the
     * temperature follows the hour in the city, from the low at 03:00 to the high at 15:00.
     */
    private int weather(HttpExchange ex, Map<String, String> q) throws Exception {
        List<Map<String, Object>> cities = (List<Map<String, Object>>) read("weather.json").get("cities");
        Map<String, Object> city = null;
        String name = q.get("city") == null ? "" : q.get("city").split(",")[0].trim();
        double best = Double.MAX_VALUE;
        for (Map<String, Object> c : cities) {
            if (((String) c.get("name")).equalsIgnoreCase(name)) {
                city = c;
                break;
            }
            if (q.get("lat") != null && q.get("lon") != null) {
                double d = Math.hypot((Double) c.get("lat") - Double.parseDouble(q.get("lat")), (Double) c.get("lon") - Double.parseDouble(q.get("lon")));
                if (d < best) {
                    best = d;
                    city = c;
                }
            }
        }
        if (city == null) return send(ex, 404, "text/plain", "no such city".getBytes(StandardCharsets.UTF_8));
        double min = (Double) city.get("min"), max = (Double) city.get("max");
        LocalTime t = LocalTime.now(ZoneId.of((String) city.get("timezone")));
        double hour = t.getHour() + t.getMinute() / 60.0;
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("cityName", city.get("name"));
        w.put("temp", (int) Math.round(min + (max - min) * (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2));
        w.put("tempMin", (int) min);
        w.put("tempMax", (int) max);
        w.put("weatherCondition", city.get("condition"));
        w.put("windSpeed", ((Double) city.get("windSpeed")).intValue());
        w.put("windDegree", city.get("windDegree"));
        w.put("lat", city.get("lat"));
        w.put("lon", city.get("lon"));
        return json(ex, 200, w);
    }

    private int version(HttpExchange ex, String app) throws Exception {
        Map<String, Object> v = ((Map<String, Map<String, Object>>) read("app.json").get("versions")).get(app);
        if (v == null) return send(ex, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versionCode", ((Double) v.get("versionCode")).intValue());
        m.put("dbVersion", ((Double) v.get("dbVersion")).intValue());
        m.put("isForce", v.get("isForce"));
        m.put("minVersionForce", ((Double) v.get("minVersionForce")).intValue());
        return json(ex, 200, m);
    }

    /**
     * The device's invite status: its own code and key (derived from app name and device id), no
     * friend's install counted yet, so the installs still needed are the data's full number and ads
     * are never removed by invites here.
     */
    private Map<String, Object> deviceStatus(String body) throws Exception {
        Map<String, Object> invt = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        String digest = digest(invt.get("appname") + "/" + invt.get("deviceid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appname", invt.get("appname"));
        m.put("deviceid", invt.get("deviceid"));
        m.put("code", digest.substring(0, 6).toUpperCase());
        m.put("codeallowed", !Boolean.FALSE.equals(invt.get("codeallowed")));
        m.put("install", ((Double) read("app.json").get("installsForFreeAds")).intValue());
        m.put("totalinstall", 0);
        m.put("isremoveads", false);
        m.put("x_chavi", digest.substring(6, 22));
        return m;
    }

    /** An invite code is never accepted (this stands for a licence server); the reason says why. */
    private Map<String, Object> inviteRefusal(String body) throws Exception {
        Map<String, Object> invt = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        String code = String.valueOf(invt.get("code"));
        String own = digest(invt.get("appname") + "/" + invt.get("deviceid")).substring(0, 6).toUpperCase();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accepted", false);
        m.put("reason", invt.get("code") == null || code.length() < 6 ? "invalid code" : code.equalsIgnoreCase(own) ? "own code" : "unknown code");
        return m;
    }

    /** A small square in the agency's colour (by tag or account name), else a colour from the name. */
    private byte[] icon(String name) throws Exception {
        int rgb = name.hashCode() & 0xFFFFFF;
        for (Transit.Agency a : transit.agencies()) {
            if (name.equals(a.tag) || name.equals(a.twitterId)) rgb = Integer.parseInt(a.color, 16);
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 28, 40, 40);
        g.dispose();
        return Transit.png(img);
    }

    private static String timeAgo(long minutes) {
        if (minutes < 60) return minutes + " min ago";
        if (minutes < 24 * 60) return minutes / 60 + " h ago";
        return minutes / (24 * 60) + " d ago";
    }

    private static String digest(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private Map<String, Object> read(String name) throws Exception {
        return transit.read(name, HashMap.class);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private int json(HttpExchange ex, int code, Object body) throws Exception {
        return send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return code;
    }
}
