package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Account endpoints of the cloud stand-in.
 * app/v2/svc_user_reg.php: user.reg (body mobile, password: a new account with a home of its own;
 * ret 409 when the mobile has one), user.reset_pwd (body mobile, password: the account's new
 * password; ret 5101 when the mobile has none).
 * user_control.php: user.login (body mobile, password -> mobile, home_id, sid, user_id,
 * user_name; ret 5101 for a mobile without an account, 4 for a wrong password), unbind.host (body chip_id: the home
 * gives up its hub and with it every device; ret 404 when the hub is not the home's).
 * health/svc_dev_user_bind.php: which family member each channel of a health device measures:
 * qry.bind -> binds [{dev_id, dev_channel, user_id}], set.bind (body dev_id, dev_channel,
 * user_id; replaces the channel's member), del.bind (body dev_id, dev_channel).
 * user_query.php: qry.user_info -> user {mobile, home_id, sid, user_id, user_name}, members (the
 * home's users) [{user_id, user_name}].
 * Every event but user.reg, user.reset_pwd and user.login needs the session (MOBILE, SID) of a logged-in user, else ret 401.
 */
public class Accounts implements CloudServer.Endpoint {

    static final String[] PATHS = {"/app/v2/svc_user_reg.php", "/user_control.php", "/user_query.php", "/health/svc_dev_user_bind.php"};

    private final SmartHome data;

    Accounts(SmartHome data) {
        this.data = data;
    }

    @Override
    public void handle(CloudServer.Request request, JsonObject reply) {
        JsonObject body = request.body;
        String mobile = SmartHome.str(body, "mobile");
        String password = SmartHome.str(body, "password");
        switch (request.eventId()) {
            case "user.reg":
                if (data.users.containsKey(mobile)) {
                    SmartHome.fail(reply, 409, "account exists");
                    return;
                }
                data.addUser(mobile, password, mobile, "home-" + mobile);
                return;
            case "user.reset_pwd":
                if (!data.resetPassword(mobile, password)) {
                    SmartHome.fail(reply, 5101, "no such account");
                }
                return;
            case "user.login": {
                if (!data.users.containsKey(mobile)) {
                    SmartHome.fail(reply, 5101, "no such account");
                    return;
                }
                SmartHome.User u = data.login(mobile, password);
                if (u == null) {
                    SmartHome.fail(reply, 4, "wrong password");
                    return;
                }
                user(u, reply);
                return;
            }
        }
        SmartHome.User user = data.session(request);
        if (user == null) {
            SmartHome.fail(reply, 401, "not logged in");
            return;
        }
        SmartHome.Home home = data.home(user.homeId);
        switch (request.eventId()) {
            case "unbind.host": {
                String chip = SmartHome.str(body, "chip_id");
                boolean hub = home.devices.values().stream().anyMatch(
                        d -> SmartHome.str(d, "chip_id").equals(chip) && SmartHome.str(d, "center_control").equals("1"));
                if (!hub) {
                    SmartHome.fail(reply, 404, "no such hub");
                    return;
                }
                home.devices.clear();
                break;
            }
            case "qry.user_info": {
                JsonObject o = new JsonObject();
                user(user, o);
                reply.add("user", o);
                JsonArray members = new JsonArray();
                for (SmartHome.User u : data.users.values()) {
                    if (u.homeId.equals(user.homeId)) {
                        JsonObject m = new JsonObject();
                        m.addProperty("user_id", u.userId);
                        m.addProperty("user_name", u.name);
                        members.add(m);
                    }
                }
                reply.add("members", members);
                break;
            }
            case "qry.bind":
                reply.add("binds", SmartHome.array(home.healthBinds));
                break;
            case "set.bind":
            case "del.bind": {
                String dev = SmartHome.str(body, "dev_id");
                String channel = SmartHome.str(body, "dev_channel");
                home.healthBinds.removeIf(b -> SmartHome.str(b, "dev_id").equals(dev)
                        && SmartHome.str(b, "dev_channel").equals(channel));
                if (request.eventId().equals("set.bind")) {
                    home.healthBinds.add(body.deepCopy());
                }
                break;
            }
            default:
                SmartHome.fail(reply, 400, "unknown eventID");
        }
    }

    private static void user(SmartHome.User u, JsonObject out) {
        out.addProperty("mobile", u.mobile);
        out.addProperty("home_id", u.homeId);
        out.addProperty("sid", u.sid);
        out.addProperty("user_id", u.userId);
        out.addProperty("user_name", u.name);
    }
}
