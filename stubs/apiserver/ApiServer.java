/*
 * Stand-in for the app's live-data API server (the real one can't be had): a small HTTP server on
 * this machine that answers AppUtils.buildUrl's requests (<api_base_url>?cid=..&rid=<endpoint>&..)
 * in the shapes the app's parsers read. Every answer is computed from the request and from the
 * data set beside this file (api-data.json: the shipped network of stations and lines, a
 * timetable, fares, line statuses, bus stops, rail services and carriage exits). The location SDK's
 * postal-code lookup is answered by GeoTruthApi.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    public static final int DEFAULT_PORT = 8765;

    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final int SERVICE_DAY_START_HOURS = 3;
    /** How far a bus stop may be from a place to serve it. */
    private static final int NEAR_METRES = 800;

    /** The clock that answers are computed at; a test may set a fixed one. */
    public Clock clock = Clock.systemUTC();
    /** Push registrations by uid (or token): the parameters of the last register request. */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    /** The geohash of each postal-code lookup of the location SDK (GeoTruthApi), in order. */
    public final List<String> postalCodeLookups;

    private final JSONObject data;
    private final ZoneId zone;
    private final JSONArray stations;
    private final JSONArray lines;
    private final int[][] lineStations;
    private final Map<String, Integer> stationIndex = new HashMap<>();
    private final int run;
    private final int change;
    private final GeoTruthApi geoTruth;
    private HttpServer http;

    public ApiServer(JSONObject data) throws JSONException {
        this.data = data;
        zone = ZoneId.of(data.getString("timezone"));
        stations = data.getJSONArray("stations");
        lines = data.getJSONArray("lines");
        run = data.getInt("run_minutes");
        change = data.getInt("change_minutes");
        try {
            geoTruth = new GeoTruthApi(stations, data.getJSONObject("geotruth"));
        } catch (java.security.GeneralSecurityException e) {
            throw new JSONException("geotruth.private_key: " + e);
        }
        postalCodeLookups = geoTruth.lookups;
        for (int i = 0; i < stations.length(); i++) {
            stationIndex.put(stations.getJSONObject(i).getString("code"), i);
        }
        lineStations = new int[lines.length()][];
        for (int l = 0; l < lines.length(); l++) {
            JSONArray codes = lines.getJSONObject(l).getJSONArray("stations");
            lineStations[l] = new int[codes.length()];
            for (int i = 0; i < codes.length(); i++) {
                lineStations[l][i] = stationIndex.get(codes.getString(i));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API stand-in server on " + server.baseUrl());
    }

    /** Starts a server with the data of api-data.json on the given port of this machine. */
    public static ApiServer start(int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8);
        ApiServer server = new ApiServer(new JSONObject(text));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/api", server::handle);
        server.http.createContext("/anon/gt-postalcodes", server.geoTruth);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    /** The file named by -Dapiserver.data, else stubs/apiserver/api-data.json here or above. */
    private static Path dataFile() throws FileNotFoundException {
        String named = System.getProperty("apiserver.data");
        if (named != null) {
            return Paths.get(named);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve("stubs/apiserver/api-data.json");
            if (Files.exists(file)) {
                return file;
            }
        }
        throw new FileNotFoundException("stubs/apiserver/api-data.json");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // buildUrl's "&" before extras that start with "&" gives empty parts: they are skipped.
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            body = answer(query);
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The response body for one request's parameters. */
    public String answer(Map<String, String> q) throws JSONException {
        String rid = String.valueOf(q.get("rid"));
        switch (rid) {
            case "linestatus":
                return wrap(lineStatus());
            case "stationstatus":
                return wrap(stationStatus(q.get("clusterid")));
            case "arrivals":
                return wrap(arrivals(q.get("clusterid"), q.get("servicegroup"), "true".equals(q.get("firstlast"))));
            case "rail":
                return obj("response", rail(q.get("crs"), String.valueOf(q.get("btype")))).toString();
            case "bus":
                return obj("server_response", bus(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("long")))).toString();
            case "routeplanning":
                return wrap(journeys(q, false));
            case "multimodalroute":
                return wrap(journeys(q, true));
            case "carriageexits":
                return wrap(carriageExits(q.get("version")));
            case "push_register":
                return wrap(register(q));
            default:
                throw new IllegalArgumentException("unknown rid " + rid);
        }
    }

    // ---- line and station status ----

    private JSONObject lineStatus() throws JSONException {
        LocalDate today = now().toLocalDate();
        JSONArray out = new JSONArray();
        for (int l = 0; l < lines.length(); l++) {
            JSONObject line = lines.getJSONObject(l);
            JSONObject status = line.getJSONObject("status");
            JSONArray planned = new JSONArray();
            JSONArray plannedData = status.getJSONArray("planned");
            for (int i = 0; i < plannedData.length(); i++) {
                JSONObject p = plannedData.getJSONObject(i);
                if (!LocalDate.parse(p.getString("to")).isBefore(today)) {
                    planned.put(obj("date_periods", new JSONArray().put(obj("from_date", p.getString("from"), "to_date", p.getString("to"))),
                            "reason", p.getString("reason")));
                }
            }
            JSONArray weekend = new JSONArray(status.getJSONArray("weekend").toString());
            if (weekend.length() == 0) {
                weekend.put(obj("status", "Good Service"));
            }
            out.put(obj("mxd_id", line.getString("id"), "name", line.getString("name"),
                    "current", obj("line_statuses", new JSONArray().put(currentStatus(l, today))),
                    "weekend", obj("line_statuses", weekend),
                    "planned", planned.length() > 0 ? obj("line_statuses", planned) : new JSONObject()));
        }
        return obj("lines", out);
    }

    /** A planned period covering the day, else the weekend status on a weekend, else the current. */
    private JSONObject currentStatus(int l, LocalDate day) throws JSONException {
        JSONObject status = lines.getJSONObject(l).getJSONObject("status");
        JSONArray planned = status.getJSONArray("planned");
        for (int i = 0; i < planned.length(); i++) {
            JSONObject p = planned.getJSONObject(i);
            if (!day.isBefore(LocalDate.parse(p.getString("from"))) && !day.isAfter(LocalDate.parse(p.getString("to")))) {
                return obj("status", "Planned Works", "reason", p.getString("reason"));
            }
        }
        JSONArray weekend = status.getJSONArray("weekend");
        if (isWeekend(day) && weekend.length() > 0) {
            return weekend.getJSONObject(0);
        }
        return status.getJSONObject("current");
    }

    private JSONObject stationStatus(String code) throws JSONException {
        JSONArray resources = new JSONArray();
        JSONArray services = new JSONArray();
        JSONArray lineIds = new JSONArray();
        Integer s = stationIndex.get(code);
        JSONObject station = s == null ? new JSONObject() : stations.getJSONObject(s);
        for (int l : s == null ? new int[0] : linesAt(s)) {
            String name = lines.getJSONObject(l).getString("name");
            JSONObject current = currentStatus(l, now().toLocalDate());
            JSONObject entry = obj("type", current.getString("status"));
            if (current.has("reason")) {
                entry.put("posted", now().toLocalDate().toString()).put("description", current.getString("reason"));
            }
            resources.put(obj("id", code + "-" + name, "name", name, "service_code_array", new JSONArray().put(name),
                    "status_array", new JSONArray().put(entry)));
            services.put(obj("code", name));
            lineIds.put(lines.getJSONObject(l).getString("id"));
        }
        JSONArray accessibility = new JSONArray();
        if (s != null) {
            accessibility.put(obj("ada", station.getInt("ada"), "services", lineIds));
        }
        JSONArray facilities = station.optJSONArray("facilities");
        return obj("resource_array", resources, "services", services,
                "facilities_status", obj("facilities_array", facilities == null ? new JSONArray() : facilities),
                "accessibility_status", accessibility);
    }

    // ---- timetable: arrivals and first/last trains ----

    private JSONObject arrivals(String code, String group, boolean firstLast) throws JSONException {
        ZonedDateTime now = now();
        LocalDate day = serviceDay(now);
        int nowSec = serviceSeconds(now, day);
        List<Object[]> events = new ArrayList<>();
        JSONArray services = new JSONArray();
        JSONArray firstLastList = new JSONArray();
        Integer s = stationIndex.get(code);
        for (int l : s == null ? new int[0] : linesAt(s)) {
            JSONObject line = lines.getJSONObject(l);
            String name = line.getString("name");
            if (group != null && !group.equals("MXD-G-" + name)) {
                continue;
            }
            services.put(obj("code", name, "group_code", "MXD-G-" + name));
            for (int dir = 0; dir < 2; dir++) {
                int[] seq = sequence(l, dir);
                int pos = indexOf(seq, s);
                if (pos == seq.length - 1) {
                    continue;
                }
                String towards = stationName(seq[seq.length - 1]);
                for (int t : nextTrains(line, day, pos * run, nowSec, 3)) {
                    events.add(keyed(t, "eta", hms(t * 60), "etd", hms(t * 60 + 20), "departing_to", towards,
                            "next_stop", stationName(seq[pos + 1]), "service", name + ":" + stationCode(seq[seq.length - 1]),
                            "platform", (dir + 1) + " (towards " + towards + ")", "status_message", "",
                            "vehicle_location", vehicleLocation(seq, pos, t - nowSec / 60.0)));
                }
                if (firstLast) {
                    JSONArray times = new JSONArray();
                    for (String days : new String[] {"weekday", "weekend"}) {
                        JSONObject timetable = line.getJSONObject(days);
                        int first = minutes(timetable.getString("first")) + pos * run;
                        int last = lastDeparture(timetable) + pos * run;
                        times.put(obj("days", days.equals("weekday") ? "Mon-Fri" : "Sat-Sun",
                                "first", hms(first * 60).substring(0, 5), "last", hms(last * 60).substring(0, 5)));
                    }
                    firstLastList.put(obj("code", line.getString("id"), "service_code", name, "title", towards, "times", times));
                }
            }
        }
        JSONObject result = obj("fboard_request_time", now.format(HMS), "fboard_events", inOrder(events), "services", services);
        if (firstLast) {
            result.put("summarized_first_last", firstLastList);
        }
        return obj("fboard_result", result);
    }

    /** Up to count trains of the line from fromSec on, continuing into the next service day after the last. */
    private List<Integer> nextTrains(JSONObject line, LocalDate day, int offset, int fromSec, int count) throws JSONException {
        List<Integer> times = trainTimes(line.getJSONObject(isWeekend(day) ? "weekend" : "weekday"), offset, fromSec, count);
        LocalDate next = day.plusDays(1);
        for (int t : trainTimes(line.getJSONObject(isWeekend(next) ? "weekend" : "weekday"), offset, fromSec - 86400,
                count - times.size())) {
            times.add(t + 1440);
        }
        return times;
    }

    /** Up to count times (service-day minutes) that trains reach offset minutes from the start, from fromSec on. */
    private List<Integer> trainTimes(JSONObject timetable, int offset, int fromSec, int count) throws JSONException {
        int first = minutes(timetable.getString("first"));
        int last = lastDeparture(timetable);
        int headway = timetable.getInt("headway");
        List<Integer> times = new ArrayList<>();
        int k = Math.max(0, Math.floorDiv(fromSec - (first + offset) * 60 + headway * 60 - 1, headway * 60));
        for (; first + k * headway <= last && times.size() < count; k++) {
            times.add(first + k * headway + offset);
        }
        return times;
    }

    private int lastDeparture(JSONObject timetable) throws JSONException {
        int first = minutes(timetable.getString("first"));
        int last = minutes(timetable.getString("last"));
        return last < first ? last + 1440 : last;
    }

    private String vehicleLocation(int[] seq, int pos, double minutesAway) {
        int stopsAway = (int) Math.ceil(minutesAway / run);
        if (stopsAway <= 0) {
            return "At " + stationName(seq[pos]);
        }
        if (pos - stopsAway < 0) {
            return "At " + stationName(seq[0]);
        }
        return "Between " + stationName(seq[pos - stopsAway]) + " and " + stationName(seq[pos - stopsAway + 1]);
    }

    // ---- rail boards ----

    private JSONObject rail(String crs, String boardType) throws JSONException {
        boolean arrivalsBoard = boardType.toLowerCase().startsWith("arr");
        ZonedDateTime now = now();
        LocalDate day = serviceDay(now);
        int nowMin = serviceSeconds(now, day) / 60;
        List<Object[]> events = new ArrayList<>();
        JSONArray services = data.getJSONArray("rail");
        for (int r = 0; r < services.length(); r++) {
            JSONObject service = services.getJSONObject(r);
            JSONArray stops = service.getJSONArray("stops");
            int n = stops.length();
            int total = stops.getJSONObject(n - 1).getInt("min");
            for (int dir = 0; dir < 2; dir++) {
                int pos = -1;
                for (int i = 0; i < n; i++) {
                    if (stops.getJSONObject(dir == 0 ? i : n - 1 - i).getString("code").equals(crs)) {
                        pos = i;
                    }
                }
                if (pos < 0 || (arrivalsBoard ? pos == 0 : pos == n - 1)) {
                    continue;
                }
                JSONObject here = stops.getJSONObject(dir == 0 ? pos : n - 1 - pos);
                JSONObject origin = stops.getJSONObject(dir == 0 ? 0 : n - 1);
                JSONObject end = stops.getJSONObject(dir == 0 ? n - 1 : 0);
                int offset = dir == 0 ? here.getInt("min") : total - here.getInt("min");
                int first = minutes(service.getString("first"));
                int headway = service.getInt("headway");
                int lateEvery = service.getInt("late_every");
                // Trips of this service day and of the next
                for (int k = 0, trips = (lastDeparture(service) - first) / headway + 1; k < 2 * trips; k++) {
                    int scheduled = (k / trips) * 1440 + first + (k % trips) * headway + offset;
                    int delay = lateEvery > 0 && k % trips % lateEvery == 1 ? service.getInt("delay") : 0;
                    if (scheduled + delay < nowMin || scheduled > nowMin + 120) {
                        continue;
                    }
                    String planned = hms(scheduled * 60).substring(0, 5);
                    String expected = hms((scheduled + delay) * 60).substring(0, 5);
                    events.add(keyed(scheduled, arrivalsBoard ? "sta" : "std", planned, arrivalsBoard ? "eta" : "etd", expected,
                            "departing_to", end.getString("name"), "arriving_from", origin.getString("name"),
                            "arriving_from_stop_id", origin.getString("code"),
                            "platform", service.getJSONArray("platforms").getString(dir),
                            "status_message", delay > 0 ? "delayed" : "",
                            "mxd_route_id", service.getString("route") + "-" + day.plusDays(k / trips) + "-" + dir + "-" + k % trips));
                }
            }
        }
        return obj("fboard_result", obj("fboard_events", inOrder(events)));
    }

    // ---- bus stops ----

    private JSONObject bus(double lat, double lng) throws JSONException {
        List<Object[]> found = new ArrayList<>();
        JSONArray stops = data.getJSONArray("bus_stops");
        for (int i = 0; i < stops.length(); i++) {
            JSONObject stop = stops.getJSONObject(i);
            long distance = Math.round(metres(lat, lng, stop.getDouble("lat"), stop.getDouble("lng")));
            if (distance <= NEAR_METRES) {
                found.add(keyed(distance, "stop_name", stop.getString("name"), "tfl_stop_id", stop.getString("id"), "atco", stop.getString("id"),
                        "indicator", stop.getString("indicator"), "towards", stop.getString("towards"),
                        "geo_lat", stop.getDouble("lat"), "geo_long", stop.getDouble("lng"),
                        "direction_deg", stop.getInt("direction"), "distance", distance, "services", stop.getJSONArray("routes")));
            }
        }
        return obj("stops", inOrder(found));
    }

    // ---- journey planner ----

    private JSONObject journeys(Map<String, String> q, boolean multimodal) throws JSONException {
        double[] from = latLng(q.get("origin"));
        double[] to = latLng(q.get("dest"));
        Integer origin = stationIndex.get(q.get("_ptocid"));
        Integer dest = stationIndex.get(q.get("_ptdcid"));
        int os = origin != null ? origin : nearestStation(from);
        int ds = dest != null ? dest : nearestStation(to);
        ZonedDateTime start = now();
        if (q.containsKey("time")) {
            // The app sends London wall-clock time.
            ZonedDateTime london = start.withZoneSameInstant(ZoneId.of("Europe/London")).with(LocalTime.parse(q.get("time")));
            start = (london.isBefore(start.minusHours(1)) ? london.plusDays(1) : london).withZoneSameInstant(zone);
        }
        LocalDate day = serviceDay(start);
        List<int[]> path = shortestPath(os, ds);
        JSONArray journeys = new JSONArray();
        int t = (serviceSeconds(start, day) + 59) / 60;
        // Up to three journeys over the same path, each taking the train after the one before.
        for (int i = 0; i < 3; i++) {
            JSONArray legs = journeyLegs(path, from, to, os, ds, day, t);
            if (legs == null) {
                break;
            }
            journeys.put(journey(legs, journeys.length()));
            if (path.isEmpty()) {
                break;
            }
            JSONObject walk = legs.getJSONObject(0).getString("mode").equals("WALK") ? legs.getJSONObject(0) : null;
            int board = minuteOf(legs.getJSONObject(walk == null ? 0 : 1).getJSONObject("start").getString("time"), day);
            t = board + 1 - (walk == null ? 0 : minutesBetween(walk));
        }
        if (!path.isEmpty()) {
            JSONArray walk = new JSONArray().put(walkLeg(point("Origin", from), point("Destination", to), from, to, day,
                    (serviceSeconds(start, day) + 59) / 60));
            journeys.put(journey(walk, journeys.length()));
        }
        JSONArray carbon = new JSONArray();
        for (int i = 0; i < journeys.length(); i++) {
            JSONObject j = journeys.getJSONObject(i);
            double km = 0;
            double kg = 0;
            LinkedHashSet<String> modes = new LinkedHashSet<>();
            JSONArray legs = j.getJSONArray("leg_list");
            for (int k = 0; k < legs.length(); k++) {
                JSONObject calc = legs.getJSONObject(k).getJSONObject("carbon_leg_calc");
                km += calc.getDouble("distance_in_km");
                kg += calc.getDouble("kilograms_co2_equivalent");
                modes.add(legs.getJSONObject(k).getString("mode"));
            }
            carbon.put(obj("key", j.getString("carbon_calc_key"), "n_leg", legs.length(), "modes", String.join(",", modes),
                    "distance_in_km", round(km), "distance_in_miles", round(km / 1.609344),
                    "kilograms_co2_equivalent", round(kg), "pounds_co2_equivalent", round(kg * 2.20462)));
        }
        JSONObject answer = obj("journey_list", journeys, "carbon_calc_list", carbon);
        if (!multimodal) {
            answer.put("ticket_list", tickets(journeys, from, to, day, (serviceSeconds(start, day) + 59) / 60));
        }
        return answer;
    }

    /**
     * The journey planner's ticket list: the walk between the two ends; for each bus route with a
     * stop near each end, a bus ticket per fare (time from the stops' distance at the bus pace);
     * the fares, when a journey rides the subway.
     */
    private JSONArray tickets(JSONArray journeys, double[] from, double[] to, LocalDate day, int t) throws JSONException {
        JSONArray tickets = new JSONArray().put(walkLeg(point("Origin", from), point("Destination", to), from, to, day, t));
        JSONArray fares = data.getJSONArray("fares");
        JSONArray stops = data.getJSONArray("bus_stops");
        LinkedHashSet<String> routes = new LinkedHashSet<>();
        for (int a = 0; a < stops.length(); a++) {
            JSONObject first = stops.getJSONObject(a);
            if (metres(from[0], from[1], first.getDouble("lat"), first.getDouble("lng")) > NEAR_METRES) {
                continue;
            }
            List<String> served = new ArrayList<>();
            for (int r = 0; r < first.getJSONArray("routes").length(); r++) {
                served.add(first.getJSONArray("routes").getString(r));
            }
            for (int b = 0; b < stops.length(); b++) {
                JSONObject last = stops.getJSONObject(b);
                if (a == b || metres(to[0], to[1], last.getDouble("lat"), last.getDouble("lng")) > NEAR_METRES) {
                    continue;
                }
                long seconds = Math.round(metres(first.getDouble("lat"), first.getDouble("lng"), last.getDouble("lat"), last.getDouble("lng"))
                        / data.getInt("bus_metres_per_minute") * 60);
                for (int r = 0; r < last.getJSONArray("routes").length(); r++) {
                    String route = last.getJSONArray("routes").getString(r);
                    if (!served.contains(route) || !routes.add(route)) {
                        continue;
                    }
                    for (int f = 0; f < fares.length(); f++) {
                        tickets.put(obj("mode", "BUS", "route", route, "start", first.getString("name"), "end", last.getString("name"),
                                "duration_seconds", seconds, "passenger_type", fares.getJSONObject(f).getString("passenger_type"),
                                "exact_cost", fares.getJSONObject(f).getInt("exact_cost")));
                    }
                }
            }
        }
        for (int i = 0; i < journeys.length(); i++) {
            if (journeys.getJSONObject(i).getString("mode_key").equals("SUBWAY")) {
                for (int f = 0; f < fares.length(); f++) {
                    tickets.put(new JSONObject(fares.getJSONObject(f).toString()).put("mode", "SUBWAY"));
                }
                break;
            }
        }
        return tickets;
    }

    private JSONObject journey(JSONArray legs, int n) throws JSONException {
        boolean subway = false;
        for (int k = 0; k < legs.length(); k++) {
            subway |= legs.getJSONObject(k).getString("mode").equals("SUBWAY");
        }
        return obj("mode_key", subway ? "SUBWAY" : "WALK", "carbon_calc_key", "J" + (n + 1), "leg_list", legs,
                "ticket", obj("exact_cost", subway ? data.getInt("fare_cents") : 0));
    }

    /** The legs of a journey leaving at minute t over path (segments {line, from, to}); null when no train runs. */
    private JSONArray journeyLegs(List<int[]> path, double[] from, double[] to, int os, int ds, LocalDate day, int t) throws JSONException {
        JSONArray legs = new JSONArray();
        if (path.isEmpty()) {
            return legs.put(walkLeg(point("Origin", from), point("Destination", to), from, to, day, t));
        }
        double[] first = stationLatLng(os);
        if (metres(from[0], from[1], first[0], first[1]) > 50) {
            JSONObject walk = walkLeg(point("Origin", from), stop(os, 0, day), from, first, day, t);
            legs.put(walk);
            t += minutesBetween(walk);
        }
        for (int i = 0; i < path.size(); i++) {
            int[] segment = path.get(i);
            int l = segment[0];
            int dir = indexOf(lineStations[l], segment[1]) < indexOf(lineStations[l], segment[2]) ? 0 : 1;
            int[] seq = sequence(l, dir);
            int a = indexOf(seq, segment[1]);
            int b = indexOf(seq, segment[2]);
            JSONObject line = lines.getJSONObject(l);
            List<Integer> boards = nextTrains(line, day, a * run, (t + (i > 0 ? change : 0)) * 60, 1);
            if (boards.isEmpty()) {
                return null;
            }
            int board = boards.get(0);
            t = board + (b - a) * run;
            JSONArray intermediate = new JSONArray();
            double km = 0;
            for (int p = a + 1; p <= b; p++) {
                double[] x = stationLatLng(seq[p - 1]);
                double[] y = stationLatLng(seq[p]);
                km += metres(x[0], x[1], y[0], y[1]) / 1000;
                if (p < b) {
                    intermediate.put(stop(seq[p], board + (p - a) * run, day));
                }
            }
            String name = line.getString("name");
            String towards = stationName(seq[seq.length - 1]);
            legs.put(obj("mode", "SUBWAY", "start", stop(seq[a], board, day), "end", stop(seq[b], t, day),
                    "duration", String.valueOf((t - board) * 60000L),
                    "service", obj("code", name, "short_name", name, "long_name", name + " " + towards,
                            "line_background_color", line.getString("colour"), "line_content_color", "#FFFFFF"),
                    "mxd_line_code", name, "service_code", name, "headsign", towards,
                    "intermediate_stops", intermediate, "carbon_leg_calc", carbonLeg("SUBWAY", name, km)));
        }
        double[] last = stationLatLng(ds);
        if (metres(to[0], to[1], last[0], last[1]) > 50) {
            legs.put(walkLeg(stop(ds, 0, day), point("Destination", to), last, to, day, t));
        }
        return legs;
    }

    private JSONObject walkLeg(JSONObject start, JSONObject end, double[] a, double[] b, LocalDate day, int t) throws JSONException {
        double m = metres(a[0], a[1], b[0], b[1]);
        int minutes = Math.max(1, (int) Math.ceil(m / data.getInt("walk_metres_per_minute")));
        start.put("time", stamp(day, t));
        end.put("time", stamp(day, t + minutes));
        return obj("mode", "WALK", "start", start, "end", end, "duration", String.valueOf(minutes * 60000L),
                "headsign", end.getString("name"), "carbon_leg_calc", carbonLeg("WALK", "walk", m / 1000));
    }

    private JSONObject carbonLeg(String mode, String service, double km) throws JSONException {
        double grams = data.getJSONObject("co2_grams_per_km").getDouble(mode);
        double kg = km * grams / 1000;
        return obj("mode", mode, "service", service, "distance_in_km", round(km), "distance_in_miles", round(km / 1.609344),
                "grams_co2_equivalent_per_km", grams, "pounds_co2_equivalent_per_mile", round(grams * 1.609344 / 453.592),
                "kilograms_co2_equivalent", round(kg), "pounds_co2_equivalent", round(kg * 2.20462));
    }

    private JSONObject stop(int s, int minute, LocalDate day) throws JSONException {
        JSONObject station = stations.getJSONObject(s);
        return obj("name", station.getString("name"), "mxd_stop_code", station.getString("code"), "time", stamp(day, minute),
                "geo_lat", station.getDouble("lat"), "geo_long", station.getDouble("lng"));
    }

    private JSONObject point(String name, double[] latLng) throws JSONException {
        return obj("name", name, "geo_lat", latLng[0], "geo_long", latLng[1]);
    }

    /**
     * Dijkstra over (line, station) nodes: a ride to a neighbouring station costs run minutes, a
     * change of line at a station change minutes. Gives the rides as {line, from station, to station}.
     */
    private List<int[]> shortestPath(int from, int to) {
        int nodes = lines.length() * stations.length();
        int[] cost = new int[nodes];
        int[] previous = new int[nodes];
        boolean[] done = new boolean[nodes];
        Arrays.fill(cost, Integer.MAX_VALUE);
        Arrays.fill(previous, -1);
        for (int l : linesAt(from)) {
            cost[l * stations.length() + from] = 0;
        }
        int end = -1;
        while (end < 0) {
            int u = -1;
            for (int v = 0; v < nodes; v++) {
                if (!done[v] && cost[v] != Integer.MAX_VALUE && (u < 0 || cost[v] < cost[u])) {
                    u = v;
                }
            }
            if (u < 0) {
                return new ArrayList<>();
            }
            done[u] = true;
            int l = u / stations.length();
            int s = u % stations.length();
            if (s == to) {
                end = u;
                break;
            }
            int pos = indexOf(lineStations[l], s);
            List<int[]> edges = new ArrayList<>();
            for (int p : new int[] {pos - 1, pos + 1}) {
                if (p >= 0 && p < lineStations[l].length) {
                    edges.add(new int[] {l * stations.length() + lineStations[l][p], run});
                }
            }
            for (int other : linesAt(s)) {
                edges.add(new int[] {other * stations.length() + s, change});
            }
            for (int[] edge : edges) {
                if (!done[edge[0]] && cost[u] + edge[1] < cost[edge[0]]) {
                    cost[edge[0]] = cost[u] + edge[1];
                    previous[edge[0]] = u;
                }
            }
        }
        List<int[]> rides = new ArrayList<>();
        for (int v = end; previous[v] >= 0; v = previous[v]) {
            int u = previous[v];
            int l = v / stations.length();
            if (u / stations.length() != l) {
                continue;
            }
            if (!rides.isEmpty() && rides.get(0)[0] == l) {
                rides.get(0)[1] = u % stations.length();
            } else {
                rides.add(0, new int[] {l, u % stations.length(), v % stations.length()});
            }
        }
        return rides;
    }

    // ---- carriage exits and push registration ----

    private JSONObject carriageExits(String version) throws JSONException {
        JSONObject exits = data.getJSONObject("carriage_exits");
        String current = exits.getString("version");
        if (current.equals(version)) {
            return obj("data_status", "UNCHANGED", "version", current);
        }
        JSONArray out = new JSONArray();
        JSONArray list = exits.getJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            JSONObject station = list.getJSONObject(i);
            int s = stationIndex.get(station.getString("station"));
            JSONArray metroExits = new JSONArray();
            JSONArray exitData = station.getJSONArray("exits");
            for (int k = 0; k < exitData.length(); k++) {
                JSONObject e = exitData.getJSONObject(k);
                JSONArray interconnections = new JSONArray();
                JSONArray other = e.optJSONArray("interconnections");
                for (int m = 0; other != null && m < other.length(); m++) {
                    interconnections.put(obj("line", other.getString(m)));
                }
                metroExits.put(obj("from_id", stationIndex.get(e.getString("from")) + 1, "line", e.getString("line"),
                        "carriage", e.getString("carriage"), "carriage_count", e.getInt("count"),
                        "metro_numbered_exits", e.getString("exits"), "general_exit", e.getBoolean("general"),
                        "interconnections", interconnections));
            }
            JSONArray names = new JSONArray();
            JSONArray nameData = station.getJSONArray("exit_names");
            for (int k = 0; k < nameData.length(); k++) {
                names.put(obj("metro_numbered_exit", nameData.getJSONObject(k).getString("exit"),
                        "name", nameData.getJSONObject(k).getString("name")));
            }
            out.put(obj("station_id", s + 1, "name", stationName(s), "metro_exits", metroExits, "metro_exit_names", names));
        }
        return obj("data_status", "OK", "version", current, "stations", out);
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        Map<String, String> fields = new HashMap<>(q);
        fields.remove("cid");
        fields.remove("rid");
        String key = q.containsKey("uid") ? q.get("uid") : String.valueOf(q.get("token"));
        registrations.put(key, fields);
        return obj("registered", true, "uid", key);
    }

    // ---- helpers ----

    private ZonedDateTime now() {
        return ZonedDateTime.now(clock.withZone(zone));
    }

    /** Trains after midnight belong to the day before: the service day starts at 03:00. */
    private LocalDate serviceDay(ZonedDateTime time) {
        return time.minusHours(SERVICE_DAY_START_HOURS).toLocalDate();
    }

    private int serviceSeconds(ZonedDateTime time, LocalDate day) {
        return (time.toLocalDate().equals(day) ? 0 : 86400) + time.toLocalTime().toSecondOfDay();
    }

    private static boolean isWeekend(LocalDate day) {
        return day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    private String stamp(LocalDate day, int minute) {
        return day.atStartOfDay().plusMinutes(minute).atZone(zone).format(STAMP);
    }

    private int minuteOf(String stamp, LocalDate day) {
        return serviceSeconds(ZonedDateTime.parse(stamp, STAMP), day) / 60;
    }

    private int minutesBetween(JSONObject leg) throws JSONException {
        return Integer.parseInt(leg.getString("duration")) / 60000;
    }

    private static String hms(int serviceSeconds) {
        return LocalTime.ofSecondOfDay(serviceSeconds % 86400).format(HMS);
    }

    private static int minutes(String hoursMinutes) {
        return LocalTime.parse(hoursMinutes, HM).toSecondOfDay() / 60;
    }

    private int[] linesAt(int s) {
        return java.util.stream.IntStream.range(0, lines.length()).filter(l -> indexOf(lineStations[l], s) >= 0).toArray();
    }

    private int[] sequence(int l, int dir) {
        int[] seq = lineStations[l].clone();
        for (int i = 0; dir == 1 && i < seq.length / 2; i++) {
            int x = seq[i];
            seq[i] = seq[seq.length - 1 - i];
            seq[seq.length - 1 - i] = x;
        }
        return seq;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private String stationName(int s) {
        return stations.optJSONObject(s).optString("name");
    }

    private String stationCode(int s) {
        return stations.optJSONObject(s).optString("code");
    }

    private double[] stationLatLng(int s) {
        return new double[] {stations.optJSONObject(s).optDouble("lat"), stations.optJSONObject(s).optDouble("lng")};
    }

    private int nearestStation(double[] latLng) {
        int best = 0;
        for (int s = 1; s < stations.length(); s++) {
            double[] x = stationLatLng(s);
            double[] b = stationLatLng(best);
            if (linesAt(s).length > 0 && metres(latLng[0], latLng[1], x[0], x[1]) < metres(latLng[0], latLng[1], b[0], b[1])) {
                best = s;
            }
        }
        return best;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    /** An object with its sort key: see inOrder. */
    private static Object[] keyed(long key, Object... keysAndValues) throws JSONException {
        return new Object[] {key, obj(keysAndValues)};
    }

    private static JSONArray inOrder(List<Object[]> keyed) {
        keyed.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        JSONArray array = new JSONArray();
        for (Object[] item : keyed) {
            array.put(item[1]);
        }
        return array;
    }

    private static String wrap(JSONObject serverResponse) throws JSONException {
        return obj("msptl_response", obj("server_response", serverResponse)).toString();
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }
}
