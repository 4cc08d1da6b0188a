/*
 * Stand-in for the fleet server, which cannot be had here: a small working replacement on the
 * JDK's HTTP server that answers the app's calls from a JSON data file (see stubs/data/sample.json).
 * Start: FleetServer <data.json> [port]. Tests start it in-process with start(file, 0).
 */
package com.galvitia.fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FleetServer {

    static class Data {
        List<Company> companies = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
        List<Notice> notifications = new ArrayList<>();
    }

    static class Company { int id; String name, type, logo; }

    static class User { String username, password, roleTitle; int company; }

    static class Driver { String name, mobile; }

    static class Position { double latitude, longitude; int speed; String time, place, event; }

    static class Vehicle {
        int id, company;
        String registrationNo, site, status, borderColor;
        Driver driver;
        List<Position> positions = new ArrayList<>();
    }

    /** kind is "notification" or "stoppage". */
    static class Notice { int vehicleId; String kind, message, time; }

    static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    static final String REQUEST_TIME = "yyyy-MM-dd HH:mm:ss";

    private final Data data;
    private final File folder;
    private final Gson gson = new Gson();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private HttpServer server;

    public FleetServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        folder = dataFile.getAbsoluteFile().getParentFile();
        for (Vehicle vehicle : data.vehicles) {
            vehicle.positions.sort(Comparator.comparing(p -> p.time));
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FleetServer <data.json> [port]");
            System.exit(2);
        }
        FleetServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Fleet server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public static FleetServer start(File dataFile, int port) throws IOException {
        FleetServer fleet = new FleetServer(dataFile);
        fleet.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fleet.server.createContext("/", fleet::handle);
        fleet.server.start();
        return fleet;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The devices registered for push, by device id: uri, period and status as last posted. */
    public Map<String, Map<String, String>> devices() {
        return devices;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/papi/companies")) {
                List<Object> list = new ArrayList<>();
                for (Company company : data.companies) list.add(company(company));
                send(exchange, 200, list);
                return;
            }
            if (path.startsWith("/img/schools/")) {
                sendLogo(exchange, path.substring("/img/schools/".length()));
                return;
            }
            if (path.equals("/auth/signin")) {
                signIn(exchange, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
                return;
            }
            User user = sessions.get(token(exchange));
            if (user == null) {
                send(exchange, 401, message("Please sign in again"));
                return;
            }
            answer(exchange, user, path, query, body);
        } catch (RuntimeException e) {
            send(exchange, 400, message("Bad request: " + e.getMessage()));
        }
    }

    private void answer(HttpExchange exchange, User user, String path, Map<String, String> query, byte[] body) throws IOException {
        long now = System.currentTimeMillis();
        if (path.equals("/mapi/getAllVehiclesByCompanyId")) {
            List<Object> list = new ArrayList<>();
            for (Vehicle vehicle : data.vehicles) {
                if (vehicle.company == user.company) list.add(vehicleSummary(vehicle, now));
            }
            send(exchange, 200, list);
        } else if (path.startsWith("/api/deviceLatestPosition/")) {
            Vehicle vehicle = vehicle(user, path.substring("/api/deviceLatestPosition/".length()));
            Position latest = vehicle == null ? null : latest(vehicle, now);
            if (latest == null) {
                send(exchange, 404, message("No position for this vehicle"));
                return;
            }
            Map<String, Object> position = new LinkedHashMap<>();
            position.put("latitude", latest.latitude);
            position.put("longitude", latest.longitude);
            position.put("speed", latest.speed);
            position.put("updatedAt", latest.time);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("name", vehicle.registrationNo);
            answer.put("position", position);
            send(exchange, 200, answer);
        } else if (path.equals("/api/devices/drawRouteHistoryOnMap")) {
            JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            Vehicle vehicle = vehicle(user, request.get("vehicleId").getAsString());
            List<Object> result = new ArrayList<>();
            for (Position p : inRange(vehicle, request.get("startDate").getAsString(), request.get("endDate").getAsString())) {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("latitude", p.latitude);
                point.put("longitude", p.longitude);
                point.put("speed", p.speed);
                point.put("updatedAt", p.time);
                point.put("event_message", p.event);
                result.add(point);
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", result);
            send(exchange, 200, answer);
        } else if (path.equals("/mapi/getEventLogByVehicleId/")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            List<Object> events = new ArrayList<>();
            for (Position p : inRange(vehicle(user, form.get("vehicleId")), form.get("startDate"), form.get("endDate"))) {
                if (p.event == null) continue;
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("event_message", p.event);
                event.put("time", p.time);
                events.add(event);
            }
            send(exchange, 200, events);
        } else if (path.equals("/mapi/getKMSSummaryByVehicleId")) {
            send(exchange, 200, dailyDistances(vehicle(user, query.get("vehicleId")), now));
        } else if (path.equals("/mapi/getKMSSummaryByCompanyId")) {
            companySummary(exchange, user, query.get("period"), now);
        } else if (path.equals("/mapi/getDriverListByCompanyId")) {
            if (!String.valueOf(user.company).equals(query.get("period"))) {
                send(exchange, 403, message("Not your company"));
                return;
            }
            List<Object> drivers = new ArrayList<>();
            for (Vehicle vehicle : data.vehicles) {
                if (vehicle.company == user.company && vehicle.driver != null) drivers.add(vehicle.driver);
            }
            send(exchange, 200, drivers);
        } else if (path.equals("/mapi/getDailyNotificationsByVehicleId")) {
            send(exchange, 200, todaysNotices(vehicle(user, query.get("vehicleId")), "notification", now));
        } else if (path.equals("/mapi/getDailyStoppageNotificationsByVehicleId/")) {
            send(exchange, 200, todaysNotices(vehicle(user, query.get("vehicleId")), "stoppage", now));
        } else if (path.equals("/api/settings/pushnotification/updateMobileDeviceInfo")
                || path.equals("/api/settings/pushnotification/updateMobileDeviceStatus")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            devices.computeIfAbsent(form.get("deviceId"), id -> new ConcurrentHashMap<>()).putAll(form);
            send(exchange, 200, new HashMap<>());
        } else {
            send(exchange, 404, message("Not found: " + path));
        }
    }

    private void signIn(HttpExchange exchange, JsonObject request) throws IOException {
        String username = request.get("username").getAsString();
        String password = request.get("password").getAsString();
        for (User user : data.users) {
            if (user.username.equals(username) && user.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                Map<String, Object> role = new LinkedHashMap<>();
                role.put("period", user.company);
                role.put("roleTitle", user.roleTitle);
                role.put("company", company(companyById(user.company)));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("token", token);
                answer.put("user", role);
                send(exchange, 200, answer);
                return;
            }
        }
        send(exchange, 401, message("Invalid username or password"));
    }

    private void sendLogo(HttpExchange exchange, String logo) throws IOException {
        for (Company company : data.companies) {
            File file = new File(folder, company.logo);
            if (company.logo.equals(logo) && file.isFile()) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.getResponseHeaders().set("Cache-Control", "public, max-age=86400");
                byte[] bytes = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
        }
        send(exchange, 404, message("No such logo"));
    }

    private void companySummary(HttpExchange exchange, User user, String period, long now) throws IOException {
        Calendar start = startOfDay(now);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);
        if ("yesterday".equals(period)) {
            start.add(Calendar.DATE, -1);
            end.add(Calendar.DATE, -1);
        } else if ("thisweek".equals(period)) {
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        } else if ("thismonth".equals(period)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else if (!"today".equals(period)) {
            send(exchange, 400, message("Unknown period: " + period));
            return;
        }
        List<Object> records = new ArrayList<>();
        for (Vehicle vehicle : data.vehicles) {
            if (vehicle.company != user.company) continue;
            records.add(distanceRecord(vehicle, distance(vehicle, start.getTimeInMillis(),
                    Math.min(end.getTimeInMillis(), now + 1)), start.getTimeInMillis()));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("data", records);
        send(exchange, 200, answer);
    }

    private List<Object> dailyDistances(Vehicle vehicle, long now) {
        Map<Long, Boolean> days = new LinkedHashMap<>();
        for (Position p : vehicle.positions) {
            long time = parse(p.time, SERVER_TIME);
            if (time <= now) days.put(startOfDay(time).getTimeInMillis(), true);
        }
        List<Object> records = new ArrayList<>();
        for (long day : days.keySet()) {
            records.add(distanceRecord(vehicle, distance(vehicle, day, Math.min(day + 86400000L, now + 1)), day));
        }
        return records;
    }

    private Map<String, Object> distanceRecord(Vehicle vehicle, double distance, long date) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("devicename", vehicle.registrationNo);
        record.put("distance", Math.round(distance * 100) / 100.0);
        record.put("date", format(date, SERVER_TIME));
        return record;
    }

    /** Great-circle kilometres between consecutive positions with from <= time < to. */
    static double distance(Vehicle vehicle, long from, long to) {
        double total = 0;
        Position previous = null;
        for (Position p : vehicle.positions) {
            long time = parse(p.time, SERVER_TIME);
            if (time < from || time >= to) continue;
            if (previous != null) total += haversineKm(previous, p);
            previous = p;
        }
        return total;
    }

    static double haversineKm(Position a, Position b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private List<Position> inRange(Vehicle vehicle, String startDate, String endDate) {
        long start = parse(startDate, REQUEST_TIME);
        long end = parse(endDate, REQUEST_TIME);
        List<Position> positions = new ArrayList<>();
        for (Position p : vehicle.positions) {
            long time = parse(p.time, SERVER_TIME);
            if (time >= start && time <= end) positions.add(p);
        }
        return positions;
    }

    private List<Object> todaysNotices(Vehicle vehicle, String kind, long now) {
        long today = startOfDay(now).getTimeInMillis();
        List<Object> notices = new ArrayList<>();
        for (Notice notice : data.notifications) {
            long time = parse(notice.time, SERVER_TIME);
            if (notice.vehicleId == vehicle.id && kind.equals(notice.kind) && time >= today && time <= now) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("notification_message", notice.message);
                item.put("notification_time", notice.time);
                notices.add(item);
            }
        }
        return notices;
    }

    private Map<String, Object> vehicleSummary(Vehicle vehicle, long now) {
        Position latest = latest(vehicle, now);
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("vehicle_id", vehicle.id);
        summary.put("vehicle_registration_no", vehicle.registrationNo);
        summary.put("site", vehicle.site);
        summary.put("status", vehicle.status);
        summary.put("driver_name", vehicle.driver == null ? null : vehicle.driver.name);
        summary.put("driver_mobile", vehicle.driver == null ? null : vehicle.driver.mobile);
        summary.put("border_color", vehicle.borderColor);
        if (latest != null) {
            summary.put("speed", latest.speed);
            summary.put("current_location", latest.place);
            summary.put("last_updated", format(parse(latest.time, SERVER_TIME), "dd-MM-yyyy hh:mm aa"));
            summary.put("latitude", latest.latitude);
            summary.put("longitude", latest.longitude);
        }
        return summary;
    }

    /** The newest position that is not later than now. */
    private static Position latest(Vehicle vehicle, long now) {
        Position latest = null;
        for (Position p : vehicle.positions) {
            if (parse(p.time, SERVER_TIME) <= now) latest = p;
        }
        return latest;
    }

    private Vehicle vehicle(User user, String id) {
        for (Vehicle vehicle : data.vehicles) {
            if (String.valueOf(vehicle.id).equals(id) && vehicle.company == user.company) return vehicle;
        }
        throw new IllegalArgumentException("no vehicle " + id + " in your company");
    }

    private Company companyById(int id) {
        for (Company company : data.companies) {
            if (company.id == id) return company;
        }
        throw new IllegalArgumentException("no company " + id);
    }

    private static Map<String, Object> company(Company company) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", company.name);
        map.put("type", company.type);
        map.put("logo", company.logo);
        return map;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> map = new HashMap<>();
        map.put("message", text);
        return map;
    }

    private static String token(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null && authorization != null && authorization.startsWith("Bearer ")) {
            token = authorization.substring("Bearer ".length());
        }
        return token == null ? "" : token;
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
