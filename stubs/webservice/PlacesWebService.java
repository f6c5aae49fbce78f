/*
 * Replacement for the Google Places and Directions web services, which can't be had here: a small
 * HTTP server on 127.0.0.1 answering the requests the app builds (nearby search, text search,
 * details, photo, directions) in the services' JSON shape, from the places in places.json beside
 * it. It filters by distance, type and text, and computes routes, for real. Runs and tests start
 * it and point Settings.WEB_SERVICE_BASE_URL at getBaseUrl().
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class PlacesWebService {

    private static final double EARTH_RADIUS_METRES = 6371000;
    /** Average driving speed on the replacement's routes */
    private static final double METRES_PER_SECOND = 40 / 3.6;

    private final HttpServer server;
    private final JsonArray places;

    private PlacesWebService() throws IOException {
        places = new Gson().fromJson(new InputStreamReader(
                PlacesWebService.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8), JsonArray.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static PlacesWebService start() throws IOException {
        return new PlacesWebService();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/maps/api/".length());
        // No key or other credential is checked here, while the real services answer
        // REQUEST_DENIED without a valid key.
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JsonObject response;
        if (path.equals("place/nearbysearch/json") || path.equals("place/textsearch/json")) {
            response = search(query, path.startsWith("place/text"));
        } else if (path.equals("place/details/json")) {
            response = details(query.get("placeid"));
        } else if (path.equals("directions/json")) {
            response = directions(query);
        } else if (path.equals("place/photo")) {
            JsonObject photo = findPhoto(query.get("photoreference"));
            if (photo == null) {
                send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int width = photo.get("width").getAsInt(), height = photo.get("height").getAsInt();
            // Only maxheight counts when both limits are given, whereas the Place Photo service
            // fits the image within both. With maxwidth=400 alone, an 800 by 600 photo gives h =
            // 600 * 400 / 800 = 300 and a width of 300 * 800 / 600 = 400.
            int h = query.containsKey("maxheight") ? Math.min(height, Integer.parseInt(query.get("maxheight")))
                    : height * Math.min(width, Integer.parseInt(query.get("maxwidth"))) / width;
            send(exchange, 200, "image/png", image(Math.max(1, h * width / height), h,
                    photo.get("photo_reference").getAsString().hashCode()));
            return;
        } else if (path.startsWith("icons/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", image(24, 24, path.hashCode()));
            return;
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Places within radius metres of location; of one of the types (nearby search) or holding
     * every word of the query in their name, vicinity or types (text search). In the data's order.
     */
    private JsonObject search(Map<String, String> query, boolean textSearch) {
        double[] location = latLng(query.get("location"));
        String text = textSearch ? query.get("query") : query.get("types");
        if ((location == null && !textSearch) || (textSearch && (text == null || text.trim().isEmpty()))) {
            return status("INVALID_REQUEST");
        }
        // A missing radius means 50 km here, while the real Nearby Search rejects a request with
        // neither radius nor rankby=distance as INVALID_REQUEST.
        double radius = query.containsKey("radius") ? Math.min(50000, Double.parseDouble(query.get("radius"))) : 50000;
        JsonArray results = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (location != null && distance(location, latLng(place)) > radius) {
                continue;
            }
            String types = place.get("types").toString();
            boolean matches = !textSearch && text == null;
            if (textSearch) {
                String haystack = (place.get("name").getAsString() + " " + place.get("vicinity").getAsString() + " "
                        + types.replace('_', ' ')).toLowerCase(Locale.ROOT);
                matches = true;
                for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                    matches &= haystack.contains(word);
                }
            } else if (text != null) {
                for (String type : text.split("\\|")) {
                    matches |= types.contains("\"" + type + "\"");
                }
            }
            if (matches) {
                JsonObject result = withIcon(place);
                // Text search results lose formatted_address here too, although the real Text
                // Search returns it.
                result.remove("formatted_address");
                result.remove("formatted_phone_number");
                result.remove("website");
                results.add(result);
            }
        }
        // All matches come in one response with no next_page_token, while the Places service pages
        // its results twenty at a time.
        JsonObject response = status(results.size() > 0 ? "OK" : "ZERO_RESULTS");
        response.add("results", results);
        response.add("html_attributions", new JsonArray());
        return response;
    }

    private JsonObject details(String placeId) {
        for (JsonElement element : places) {
            if (element.getAsJsonObject().get("place_id").getAsString().equals(placeId)) {
                JsonObject response = status("OK");
                response.add("result", withIcon(element.getAsJsonObject()));
                response.add("html_attributions", new JsonArray());
                return response;
            }
        }
        return status(placeId == null ? "INVALID_REQUEST" : "NOT_FOUND");
    }

    /**
     * Driving routes from origin to destination along the two ways round the box between them:
     * north-south first, then east-west first (only the first unless alternatives=true).
     */
    private JsonObject directions(Map<String, String> query) {
        // Only "lat,lng" text is understood here. The real Directions service also geocodes
        // addresses and place names, which give INVALID_REQUEST here.
        double[] origin = latLng(query.get("origin"));
        double[] destination = latLng(query.get("destination"));
        if (origin == null || destination == null) {
            return status("INVALID_REQUEST");
        }
        JsonArray routes = new JsonArray();
        double[][] corners = {{destination[0], origin[1]}, {origin[0], destination[1]}};
        String[] summaries = {"North-south, then east-west", "East-west, then north-south"};
        int count = "true".equals(query.get("alternatives")) ? 2 : 1;
        for (int i = 0; i < count; i++) {
            double[][] points = {origin, corners[i], destination};
            double metres = distance(origin, corners[i]) + distance(corners[i], destination);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(points));
            // Legs carry only distance and duration, and routes have no bounds, whereas the
            // Directions service also gives steps, addresses and start and end locations.
            JsonObject leg = new JsonObject();
            leg.add("distance", textValue(metres < 1000 ? Math.round(metres) + " m"
                    : String.format(Locale.ROOT, "%.1f km", metres / 1000), Math.round(metres)));
            long minutes = Math.max(1, Math.round(metres / METRES_PER_SECOND / 60));
            leg.add("duration", textValue((minutes >= 60 ? minutes / 60 + (minutes >= 120 ? " hours " : " hour ") : "")
                    + minutes % 60 + (minutes % 60 == 1 ? " min" : " mins"), Math.round(metres / METRES_PER_SECOND)));
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.addProperty("summary", summaries[i]);
            route.add("overview_polyline", polyline);
            route.add("legs", legs);
            routes.add(route);
        }
        JsonObject response = status("OK");
        response.add("routes", routes);
        return response;
    }

    private JsonObject findPhoto(String reference) {
        for (JsonElement place : places) {
            for (JsonElement photo : place.getAsJsonObject().getAsJsonArray("photos")) {
                if (photo.getAsJsonObject().get("photo_reference").getAsString().equals(reference)) {
                    return photo.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject withIcon(JsonObject place) {
        JsonObject copy = place.deepCopy();
        copy.addProperty("icon", getBaseUrl() + "icons/" + place.get("icon").getAsString() + ".png");
        return copy;
    }

    private static JsonObject status(String status) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        return response;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] latLng(JsonObject place) {
        JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
        return new double[]{location.get("lat").getAsDouble(), location.get("lng").getAsDouble()};
    }

    /** Great-circle distance in metres */
    static double distance(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
    }

    /** The services' encoded polyline format */
    static String encodePolyline(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long previousLat = 0, previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - previousLat, lng - previousLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            previousLat = lat;
            previousLng = lng;
        }
        return encoded.toString();
    }

    /** A plain PNG of one colour */
    private static byte[] image(int width, int height, int seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
