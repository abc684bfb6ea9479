// Stand-in for the Google Places web service (nearby search and place details), which can't be had here:
// a small HTTP server that answers the two requests as the app sends them, from the places in places.json.
// Point the app at it with the system property fennenex.places_url (e.g. -Dfennenex.places_url=http://127.0.0.1:8089).
// Run alone: java -cp <classes>:<android-all jar for org.json> places.PlacesServer [port] [data file]
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacesServer {

    private final HttpServer server;
    private final JSONArray places;

    /** Serves the places of the data file on 127.0.0.1; port 0 takes a free one. */
    public PlacesServer(String dataFile, int port) throws IOException, JSONException {
        places = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Only these two paths are served, and the key, radius and other parameters of the real
        // service are never read; the JDK server answers any other path with 404.
        server.createContext("/maps/api/place/nearbysearch/json", exchange -> answer(exchange, nearby(query(exchange))));
        server.createContext("/maps/api/place/details/json", exchange -> answer(exchange, details(query(exchange))));
        server.start();
    }

    /** The base URL to set as fennenex.places_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PlacesServer server = new PlacesServer(args.length > 1 ? args[1] : "stubs/places/places.json",
                args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Places stand-in at " + server.getUrl());
    }

    // Places whose name or keywords contain the keyword, nearest to location first.
    private JSONObject nearby(Map<String, String> query) {
        JSONObject response = new JSONObject();
        try {
            // A request without keyword or location fails with INVALID_REQUEST, while keyword is
            // optional in the real nearby search.
            String keyword = query.get("keyword");
            String[] location = query.get("location").split(",");
            double lat = Double.parseDouble(location[0]);
            double lng = Double.parseDouble(location[1]);
            String term = keyword.toLowerCase(Locale.ROOT).trim();
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                boolean match = place.getString("name").toLowerCase(Locale.ROOT).contains(term);
                JSONArray keywords = place.getJSONArray("keywords");
                for (int k = 0; k < keywords.length(); k++) {
                    match |= keywords.getString(k).toLowerCase(Locale.ROOT).contains(term);
                }
                if (match) {
                    found.add(place);
                }
            }
            // Every match is returned, ranked by distance however far away; the real nearby search
            // bounds results by radius or ranks them on request, and pages them 20 at a time with
            // a next_page_token.
            found.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
            JSONArray results = new JSONArray();
            for (JSONObject place : found) {
                results.put(new JSONObject()
                        .put("name", place.getString("name"))
                        .put("reference", place.getString("reference"))
                        .put("vicinity", place.getString("address"))
                        .put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
            }
            response.put("results", results);
            response.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        } catch (RuntimeException | JSONException e) {
            put(response, "status", "INVALID_REQUEST");
        }
        return response;
    }

    // The place with the reference; open_now from the current local time.
    private JSONObject details(Map<String, String> query) {
        JSONObject response = new JSONObject();
        try {
            String reference = query.get("reference");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (place.getString("reference").equals(reference)) {
                    JSONObject result = new JSONObject()
                            .put("name", place.getString("name"))
                            .put("formatted_address", place.getString("address"))
                            .put("geometry", new JSONObject().put("location",
                                    new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
                    if (place.has("phone")) {
                        result.put("formatted_phone_number", place.getString("phone"));
                    }
                    if (place.has("website")) {
                        result.put("website", place.getString("website"));
                    }
                    if (place.has("hours")) {
                        // open_now comes from this machine's clock and time zone, not from the
                        // place's own local time as in the real service.
                        result.put("opening_hours", openingHours(place.getJSONObject("hours"), LocalDateTime.now()));
                    }
                    response.put("result", result);
                    response.put("status", "OK");
                    return response;
                }
            }
            response.put("status", reference == null ? "INVALID_REQUEST" : "NOT_FOUND");
        } catch (JSONException e) {
            put(response, "status", "INVALID_REQUEST");
        }
        return response;
    }

    // hours: day name -> "08:00-12:00, 14:00-18:00"; a day not named is closed.
    static JSONObject openingHours(JSONObject hours, LocalDateTime now) throws JSONException {
        JSONArray weekdayText = new JSONArray();
        boolean openNow = false;
        for (DayOfWeek day : DayOfWeek.values()) {
            String name = day.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            String ranges = hours.optString(name, "");
            weekdayText.put(name + ": " + (ranges.isEmpty() ? "Closed" : ranges.replace("-", "–")));
            if (day == now.getDayOfWeek() && !ranges.isEmpty()) {
                for (String range : ranges.split(",")) {
                    String[] fromTo = range.trim().split("-");
                    LocalTime time = now.toLocalTime();
                    openNow |= !time.isBefore(LocalTime.parse(fromTo[0])) && time.isBefore(LocalTime.parse(fromTo[1]));
                }
            }
        }
        return new JSONObject().put("open_now", openNow).put("weekday_text", weekdayText);
    }

    // Great-circle distance in km.
    private static double distance(double lat, double lng, JSONObject place) {
        try {
            double dLat = Math.toRadians(place.getDouble("lat") - lat);
            double dLng = Math.toRadians(place.getDouble("lng") - lng);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(place.getDouble("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, JSONObject response) throws IOException {
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void put(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
