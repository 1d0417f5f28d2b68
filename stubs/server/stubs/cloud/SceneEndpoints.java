package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Scene endpoints of the cloud stand-in: home_scene.php (a logged-in user's session needed, else
 * ret 401; an unknown scene is ret 404). Scenes are kept as the SDK uploads them (scene_id,
 * scene_name, scene_type 1 normal / 3 home weather / 9 security, scene_logo, template_type,
 * scene_status, is_default, exec_mode, notify_url, depend_dev_list, crontab and the encrypted
 * scene_script).
 * qry.scene (WITH_SCRIPT "1" keeps the scripts, SCENE_ID "" for all) -> scenes; the security
 * service's scene_status is the home's security mode.
 * add.scene (body: a scene) -> scene_id; modify.scene (body with scene_id); del.scene (SCENE_ID).
 * exec.scene (body scene_id): the hub carries out each action of the script on its device (as
 * mobile_cmd.php does); an SOS action ("sos", cmd_content mobiles) sends each of those users an
 * "sos" message.
 */
public class SceneEndpoints implements CloudServer.Endpoint {

    static final String[] PATHS = {"/home_scene.php"};

    private final SmartHome data;

    SceneEndpoints(SmartHome data) {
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
        switch (request.eventId()) {
            case "qry.scene": {
                JsonArray list = new JsonArray();
                for (JsonObject s : home.scenes.values()) {
                    if (!request.param("SCENE_ID").isEmpty() && !request.param("SCENE_ID").equals(SmartHome.str(s, "scene_id"))) {
                        continue;
                    }
                    JsonObject o = s.deepCopy();
                    if (SmartHome.str(s, "scene_type").equals("9")) {
                        o.addProperty("scene_status", home.securityOn ? 1 : 0);
                    }
                    if (!request.param("WITH_SCRIPT").equals("1")) {
                        o.remove("scene_script");
                    }
                    list.add(o);
                }
                reply.add("scenes", list);
                break;
            }
            case "add.scene": {
                JsonObject s = body.deepCopy();
                String id = data.newId();
                s.addProperty("scene_id", id);
                home.scenes.put(id, s);
                reply.addProperty("scene_id", id);
                break;
            }
            case "modify.scene": {
                String id = SmartHome.str(body, "scene_id");
                if (!home.scenes.containsKey(id)) {
                    SmartHome.fail(reply, 404, "no such scene");
                    return;
                }
                home.scenes.put(id, body.deepCopy());
                break;
            }
            case "del.scene":
                if (home.scenes.remove(request.param("SCENE_ID")) == null) {
                    SmartHome.fail(reply, 404, "no such scene");
                }
                break;
            case "exec.scene": {
                JsonObject scene = home.scenes.get(SmartHome.str(body, "scene_id"));
                if (scene == null) {
                    SmartHome.fail(reply, 404, "no such scene");
                    return;
                }
                String script = SmartHome.str(scene, "scene_script");
                JsonObject content = script.isEmpty() ? new JsonObject()
                        : new JsonParser().parse(SmartHome.decrypt(script)).getAsJsonObject();
                JsonArray actions = content.has("actions") ? content.getAsJsonArray("actions") : new JsonArray();
                for (JsonElement e : actions) {
                    JsonObject action = e.getAsJsonObject();
                    if (SmartHome.str(action, "cmd_type").equals("sos")) {
                        for (String mobile : SmartHome.str(action, "cmd_content").split(",")) {
                            if (data.users.containsKey(mobile.trim())) {
                                JsonObject msg = new JsonObject();
                                msg.addProperty("type", "sos");
                                msg.addProperty("title", SmartHome.str(scene, "scene_name"));
                                msg.addProperty("desc", user.mobile);
                                msg.addProperty("create_time", SmartHome.now());
                                data.toUser(mobile.trim(), msg);
                            }
                        }
                        continue;
                    }
                    JsonObject dev = home.devices.get(SmartHome.str(action, "dev_id"));
                    if (dev != null && SmartHome.str(dev, "online").equals("1")) {
                        home.commands.add(action);
                        DeviceEndpoints.apply(dev, SmartHome.str(action, "cmd"), SmartHome.str(action, "cmd_content"));
                    }
                }
                break;
            }
            default:
                SmartHome.fail(reply, 400, "unknown eventID");
        }
    }
}
