package stubs.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the smart-home cloud that the SDK (com.quavarel.mobile.sdk) calls through the
 * AppEnv URLs. It listens on loopback only and answers each endpoint from what was sent and stored.
 * Requests carry "eventID" and the session (MOBILE, HOME_ID, SID) in the query, a JSON body on
 * POST; every reply is {"ret":code,"msg":text,...}.
 * Endpoints, each in its own class: oms/da_probe_svc.php (LogUploads), health/* (HealthRecords);
 * accounts (Accounts), devices and their commands (DeviceEndpoints), scenes (SceneEndpoints),
 * security, locks and cameras (SecurityEndpoints), messages (MessageEndpoints), all over the
 * users and homes SmartHome keeps.
 */
public class CloudServer {

    /** One endpoint of the cloud. */
    public interface Endpoint {
        /** Fills reply (already holding ret 0) from the request. */
        void handle(Request request, JsonObject reply);
    }

    /** A parsed request: path, query parameters and JSON body (empty without one). */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;

        Request(String path, Map<String, String> query, JsonObject body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String eventId() {
            return query.getOrDefault("eventID", "");
        }

        public String param(String name) {
            return query.getOrDefault(name, "");
        }
    }

    public final LogUploads logs = new LogUploads();
    public final HealthRecords health = new HealthRecords();
    /** Users, homes, devices, scenes, security, messages (the SDK core's endpoints below). */
    public final SmartHome home = new SmartHome();
    public final DeviceEndpoints devices = new DeviceEndpoints(home);

    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private HttpServer server;

    public CloudServer() {
        endpoints.put("/oms/da_probe_svc.php", logs);
        for (String path : HealthRecords.PATHS) {
            endpoints.put(path, health);
        }
        register(Accounts.PATHS, new Accounts(home));
        register(DeviceEndpoints.PATHS, devices);
        register(SceneEndpoints.PATHS, new SceneEndpoints(home));
        register(SecurityEndpoints.PATHS, new SecurityEndpoints(home));
        register(MessageEndpoints.PATHS, new MessageEndpoints(home));
    }

    private void register(String[] paths, Endpoint endpoint) {
        for (String path : paths) {
            endpoints.put(path, endpoint);
        }
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Not holding the lock while the server stops: a request in flight waits for it in serve. */
    public void stop() {
        HttpServer stopping;
        synchronized (this) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
        if (endpoint == null) {
            status = 404;
            reply.addProperty("ret", 404);
            reply.addProperty("msg", "no such endpoint");
        } else {
            reply.addProperty("ret", 0);
            reply.addProperty("msg", "");
            try {
                Request request = new Request(ex.getRequestURI().getPath(),
                        parseQuery(ex.getRequestURI().getRawQuery()), readBody(ex.getRequestBody()));
                synchronized (this) {
                    endpoint.handle(request, reply);
                }
            } catch (RuntimeException e) {
                reply.addProperty("ret", 500);
                reply.addProperty("msg", String.valueOf(e));
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    /** Runs the stand-in on the given port (default 18082, the app's setting_smarthome_host). */
    public static void main(String[] args) throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.start(args.length > 0 ? Integer.parseInt(args[0]) : 18082);
        System.out.println("smart-home cloud stand-in on 127.0.0.1:" + cloud.port());
    }
}
