/*
 * Stand-in for the trip server (it cannot be had here): a small working replacement, on HTTPS
 * port 443 of 127.0.0.1 with the self-signed certificate of stubs/data/tripserver.p12 (which the
 * test JVM trusts), that serves what the app asks for from an editable data file,
 * stubs/data/tripserver.json. It checks credentials, issues and ends sessions, refuses requests
 * without a live session and answers only with the session's device's data.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripServer {
    public static final File DATA = new File("stubs/data");
    private final JSONObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final char[] STORE_PASSWORD = "tripserver".toCharArray();
    private final HttpsServer server;

    /** The shipped data file, which the caller may change before starting a server on it. */
    public static JSONObject shipped() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, "tripserver.json").toPath()), StandardCharsets.UTF_8));
    }

    public TripServer(JSONObject data) throws IOException, GeneralSecurityException {
        this.data = data;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "tripserver.p12"))) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
        String deviceId = session == null ? null : sessions.get(session);
        if (path.equals("/session") && method.equals("POST")) {
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("username").equals(form.get("username")) && user.getString("password").equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, user.getString("device"));
                    JSONObject device = data.getJSONObject("devices").getJSONObject(user.getString("device"));
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/; HttpOnly");
                    json(exchange, 200, new JSONObject().put("code", "200").put("message", "Welcome")
                            .put("deviceName", device.getString("name")).put("expire", device.getString("expire")));
                    return;
                }
            }
            json(exchange, 200, new JSONObject().put("code", "401").put("message", "Wrong user name or password"));
            return;
        }
        if (deviceId == null) {
            json(exchange, path.equals("/session") ? 200 : 401, new JSONObject().put("code", "401").put("message", "No live session, please log in again"));
            return;
        }
        JSONObject device = data.getJSONObject("devices").getJSONObject(deviceId);
        if (path.equals("/session") && method.equals("DELETE")) {
            sessions.remove(session);
            json(exchange, 200, new JSONObject().put("code", "200").put("message", "Logged out"));
        } else if (path.equals("/live")) {
            JSONObject trip = newestFirst(device.getJSONArray("trips"), "time").get(0);
            JSONObject report = new JSONObject().put("distance", trip.get("distance")).put("fuelUsage", trip.get("fuelUsage"))
                    .put("start", new JSONObject().put("time", trip.get("startTime")))
                    .put("stop", new JSONObject().put("time", trip.get("stopTime")));
            json(exchange, 200, new JSONObject().put("position", device.get("position")).put("report", report));
        } else if (path.equals("/trips")) {
            json(exchange, 200, new JSONArray(newestFirst(device.getJSONArray("trips"), "time")));
        } else if (path.equals("/OBDStatus")) {
            json(exchange, 200, device.getJSONArray("obd"));
        } else if (path.equals("/track")) {
            Map<String, String> span = query(exchange.getRequestURI().getRawQuery());
            List<JSONObject> points = new ArrayList<>();
            for (JSONObject point : newestFirst(device.getJSONArray("track"), "gpstime")) {
                String time = point.getString("gpstime");
                if (time.compareTo(span.get("start")) >= 0 && time.compareTo(span.get("end")) <= 0) {
                    points.add(point);
                }
            }
            json(exchange, 200, new JSONArray(points));
        } else if (path.equals("/" + device.getJSONArray("obd").getJSONObject(0).getString("url"))) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, path.substring(1)).toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** ISO times sort as text, so the newest comes first in reverse text order. */
    private static List<JSONObject> newestFirst(JSONArray array, String timeKey) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        list.sort((a, b) -> b.optString(timeKey).compareTo(a.optString(timeKey)));
        return list;
    }

    private static String session(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("session=")) {
                    return part.trim().substring("session=".length());
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
