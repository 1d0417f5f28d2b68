package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Message endpoint of the cloud stand-in: mobile_query.php qry.missing_msg (a logged-in user's
 * session, else ret 401; body from_time, limit) -> the user's messages sent after from_time,
 * oldest first, at most limit: share_msg, msg_count, sys_count 0, last_time and
 * last_share_msg_id (those of the page's last message; "" on an empty page). Messages come from
 * the home (SmartHome.toHome/toUser: a sensor alarm while armed, a found device, an SOS scene).
 */
public class MessageEndpoints implements CloudServer.Endpoint {

    static final String[] PATHS = {"/mobile_query.php"};

    private final SmartHome data;

    MessageEndpoints(SmartHome data) {
        this.data = data;
    }

    @Override
    public void handle(CloudServer.Request request, JsonObject reply) {
        SmartHome.User user = data.session(request);
        if (user == null) {
            SmartHome.fail(reply, 401, "not logged in");
            return;
        }
        if (!request.eventId().equals("qry.missing_msg")) {
            SmartHome.fail(reply, 400, "unknown eventID");
            return;
        }
        String from = SmartHome.str(request.body, "from_time");
        int limit = SmartHome.integer(request.body, "limit", 20);
        JsonArray page = new JsonArray();
        JsonObject last = null;
        for (JsonObject m : data.messages.getOrDefault(user.mobile, List.of())) {
            if (page.size() < limit && SmartHome.str(m, "send_time").compareTo(from) > 0) {
                page.add(m);
                last = m;
            }
        }
        reply.add("share_msg", page);
        reply.addProperty("msg_count", page.size());
        reply.addProperty("sys_count", 0);
        reply.addProperty("last_time", last == null ? "" : SmartHome.str(last, "send_time"));
        reply.addProperty("last_share_msg_id", last == null ? "" : SmartHome.str(last, "msg_id"));
    }
}
