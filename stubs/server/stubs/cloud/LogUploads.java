package stubs.cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Endpoint oms/da_probe_svc.php of the cloud stand-in: keeps the logs and crash reports that apps
 * upload (eventID app.debug with log_info, app.crash with crash_info, both Base64 text).
 */
public class LogUploads implements CloudServer.Endpoint {

    /** One upload as received, the text decoded. */
    public static class Upload {
        public final String event;
        public final String mobile;
        public final String channelId;
        public final String text;

        Upload(String event, String mobile, String channelId, String text) {
            this.event = event;
            this.mobile = mobile;
            this.channelId = channelId;
            this.text = text;
        }
    }

    private final List<Upload> uploads = new ArrayList<>();

    @Override
    public void handle(CloudServer.Request request, JsonObject reply) {
        String field;
        switch (request.eventId()) {
        case "app.debug":
            field = "log_info";
            break;
        case "app.crash":
            field = "crash_info";
            break;
        default:
            reply.addProperty("ret", 400);
            reply.addProperty("msg", "unknown eventID");
            return;
        }
        if (!request.body.has(field)) {
            reply.addProperty("ret", 400);
            reply.addProperty("msg", "missing " + field);
            return;
        }
        String text = new String(Base64.getDecoder().decode(request.body.get(field).getAsString()), StandardCharsets.UTF_8);
        String channel = request.body.has("channel_id") ? request.body.get("channel_id").getAsString() : "";
        uploads.add(new Upload(request.eventId(), request.param("MOBILE"), channel, text));
    }

    /** A copy of what was uploaded so far, oldest first. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }
}
