package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Device endpoints of the cloud stand-in (the session of a logged-in user, MOBILE and SID, is
 * needed everywhere, else ret 401; an unknown device is ret 404).
 * wise_dev.php: qry.dev -> count, devices (the home's devices with wise 1, each with dev_id,
 * dev_type, dev_addr, chip_id, center_control, dev_name, dev_locate, dev_model, dev_factory,
 * online, session_id, internal_ip, same_ip_flag, product_code, usability_status, status);
 * modify.dev (body dev_id, dev_name, dev_locate); del.dev (DEV_ID).
 * new_wise_dev.php device_addr.confirm and wise/v3/new_dev_confirm.php device.confirm: the user
 * confirms a device the hub found (body trans_id or chip_id, dev_locate, dev_name) -> dev_id,
 * dev_addr, dev_name.
 * dump_dev.php: qry.dev -> devices (wise 0, with ctl_type, rc_model and the state's status);
 * modify.dev (body dev_id and any of dev_name, dev_locate, ctl_type, dev_factory, dev_model,
 * rc_model); del.dev (DEV_ID); add.ir_dev (body rc_id, dev_name, dev_locate, ctl_type 电视 or 空调,
 * dev_factory, dev_model, rc_model: an appliance learnt on the remote, at its address) -> dev_id;
 * qry.rc_bind -> binds [{key, mobile}].
 * mobile_cmd.php ctl.cmd: DEVICE_ID the home's hub (else ret 121, hub offline), body json_data =
 * encrypted {cmd_type, cmd, cmd_content, ckey, addr, dev_id, product_code}; the device (ret 120
 * when offline) carries the command out and the reply's json_data is its encrypted state plus
 * svc_ret 0 (svc_ret_N for each key a "control" set); opening a smart lock adds an open record. Commands: open/close (status 1/0, a
 * curtain's adjust 100/0), adjust (a curtain "adjust:N"; a colour LED r,g,b,w; a colour
 * temperature LED w,ww; an air conditioner mode,temp,speed,dir; other lights w), control
 * ("no_N:V,..." sets status_N), query, and any other key (kept as last_cmd). cmd_type wifi /
 * get_dev_wifi answers the device's net_status and net_type.
 * svc_led.php: qry.mode (DEV_ID) -> modes [{led_id, dev_id, led_name, led_pattern, is_default}];
 * add.mode (body dev_id, led_name, led_pattern) -> led_id; del.mode (DEV_ID, LED_ID; ret 403 for
 * a default mode).
 * app/v2/svc_multi_switch.php: edit.switch (body dev_id, dev_channel, name), qry.switch (DEV_ID)
 * -> count, switch_list [{dev_channel, name}]; qry.relation -> relations (as set); set.relation (body dev_id, dev_channel, uc_cate,
 * uc_id, uc_addr, uc_scene_id, cmd; replaces the key's relation), del.relation (body dev_id,
 * dev_channel).
 * svc_irc.php: qry.irc_file (TYPE 1 TV / 2 AC, BRAND_ID) -> files [{irc_id, brand_id, model}] of
 * the catalogue given to addIrcFile; verify.irc_file (body rc_id, irc_id, key): the remote sends
 * the key with that code file (kept as a command).
 * app/v2/svc_vo_speaker.php config.wifi (body dev_id, ssid, pwd): the speaker joins that network.
 */
public class DeviceEndpoints implements CloudServer.Endpoint {

    static final String[] PATHS = {"/wise_dev.php", "/new_wise_dev.php", "/wise/v3/new_dev_confirm.php",
            "/dump_dev.php", "/mobile_cmd.php", "/svc_led.php", "/app/v2/svc_multi_switch.php", "/svc_irc.php",
            "/app/v2/svc_vo_speaker.php"};

    /** Device type codes (the SDK's DeviceType) the command engine tells apart. */
    static final int WISE_CURTAIN = 8, WHITE_LED = 20, COLOR_LED = 21, TEMPADJUSTING_LED = 34,
            SMART_LOCK = 41, INFRARED_CONTROLED_TV = 46, AIR_CONDITIONER = 47;

    private final SmartHome data;
    /** IR code files by type ("1" TV, "2" AC), each {irc_id, brand_id, model}. */
    private final Map<String, List<JsonObject>> ircFiles = new HashMap<>();

    DeviceEndpoints(SmartHome data) {
        this.data = data;
    }

    /** Adds a code file to the IR catalogue (type 1 TV, 2 AC). */
    public synchronized void addIrcFile(int type, String ircId, String brandId, String model) {
        JsonObject f = new JsonObject();
        f.addProperty("irc_id", ircId);
        f.addProperty("brand_id", brandId);
        f.addProperty("model", model);
        ircFiles.computeIfAbsent(String.valueOf(type), t -> new ArrayList<>()).add(f);
    }

    @Override
    public void handle(CloudServer.Request request, JsonObject reply) {
        SmartHome.User user = data.session(request);
        if (user == null) {
            SmartHome.fail(reply, 401, "not logged in");
            return;
        }
        SmartHome.Home home = data.home(user.homeId);
        JsonObject body = request.body;
        String event = request.path + " " + request.eventId();
        switch (event) {
            case "/wise_dev.php qry.dev":
            case "/dump_dev.php qry.dev": {
                boolean wise = request.path.equals("/wise_dev.php");
                JsonArray list = new JsonArray();
                for (JsonObject d : home.devices.values()) {
                    if (SmartHome.str(d, "wise").equals("1") == wise) {
                        list.add(listed(d));
                    }
                }
                reply.addProperty("count", list.size());
                reply.add("devices", list);
                break;
            }
            case "/wise_dev.php modify.dev":
            case "/dump_dev.php modify.dev": {
                JsonObject d = home.devices.get(SmartHome.str(body, "dev_id"));
                if (d == null) {
                    SmartHome.fail(reply, 404, "no such device");
                    return;
                }
                for (String key : new String[] {"dev_name", "dev_locate", "ctl_type", "dev_factory", "dev_model", "rc_model"}) {
                    if (body.has(key)) {
                        d.addProperty(key, SmartHome.str(body, key));
                    }
                }
                break;
            }
            case "/wise_dev.php del.dev":
            case "/dump_dev.php del.dev":
                if (home.devices.remove(request.param("DEV_ID")) == null) {
                    SmartHome.fail(reply, 404, "no such device");
                }
                break;
            case "/new_wise_dev.php device_addr.confirm":
            case "/wise/v3/new_dev_confirm.php device.confirm": {
                JsonObject found = home.found.remove(SmartHome.str(body, body.has("trans_id") ? "trans_id" : "chip_id"));
                if (found == null) {
                    SmartHome.fail(reply, 404, "no such device found");
                    return;
                }
                home.found.values().remove(found);
                found.remove("trans_id");
                found.addProperty("dev_name", SmartHome.str(body, "dev_name"));
                found.addProperty("dev_locate", SmartHome.str(body, "dev_locate"));
                String id = data.addDevice(user.homeId, found);
                reply.addProperty("dev_id", id);
                reply.addProperty("dev_addr", SmartHome.str(found, "dev_addr"));
                reply.addProperty("dev_name", SmartHome.str(found, "dev_name"));
                break;
            }
            case "/dump_dev.php add.ir_dev": {
                JsonObject rc = home.devices.get(SmartHome.str(body, "rc_id"));
                if (rc == null) {
                    SmartHome.fail(reply, 404, "no such remote control");
                    return;
                }
                JsonObject dev = new JsonObject();
                boolean tv = SmartHome.str(body, "ctl_type").equals("电视");
                dev.addProperty("dev_type", String.valueOf(tv ? INFRARED_CONTROLED_TV : AIR_CONDITIONER));
                dev.addProperty("dev_addr", SmartHome.str(rc, "dev_addr"));
                for (String key : new String[] {"dev_name", "dev_locate", "ctl_type", "dev_factory", "dev_model", "rc_model"}) {
                    dev.addProperty(key, SmartHome.str(body, key));
                }
                reply.addProperty("dev_id", data.addDevice(user.homeId, dev));
                break;
            }
            case "/dump_dev.php qry.rc_bind": {
                JsonArray binds = new JsonArray();
                for (Map.Entry<String, String> e : home.rcBinds.entrySet()) {
                    JsonObject b = new JsonObject();
                    b.addProperty("key", e.getKey());
                    b.addProperty("mobile", e.getValue());
                    binds.add(b);
                }
                reply.add("binds", binds);
                break;
            }
            case "/mobile_cmd.php ctl.cmd":
                command(home, request, reply);
                break;
            case "/svc_led.php qry.mode":
                reply.add("modes", SmartHome.array(home.ledModes.getOrDefault(request.param("DEV_ID"), List.of())));
                break;
            case "/svc_led.php add.mode": {
                JsonObject mode = body.deepCopy();
                String id = data.newId();
                mode.addProperty("led_id", id);
                mode.addProperty("is_default", 0);
                home.ledModes.computeIfAbsent(SmartHome.str(body, "dev_id"), d -> new ArrayList<>()).add(mode);
                reply.addProperty("led_id", id);
                break;
            }
            case "/svc_led.php del.mode": {
                List<JsonObject> modes = home.ledModes.getOrDefault(request.param("DEV_ID"), new ArrayList<>());
                for (Iterator<JsonObject> it = modes.iterator(); it.hasNext(); ) {
                    JsonObject m = it.next();
                    if (SmartHome.str(m, "led_id").equals(request.param("LED_ID"))) {
                        if (SmartHome.integer(m, "is_default", 0) == 1) {
                            SmartHome.fail(reply, 403, "a default mode cannot be deleted");
                        } else {
                            it.remove();
                        }
                        return;
                    }
                }
                SmartHome.fail(reply, 404, "no such mode");
                break;
            }
            case "/app/v2/svc_multi_switch.php edit.switch": {
                JsonObject d = home.devices.get(SmartHome.str(body, "dev_id"));
                if (d == null) {
                    SmartHome.fail(reply, 404, "no such device");
                    return;
                }
                JsonObject names = d.has("switch_names") ? d.getAsJsonObject("switch_names") : new JsonObject();
                names.addProperty(SmartHome.str(body, "dev_channel"), SmartHome.str(body, "name"));
                d.add("switch_names", names);
                break;
            }
            case "/app/v2/svc_multi_switch.php qry.switch": {
                JsonObject d = home.devices.get(request.param("DEV_ID"));
                if (d == null) {
                    SmartHome.fail(reply, 404, "no such device");
                    return;
                }
                JsonArray list = new JsonArray();
                if (d.has("switch_names")) {
                    for (Map.Entry<String, com.google.gson.JsonElement> e : d.getAsJsonObject("switch_names").entrySet()) {
                        JsonObject k = new JsonObject();
                        k.addProperty("dev_channel", Integer.parseInt(e.getKey()));
                        k.addProperty("name", e.getValue().getAsString());
                        list.add(k);
                    }
                }
                reply.addProperty("count", list.size());
                reply.add("switch_list", list);
                break;
            }
            case "/app/v2/svc_multi_switch.php qry.relation":
                reply.add("relations", SmartHome.array(home.relations));
                break;
            case "/app/v2/svc_multi_switch.php set.relation":
            case "/app/v2/svc_multi_switch.php del.relation": {
                String dev = SmartHome.str(body, "dev_id");
                String channel = SmartHome.str(body, "dev_channel");
                if (!home.devices.containsKey(dev)) {
                    SmartHome.fail(reply, 404, "no such device");
                    return;
                }
                home.relations.removeIf(r -> SmartHome.str(r, "dev_id").equals(dev) && SmartHome.str(r, "dev_channel").equals(channel));
                if (request.eventId().equals("set.relation")) {
                    home.relations.add(body.deepCopy());
                }
                break;
            }
            case "/svc_irc.php qry.irc_file": {
                JsonArray files = new JsonArray();
                for (JsonObject f : ircFiles.getOrDefault(request.param("TYPE"), List.of())) {
                    if (SmartHome.str(f, "brand_id").equals(request.param("BRAND_ID"))) {
                        files.add(f);
                    }
                }
                reply.add("files", files);
                break;
            }
            case "/svc_irc.php verify.irc_file": {
                if (!home.devices.containsKey(SmartHome.str(body, "rc_id"))) {
                    SmartHome.fail(reply, 404, "no such remote control");
                    return;
                }
                home.commands.add(body.deepCopy());
                break;
            }
            case "/app/v2/svc_vo_speaker.php config.wifi": {
                JsonObject d = home.devices.get(SmartHome.str(body, "dev_id"));
                if (d == null) {
                    SmartHome.fail(reply, 404, "no such device");
                    return;
                }
                d.getAsJsonObject("state").addProperty("ssid", SmartHome.str(body, "ssid"));
                d.getAsJsonObject("state").addProperty("net_status", 1);
                break;
            }
            default:
                SmartHome.fail(reply, 400, "unknown eventID");
        }
    }

    /** A device as the lists show it: its record with the fields the SDK reads filled in. */
    private static JsonObject listed(JsonObject d) {
        JsonObject o = d.deepCopy();
        JsonObject state = (JsonObject) o.remove("state");
        o.remove("switch_names");
        o.addProperty("session_id", SmartHome.str(d, "dev_id"));
        o.addProperty("internal_ip", "127.0.0.1");
        o.addProperty("same_ip_flag", "1");
        o.addProperty("usability_status", "1");
        o.addProperty("status", SmartHome.integer(state, "status", 0));
        return o;
    }

    private void command(SmartHome.Home home, CloudServer.Request request, JsonObject reply) {
        JsonObject hub = null;
        for (JsonObject d : home.devices.values()) {
            if (SmartHome.str(d, "center_control").equals("1")) {
                hub = d;
            }
        }
        if (hub == null || !SmartHome.str(hub, "dev_id").equals(request.param("DEVICE_ID"))
                || !SmartHome.str(hub, "online").equals("1")) {
            SmartHome.fail(reply, 121, "hub offline");
            return;
        }
        JsonObject cmd = new JsonParser().parse(SmartHome.decrypt(SmartHome.str(request.body, "json_data"))).getAsJsonObject();
        JsonObject dev = null;
        for (JsonObject d : home.devices.values()) {
            boolean wifi = SmartHome.str(cmd, "cmd_type").equals("wifi");
            if (wifi ? SmartHome.str(d, "dev_addr").equals(SmartHome.str(cmd, "addr"))
                    : SmartHome.str(d, "dev_id").equals(SmartHome.str(cmd, "dev_id"))) {
                dev = d;
            }
        }
        if (dev == null) {
            SmartHome.fail(reply, 404, "no such device");
            return;
        }
        if (!SmartHome.str(dev, "online").equals("1")) {
            SmartHome.fail(reply, 120, "device offline");
            return;
        }
        home.commands.add(cmd);
        JsonObject answer = apply(dev, SmartHome.str(cmd, "cmd"), SmartHome.str(cmd, "cmd_content"));
        if (SmartHome.integer(dev, "dev_type", 0) == SMART_LOCK && SmartHome.str(cmd, "cmd").equals("open")) {
            JsonObject record = new JsonObject();
            record.addProperty("kind", "open");
            record.addProperty("type", "app");
            record.addProperty("create_time", SmartHome.now());
            home.lockRecords.computeIfAbsent(SmartHome.str(dev, "dev_id"), d -> new ArrayList<>()).add(record);
        }
        reply.addProperty("json_data", SmartHome.encrypt(answer.toString()));
    }

    /**
     * The device carries the command out; returns what it reports: its whole state (with the
     * values of a device that was never set) and svc_ret 0.
     */
    static JsonObject apply(JsonObject dev, String cmd, String content) {
        JsonObject state = dev.getAsJsonObject("state");
        int type = SmartHome.integer(dev, "dev_type", 0);
        JsonObject answer = new JsonObject();
        String[] nums = content.contains(":") ? new String[0] : content.split(",");
        switch (cmd) {
            case "open":
            case "close":
                state.addProperty("status", cmd.equals("open") ? 1 : 0);
                if (type == WISE_CURTAIN) {
                    state.addProperty("adjust", cmd.equals("open") ? 100 : 0);
                }
                break;
            case "adjust":
                if (type == WISE_CURTAIN) {
                    int percent = Integer.parseInt(content.substring(content.indexOf(':') + 1));
                    state.addProperty("adjust", percent);
                    state.addProperty("status", percent > 0 ? 1 : 0);
                } else if (type == AIR_CONDITIONER) {
                    String[] keys = {"mode", "temp", "speed", "dir"};
                    for (int i = 0; i < keys.length && i < nums.length; i++) {
                        state.addProperty(keys[i], Integer.parseInt(nums[i].trim()));
                    }
                } else {
                    String[] keys = type == COLOR_LED ? new String[] {"r", "g", "b", "w"}
                            : type == TEMPADJUSTING_LED ? new String[] {"w", "ww"} : new String[] {"w"};
                    for (int i = 0; i < keys.length && i < nums.length; i++) {
                        state.addProperty(keys[i], Integer.parseInt(nums[i].trim()));
                    }
                    state.addProperty("status", 1);
                }
                break;
            case "control":
                for (String part : content.split(",")) {
                    String[] kv = part.split(":");
                    String channel = kv[0].substring(kv[0].indexOf('_') + 1);
                    state.addProperty("status_" + channel, Integer.parseInt(kv[1]));
                    answer.addProperty("svc_ret_" + channel, 0);
                }
                break;
            case "query":
            case "get_dev_wifi":
                break;
            default:
                state.addProperty("last_cmd", cmd);
        }
        JsonObject reported = defaults();
        for (Map.Entry<String, com.google.gson.JsonElement> e : state.entrySet()) {
            reported.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, com.google.gson.JsonElement> e : answer.entrySet()) {
            reported.add(e.getKey(), e.getValue());
        }
        reported.addProperty("svc_ret", 0);
        return reported;
    }

    /** What a device that was never set reports. */
    private static JsonObject defaults() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        for (String k : new String[] {"r", "g", "b", "w"}) {
            o.addProperty(k, 255);
        }
        o.addProperty("ww", 128);
        for (String k : new String[] {"status_1", "status_2", "status_3", "adjust", "current", "power", "quantity"}) {
            o.addProperty(k, 0);
        }
        o.addProperty("vol", 220);
        o.addProperty("net_status", 1);
        o.addProperty("net_type", "wifi");
        return o;
    }
}
