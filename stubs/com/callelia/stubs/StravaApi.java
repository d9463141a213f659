/*
 * Stand-in for Strava's API (www.strava.com), which cannot be reached here: a JDK HTTP server on
 * loopback that answers the calls of data.remote.HttpApi. The athlete and the rides come from a
 * folder: athlete.json (username, firstname, lastname) and one JSON file per activity in the
 * fields of data.model.ActivityModel, its recorded data under "streams" in StreamModel's shape
 * ([{"type": "time", "data": [0, 1, ...]}, ...]). Sign-in is not rebuilt: any authorization code
 * is exchanged for new tokens. Only the access tokens it issued are accepted; others get 401.
 */
package com.callelia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StravaApi {

    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private File folder;

    /** Arguments: port, folder. */
    public static void main(String[] args) throws IOException {
        new StravaApi().start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public void start(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/token", this::token);
        server.createContext("/oauth/deauthorize", this::deauthorize);
        server.createContext("/api/v3/", this::api);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A code gets new access and refresh tokens with the athlete; a refresh_token grant a new access token. */
    private void token(HttpExchange exchange) throws IOException {
        // Any client_id and client_secret in the form are ignored, unlike Strava, which rejects a
        // wrong pair.
        Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        if ("refresh_token".equals(form.get("grant_type"))) {
            if (!refreshTokens.contains(form.get("refresh_token"))) {
                send(exchange, 400, error("refresh_token invalid"));
                return;
            }
            reply.addProperty("refresh_token", form.get("refresh_token"));
        } else if (form.get("code") != null && !form.get("code").isEmpty()) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.add(refreshToken);
            reply.addProperty("refresh_token", refreshToken);
            reply.add("athlete", read(new File(folder, "athlete.json")));
        } else {
            send(exchange, 400, error("code invalid"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        // Strava's reply also carries expires_at and expires_in, and its access tokens expire
        // after hours. Here both fields are left out and tokens stay valid until deauthorized or
        // the server stops.
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("access_token", accessToken);
        send(exchange, 200, reply);
    }

    private void deauthorize(HttpExchange exchange) throws IOException {
        String accessToken = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("access_token");
        // Only this one access token is dropped, and refresh tokens it issued still work. Strava's
        // deauthorization revokes all the app's tokens for the athlete.
        if (!accessTokens.remove(accessToken)) {
            send(exchange, 401, error("Authorization Error"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        send(exchange, 200, reply);
    }

    /** athlete, athlete/activities and activities/{id}/streams/{types}, with the rate-limit headers. */
    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        // The count only grows, is reported for both windows, and never triggers the 429 that
        // Strava returns once a limit is passed.
        int usage = requests.incrementAndGet();
        exchange.getResponseHeaders().add("X-RateLimit-Limit", "600,30000");
        exchange.getResponseHeaders().add("X-RateLimit-Usage", usage + "," + usage);
        List<String> bearers = exchange.getRequestHeaders().getOrDefault("Authorization", new ArrayList<>());
        if (!accessTokens.contains(query.get("access_token"))
                && bearers.stream().noneMatch(header -> accessTokens.contains(header.replaceFirst("^Bearer ", "")))) {
            send(exchange, 401, error("Authorization Error"));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring("/api/v3/".length()).split("/");
        if (path.length == 1 && path[0].equals("athlete")) {
            send(exchange, 200, read(new File(folder, "athlete.json")));
        } else if (path.length == 2 && path[0].equals("athlete") && path[1].equals("activities")) {
            List<JsonObject> activities = activities();
            activities.sort(Comparator.comparing((JsonObject activity) -> activity.get("start_date").getAsString()).reversed());
            JsonArray page = new JsonArray();
            // Only per_page is read; page, before and after are ignored, so every request gets the
            // newest activities from the start. Unlike Strava, per_page is not capped.
            int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 30;
            for (JsonObject activity : activities.subList(0, Math.min(perPage, activities.size()))) {
                activity.remove("streams");
                page.add(activity);
            }
            send(exchange, 200, page);
        } else if (path.length == 4 && path[0].equals("activities") && path[2].equals("streams")) {
            List<String> types = Arrays.asList(path[3].split(","));
            for (JsonObject activity : activities()) {
                if (activity.get("id").getAsString().equals(path[1])) {
                    JsonArray streams = new JsonArray();
                    for (JsonElement stream : activity.getAsJsonArray("streams")) {
                        if (types.contains(stream.getAsJsonObject().get("type").getAsString())) {
                            streams.add(stream);
                        }
                    }
                    send(exchange, 200, streams);
                    return;
                }
            }
            send(exchange, 404, error("Record Not Found"));
        } else {
            send(exchange, 404, error("Record Not Found"));
        }
    }

    private List<JsonObject> activities() throws IOException {
        List<JsonObject> activities = new ArrayList<>();
        for (File file : folder.listFiles((directory, name) -> name.endsWith(".json") && !name.equals("athlete.json"))) {
            activities.add(read(file).getAsJsonObject());
        }
        return activities;
    }

    private static JsonElement read(File file) throws IOException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
