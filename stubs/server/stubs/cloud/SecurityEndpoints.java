/*
 * Each request first needs a logged-in session (else ret 401) and then works on that user's home.
 * The switch keys on the path, a space and the eventID, so clear.alarm means different things
 * under sensor_control.php and svc_smart_lock.php. Events listed in BY_DEVICE are rejected with
 * 404 before the switch when DEV_ID is not one of the home's devices, which lets their cases call
 * devices.get without a null check. A temporary password reports the minutes it has left rounded
 * up, so 61 seconds left gives 2.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Security endpoints of the cloud stand-in (a logged-in user's session needed, else ret 401; an
 * unknown device is ret 404).
 * sensor_control.php: qry.security -> security_status; open.security / close.security arm and
 * disarm the home; qry.dev_info (DEV_ID) -> dev_id, alarm, last_alarm_time; qry.dev_info_list ->
 * devices (each sensor of the home, same fields); clear.alarm (DEV_ID); qry.trigger_record
 * (DEV_ID) -> records [{title, content, time}].
 * app/v2/svc_smart_lock.php: qry.open_record / qry.alert_record (DEV_ID) -> records [{type,
 * create_time}]; clear.alarm (DEV_ID) drops the lock's alert records; set.temp_pwd (body dev_id,
 * password, valid_minutes, count); qry.temp_pwd (DEV_ID) -> temp_pwd {password, left_minutes,
 * left_count}, absent when there is none left or it expired; cancel.temp_pwd (DEV_ID).
 * svc_9an_camera4.php: qry.camera -> cameras [{camera_id, dev_name, camera_user, camera_pwd}];
 * add.camera / modify.camera (body, same fields); del.camera (CAMERA_ID).
 */
public class SecurityEndpoints implements CloudServer.Endpoint {

    static final String[] PATHS = {"/sensor_control.php", "/app/v2/svc_smart_lock.php", "/svc_9an_camera4.php"};

    /** Sensor type codes (the SDK's DeviceType): body, light, near distance, distance, gas, smoke, door. */
    private static final Set<Integer> SENSORS = Set.of(12, 13, 28, 29, 30, 31, 32);

    /** The events that name a device by DEV_ID. */
    private static final Set<String> BY_DEVICE = Set.of("/sensor_control.php qry.dev_info",
            "/sensor_control.php clear.alarm", "/sensor_control.php qry.trigger_record",
            "/app/v2/svc_smart_lock.php qry.open_record", "/app/v2/svc_smart_lock.php qry.alert_record",
            "/app/v2/svc_smart_lock.php clear.alarm", "/app/v2/svc_smart_lock.php qry.temp_pwd",
            "/app/v2/svc_smart_lock.php cancel.temp_pwd");

    private final SmartHome data;

    SecurityEndpoints(SmartHome data) {
        this.data = data;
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
        String devId = request.param("DEV_ID");
        String event = request.path + " " + request.eventId();
        if (BY_DEVICE.contains(event) && !home.devices.containsKey(devId)) {
            SmartHome.fail(reply, 404, "no such device");
            return;
        }
        switch (event) {
            case "/sensor_control.php qry.security":
                reply.addProperty("security_status", home.securityOn ? 1 : 0);
                break;
            case "/sensor_control.php open.security":
            case "/sensor_control.php close.security":
                home.securityOn = request.eventId().startsWith("open");
                break;
            case "/sensor_control.php qry.dev_info":
                copyInfo(home.devices.get(devId), reply);
                break;
            case "/sensor_control.php qry.dev_info_list": {
                JsonArray list = new JsonArray();
                for (JsonObject d : home.devices.values()) {
                    if (SENSORS.contains(SmartHome.integer(d, "dev_type", 0))) {
                        JsonObject o = new JsonObject();
                        copyInfo(d, o);
                        list.add(o);
                    }
                }
                reply.add("devices", list);
                break;
            }
            case "/sensor_control.php clear.alarm":
                home.devices.get(devId).getAsJsonObject("state").addProperty("alarm", 0);
                break;
            case "/sensor_control.php qry.trigger_record":
                reply.add("records", SmartHome.array(home.triggerRecords.getOrDefault(devId, List.of())));
                break;
            case "/app/v2/svc_smart_lock.php qry.open_record":
            case "/app/v2/svc_smart_lock.php qry.alert_record": {
                String kind = request.eventId().contains("open") ? "open" : "alert";
                JsonArray list = new JsonArray();
                for (JsonObject r : home.lockRecords.getOrDefault(devId, List.of())) {
                    if (SmartHome.str(r, "kind").equals(kind)) {
                        list.add(r);
                    }
                }
                reply.add("records", list);
                break;
            }
            case "/app/v2/svc_smart_lock.php clear.alarm":
                home.lockRecords.getOrDefault(devId, new ArrayList<>()).removeIf(r -> SmartHome.str(r, "kind").equals("alert"));
                break;
            case "/app/v2/svc_smart_lock.php set.temp_pwd": {
                if (!home.devices.containsKey(SmartHome.str(body, "dev_id"))) {
                    SmartHome.fail(reply, 404, "no such device");
                    return;
                }
                JsonObject pwd = new JsonObject();
                pwd.addProperty("password", SmartHome.str(body, "password"));
                pwd.addProperty("expires", System.currentTimeMillis() + SmartHome.integer(body, "valid_minutes", 0) * 60_000L);
                pwd.addProperty("left_count", SmartHome.integer(body, "count", 0));
                home.tempPasswords.put(SmartHome.str(body, "dev_id"), pwd);
                break;
            }
            case "/app/v2/svc_smart_lock.php qry.temp_pwd": {
                JsonObject pwd = home.tempPasswords.get(devId);
                long left = pwd == null ? 0 : pwd.get("expires").getAsLong() - System.currentTimeMillis();
                if (pwd != null && left > 0 && SmartHome.integer(pwd, "left_count", 0) > 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("password", SmartHome.str(pwd, "password"));
                    o.addProperty("left_minutes", (left + 59_999) / 60_000);
                    o.addProperty("left_count", SmartHome.integer(pwd, "left_count", 0));
                    reply.add("temp_pwd", o);
                }
                break;
            }
            case "/app/v2/svc_smart_lock.php cancel.temp_pwd":
                home.tempPasswords.remove(devId);
                break;
            case "/svc_9an_camera4.php qry.camera":
                reply.add("cameras", SmartHome.array(home.cameras.values()));
                break;
            case "/svc_9an_camera4.php add.camera":
            case "/svc_9an_camera4.php modify.camera": {
                String id = SmartHome.str(body, "camera_id");
                if (request.eventId().startsWith("modify") && !home.cameras.containsKey(id)) {
                    SmartHome.fail(reply, 404, "no such camera");
                    return;
                }
                home.cameras.put(id, body.deepCopy());
                break;
            }
            case "/svc_9an_camera4.php del.camera":
                if (home.cameras.remove(request.param("CAMERA_ID")) == null) {
                    SmartHome.fail(reply, 404, "no such camera");
                }
                break;
            default:
                SmartHome.fail(reply, 400, "unknown eventID");
        }
    }

    private static void copyInfo(JsonObject dev, JsonObject out) {
        JsonObject state = dev.getAsJsonObject("state");
        out.addProperty("dev_id", SmartHome.str(dev, "dev_id"));
        out.addProperty("alarm", SmartHome.integer(state, "alarm", 0));
        out.addProperty("last_alarm_time", SmartHome.str(state, "last_alarm_time"));
    }
}
