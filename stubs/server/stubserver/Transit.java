// Part of the stand-in for the app's servers: the agencies and their networks read from
// stubs/data (agencies.json, networks/<tag>.json), and what is computed from them: the agency's
// SQLite database, the predictions from the schedule and the clock, and the map images.
package stubserver;

import com.google.gson.Gson;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

class Transit {

    static class Agency {
        String tag, title, city, regionTitle, lat, lon, weatherCity, twitterId, timezone, color, textColor;
        int dbVersion;
        List<String> apps;
        List<Map<String, String>> maps;
    }

    static class Route {
        String tag, shortName, title, color, oppositeColor, first, last;
        int mode, source, headway, fleet;
        List<Direction> directions;
        List<Stop> stops;
    }

    static class Direction {
        String towards, title;
    }

    static class Stop {
        String title;
        double lat, lon;
        int min;
        List<String> ids;
    }

    static class AgencyFile {
        List<Agency> agencies;
    }

    static class NetworkFile {
        List<Route> routes;
    }

    private final Path data;
    private final Gson gson = new Gson();

    Transit(Path data) {
        this.data = data;
    }

    <T> T read(String name, Class<T> type) throws Exception {
        try (Reader in = Files.newBufferedReader(data.resolve(name))) {
            return gson.fromJson(in, type);
        }
    }

    List<Agency> agencies() throws Exception {
        return read("agencies.json", AgencyFile.class).agencies;
    }

    /** The agency named by a tag as the app sends it, quotes and all ('ttc' or ttc); null if none. */
    Agency agency(String tag) throws Exception {
        String t = tag == null ? "" : tag.replace("'", "").split(",")[0].trim();
        for (Agency a : agencies()) {
            if (a.tag.equals(t)) return a;
        }
        return null;
    }

    List<Route> routes(Agency a) throws Exception {
        List<Route> routes = new ArrayList<>(read("networks/" + a.tag + ".json", NetworkFile.class).routes);
        // grouped by mode, as the app puts a mode header wherever the mode changes
        routes.sort(Comparator.comparingInt(r -> r.mode));
        return routes;
    }

    /** The stops of a direction in travel order (direction 1 runs the route backwards). */
    static List<Stop> stops(Route r, int dir) {
        List<Stop> s = new ArrayList<>(r.stops);
        if (dir == 1) java.util.Collections.reverse(s);
        return s;
    }

    static int offset(Route r, Stop s, int dir) {
        return dir == 0 ? s.min : r.stops.get(r.stops.size() - 1).min - s.min;
    }

    /** The agency's database with the tables and columns TransitDatabase reads. */
    byte[] database(Agency a) throws Exception {
        Path file = Files.createTempFile("stubdb", ".db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file)) {
            try (Statement s = c.createStatement()) {
                s.executeUpdate("CREATE TABLE routes (tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT, mode INTEGER, source INTEGER, shortname TEXT)");
                s.executeUpdate("CREATE TABLE stops (tag TEXT, title TEXT, lat REAL, lon REAL, stopid TEXT, towards TEXT, route TEXT, agency TEXT)");
                s.executeUpdate("CREATE TABLE directions (route TEXT, agency TEXT, title TEXT, towards TEXT)");
                s.executeUpdate("CREATE TABLE path (id INTEGER PRIMARY KEY, route TEXT, agency TEXT)");
                s.executeUpdate("CREATE TABLE points (path INTEGER, lat REAL, lon REAL)");
                s.executeUpdate("PRAGMA user_version = 1");
            }
            c.setAutoCommit(false);
            PreparedStatement routes = c.prepareStatement("INSERT INTO routes VALUES (?,?,?,?,?,?,?,?)");
            PreparedStatement stops = c.prepareStatement("INSERT INTO stops VALUES (?,?,?,?,?,?,?,?)");
            PreparedStatement dirs = c.prepareStatement("INSERT INTO directions VALUES (?,?,?,?)");
            PreparedStatement path = c.prepareStatement("INSERT INTO path VALUES (?,?,?)");
            PreparedStatement points = c.prepareStatement("INSERT INTO points VALUES (?,?,?)");
            int pathId = 0;
            for (Route r : routes(a)) {
                set(routes, r.tag, r.title, r.color, r.oppositeColor, a.tag, r.mode, r.source, r.shortName);
                for (int d = 0; d < r.directions.size(); d++) {
                    Direction dir = r.directions.get(d);
                    set(dirs, r.tag, a.tag, dir.title, dir.towards);
                    set(path, ++pathId, r.tag, a.tag);
                    for (Stop s : stops(r, d)) {
                        // the stop id is its tag too, as on the agencies' own feeds
                        set(stops, s.ids.get(d), s.title, s.lat, s.lon, s.ids.get(d), dir.towards, r.tag, a.tag);
                        set(points, pathId, s.lat, s.lon);
                    }
                }
            }
            c.commit();
        }
        byte[] bytes = Files.readAllBytes(file);
        Files.delete(file);
        return bytes;
    }

    private static void set(PreparedStatement st, Object... values) throws Exception {
        for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
        st.executeUpdate();
    }

    /**
     * The predictions at a stop: one entry per route and direction serving the stop id (or, with
     * no id, the stop tag on the route), the asked route first, each with the next three
     * arrivals worked out from the schedule and the current time.
     */
    List<Map<String, Object>> predictions(Agency a, String stopId, String route, String tag, List<String> alertRoutes) throws Exception {
        List<Map<String, Object>> first = new ArrayList<>(), others = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(a.timezone));
        for (Route r : routes(a)) {
            for (int d = 0; d < r.directions.size(); d++) {
                for (Stop s : r.stops) {
                    String id = s.ids.get(d);
                    boolean match = stopId != null && !stopId.isEmpty() ? id.equals(stopId) : id.equals(tag) && r.tag.equals(route);
                    if (match) {
                        (r.tag.equals(route) ? first : others).add(prediction(a, r, d, offset(r, s, d), now, alertRoutes.contains(r.tag)));
                    }
                }
            }
        }
        first.addAll(others);
        return first;
    }

    private Map<String, Object> prediction(Agency a, Route r, int d, int offset, ZonedDateTime now, boolean alert) {
        // trips leave the first stop every headway minutes from first to last (past midnight
        // when last is earlier); yesterday's late trips and tomorrow's early ones count too
        LocalTime first = LocalTime.parse(r.first), last = LocalTime.parse(r.last);
        long span = Duration.between(first, last).toMinutes();
        if (span < 0) span += 24 * 60;
        List<Object[]> arrivals = new ArrayList<>();
        for (int day = -1; day <= 1; day++) {
            LocalDate date = now.toLocalDate().plusDays(day);
            ZonedDateTime start = date.atTime(first).atZone(now.getZone());
            for (int k = 0; k * r.headway <= span; k++) {
                ZonedDateTime leaves = start.plusMinutes((long) k * r.headway);
                ZonedDateTime arrives = leaves.plusMinutes(offset);
                if (!arrives.isBefore(now)) {
                    String trip = r.tag + "_" + d + "_" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + leaves.format(DateTimeFormatter.ofPattern("HHmm"));
                    int fleetSize = 2 * offset(r, r.stops.get(r.stops.size() - 1), 0) / r.headway + 2;
                    arrivals.add(new Object[]{arrives, trip, String.valueOf(r.fleet + k % fleetSize)});
                }
            }
        }
        arrivals.sort(Comparator.comparing(o -> (ZonedDateTime) o[0]));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("agency", a.tag);
        p.put("agency_friendly_name", a.title);
        p.put("agency_color", a.color);
        p.put("agency_text_color", a.textColor);
        p.put("route", r.tag);
        p.put("routeBranch", r.shortName);
        p.put("routeTitle", r.title);
        p.put("displayName", r.shortName + " " + r.title);
        p.put("towards", r.directions.get(d).towards);
        p.put("route_color", r.color);
        p.put("route_text_color", r.oppositeColor);
        p.put("route_type", r.mode);
        p.put("canTrackBuses", r.source == 0);
        p.put("serviceAlertExist", alert);
        List<Object[]> next = arrivals.subList(0, Math.min(3, arrivals.size()));
        if (next.isEmpty() || Duration.between(now, (ZonedDateTime) next.get(0)[0]).toHours() >= 3) {
            p.put("layout", 2); // Disabled: no service now
            return p;
        }
        List<Integer> minutes = new ArrayList<>();
        List<String> trips = new ArrayList<>(), vehicles = new ArrayList<>();
        for (Object[] o : next) {
            minutes.add((int) Duration.between(now, (ZonedDateTime) o[0]).toMinutes());
            trips.add((String) o[1]);
            if (r.source == 0) vehicles.add((String) o[2]);
        }
        ZonedDateTime at = (ZonedDateTime) next.get(0)[0];
        p.put("layout", r.source == 0 ? 0 : 1); // Realtime or Scheduled
        p.put("minutes", minutes);
        p.put("trips", trips);
        p.put("vehicles", vehicles);
        p.put("trip_id", trips.get(0));
        p.put("arrival_time", at.getHour() * 10000 + at.getMinute() * 100 + at.getSecond());
        return p;
    }

    /** A map image of the agency that lists the name: its routes as lines, its stops as dots. */
    byte[] mapImage(String name) throws Exception {
        for (Agency a : agencies()) {
            if (a.maps == null) continue;
            for (Map<String, String> m : a.maps) {
                if (m.get("name").equals(name)) return draw(routes(a));
            }
        }
        return null;
    }

    private static byte[] draw(List<Route> routes) throws Exception {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Route r : routes) {
            for (Stop s : r.stops) {
                minLat = Math.min(minLat, s.lat); maxLat = Math.max(maxLat, s.lat);
                minLon = Math.min(minLon, s.lon); maxLon = Math.max(maxLon, s.lon);
            }
        }
        int w = 800, h = 600, m = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(6));
        for (Route r : routes) {
            int[] xs = new int[r.stops.size()], ys = new int[r.stops.size()];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = m + (int) ((r.stops.get(i).lon - minLon) / (maxLon - minLon) * (w - 2 * m));
                ys[i] = h - m - (int) ((r.stops.get(i).lat - minLat) / (maxLat - minLat) * (h - 2 * m));
            }
            g.setColor(new Color(Integer.parseInt(r.color, 16)));
            g.drawPolyline(xs, ys, xs.length);
            g.setColor(Color.DARK_GRAY);
            for (int i = 0; i < xs.length; i++) g.fillOval(xs[i] - 5, ys[i] - 5, 10, 10);
        }
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
