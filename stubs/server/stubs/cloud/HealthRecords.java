package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Health endpoints of the cloud stand-in: the measuring devices store records per family member
 * (eventID add.<kind>, body {"user_id":..., fields}), the app reads them back (eventID qry.<kind>,
 * USER_ID in the query; reply "records", oldest first).
 * Kinds by path: health/health_query.php weight and bp, health/svc_blood_meter.php blood_sugar,
 * health/svc_ear_temperature.php temperature.
 */
public class HealthRecords implements CloudServer.Endpoint {

    static final String[] PATHS = {
            "/health/health_query.php", "/health/svc_blood_meter.php", "/health/svc_ear_temperature.php"};

    private static final Map<String, String[]> KINDS = new HashMap<>();

    static {
        KINDS.put(PATHS[0], new String[] {"weight", "bp"});
        KINDS.put(PATHS[1], new String[] {"blood_sugar"});
        KINDS.put(PATHS[2], new String[] {"temperature"});
    }

    /** kind -> user id -> records */
    private final Map<String, Map<String, List<JsonObject>>> records = new HashMap<>();

    @Override
    public void handle(CloudServer.Request request, JsonObject reply) {
        String event = request.eventId();
        int dot = event.indexOf('.');
        String verb = dot < 0 ? event : event.substring(0, dot);
        String kind = dot < 0 ? "" : event.substring(dot + 1);
        if (!List.of(KINDS.get(request.path)).contains(kind)) {
            reply.addProperty("ret", 400);
            reply.addProperty("msg", "unknown eventID");
            return;
        }
        if (verb.equals("add")) {
            JsonObject record = request.body.deepCopy();
            String userId = record.has("user_id") ? record.remove("user_id").getAsString() : "";
            if (userId.isEmpty()) {
                reply.addProperty("ret", 400);
                reply.addProperty("msg", "missing user_id");
                return;
            }
            add(kind, userId, record);
        } else if (verb.equals("qry")) {
            JsonArray list = new JsonArray();
            for (JsonObject r : records.getOrDefault(kind, Map.of()).getOrDefault(request.param("USER_ID"), List.of())) {
                list.add(r);
            }
            reply.add("records", list);
        } else {
            reply.addProperty("ret", 400);
            reply.addProperty("msg", "unknown eventID");
        }
    }

    /** Stores one record, as a device's add.<kind> upload does. */
    public synchronized void add(String kind, String userId, JsonObject record) {
        records.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(userId, u -> new ArrayList<>()).add(record);
    }
}
