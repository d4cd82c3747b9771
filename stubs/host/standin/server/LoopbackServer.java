/*
 * Stand-in for the two statistics servers the app posts to, which are out of reach here: the monitoring
 * server (/api/v1/Device, /api/v1/Statistics/Connect, /api/v1/Log/{deviceId}/Connect) and the NVS
 * (api/1/appdata/connect/{deviceId}, api/1/logs/connect/{deviceId}, basic auth). One HTTP server on loopback
 * (port from the property standin.server.port, default 18090, else a free one) stores what it receives and
 * answers with the tasks, monitoring flag and sending period of its own state.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoopbackServer {
    private static final Pattern MONITORING_LOG = Pattern.compile("/api/v1/Log/([^/]+)/Connect");
    private static final Pattern NVS_SYNC = Pattern.compile("/api/1/appdata/connect/([^/]+)");
    private static final Pattern NVS_LOGS = Pattern.compile("/api/1/logs/connect/([^/]+)");
    private static LoopbackServer instance;

    private final HttpServer server;
    /** Monitoring: registrations by device id, statistics in arrival order, devices asked for logs. */
    public final Map<String, JSONObject> registrations = new LinkedHashMap<>();
    public final List<JSONObject> statistics = new ArrayList<>();
    private final Set<String> monitoringLogRequests = new HashSet<>();
    /** NVS: sync requests by device id, devices asked for logs, what it answers with. */
    public final Map<String, List<JSONObject>> syncs = new LinkedHashMap<>();
    private final Set<String> nvsLogRequests = new HashSet<>();
    private boolean monitored = true;
    private int sendingPeriodMinutes = 60;
    private String authId;
    private String authSecret;
    /** Uploaded log archives (the multipart bodies) by device id, from both servers. */
    public final Map<String, List<byte[]>> logs = new LinkedHashMap<>();

    private LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM (on a free port when its own is taken) and clears its state. */
    public static synchronized LoopbackServer install() {
        if (instance == null) {
            try {
                instance = new LoopbackServer(ownPort());
            } catch (IOException taken) {
                System.err.println("standin server: " + taken + ", using a free port");
                try {
                    instance = new LoopbackServer(0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        instance.clear();
        return instance;
    }

    public static synchronized LoopbackServer current() {
        return instance;
    }

    /** The base URL the app's clients are pointed at. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** A URL that names this server at its own port, pointed at the port it actually bound (other URLs stay). */
    public String bound(String url) {
        String own = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + ownPort() + "/";
        return url.startsWith(own) ? url() + url.substring(own.length()) : url;
    }

    private static int ownPort() {
        return Integer.getInteger("standin.server.port", 18090);
    }

    private synchronized void clear() {
        registrations.clear();
        statistics.clear();
        monitoringLogRequests.clear();
        syncs.clear();
        nvsLogRequests.clear();
        logs.clear();
        monitored = true;
        sendingPeriodMinutes = 60;
        authId = null;
        authSecret = null;
    }

    /** The monitoring server asks this device for its logs in its next statistics answer. */
    public synchronized void requestMonitoringLogs(String deviceId) {
        monitoringLogRequests.add(deviceId);
    }

    /** The NVS asks this device for its logs in its next sync answer. */
    public synchronized void requestNvsLogs(String deviceId) {
        nvsLogRequests.add(deviceId);
    }

    public synchronized void setNvsAnswer(boolean monitored, int sendingPeriodMinutes) {
        this.monitored = monitored;
        this.sendingPeriodMinutes = sendingPeriodMinutes;
    }

    /** NVS credentials; while unset, any basic credentials pass. */
    public synchronized void setNvsCredentials(String id, String secret) {
        authId = id;
        authSecret = secret;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, null);
            } else if (path.equals("/api/v1/Device")) {
                JSONObject data = new JSONObject(text(body));
                synchronized (this) {
                    registrations.put(data.optString("deviceId"), data);
                }
                reply(exchange, 200, null);
            } else if (path.equals("/api/v1/Statistics/Connect")) {
                JSONObject data = new JSONObject(text(body));
                String deviceId = data.optJSONObject("connect") != null ? data.getJSONObject("connect").optString("deviceId") : "";
                JSONArray tasks = new JSONArray();
                synchronized (this) {
                    statistics.add(data);
                    if (monitoringLogRequests.remove(deviceId)) {
                        tasks.put("logsRequest");
                    }
                }
                reply(exchange, 200, new JSONObject().put("tasks", tasks));
            } else if (match(MONITORING_LOG, path) != null) {
                storeLogs(match(MONITORING_LOG, path), body);
                reply(exchange, 200, null);
            } else if (match(NVS_SYNC, path) != null || match(NVS_LOGS, path) != null) {
                if (!authorized(exchange)) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"nvs\"");
                    reply(exchange, 401, null);
                } else if (match(NVS_LOGS, path) != null) {
                    storeLogs(match(NVS_LOGS, path), body);
                    reply(exchange, 200, null);
                } else {
                    reply(exchange, 200, sync(match(NVS_SYNC, path), new JSONObject(text(body))));
                }
            } else {
                reply(exchange, 404, null);
            }
        } catch (JSONException e) {
            reply(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject sync(String deviceId, JSONObject request) throws JSONException {
        syncs.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(request);
        JSONArray tasks = new JSONArray();
        if (nvsLogRequests.remove(deviceId)) {
            tasks.put(new JSONObject().put("task", "logsRequest"));
        }
        return new JSONObject().put("monitored", monitored).put("sendingPeriod", sendingPeriodMinutes).put("tasks", tasks);
    }

    private synchronized boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && (authId == null || authId.equals(pair[0]) && authSecret.equals(pair[1]));
    }

    private synchronized void storeLogs(String deviceId, byte[] body) {
        logs.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(body);
    }

    private static String match(Pattern pattern, String path) {
        Matcher m = pattern.matcher(path);
        return m.matches() ? m.group(1) : null;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
