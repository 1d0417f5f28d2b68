package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the smart-home cloud stand-in keeps: users (mobile, password, session), their homes and in
 * each home the devices with their states, scenes, the security mode, messages for the users, lock
 * passwords and records, key relations, LED modes, health-device bindings and cameras. The
 * endpoint classes (Accounts, DeviceEndpoints, SceneEndpoints, SecurityEndpoints, MessageEndpoints)
 * read and change it; tests and main() seed it through the public methods, as the hub and the
 * devices would.
 * Devices are kept as the cloud lists them: dev_id, dev_type, dev_addr, chip_id, dev_name,
 * dev_locate, dev_model, dev_factory, product_code, wise (1 for a device with its own network
 * link, which the hub is too: center_control 1), online, and "state" (what the hub reports:
 * status, w, r/g/b, ww, status_1..3, adjust, ...).
 */
public class SmartHome {

    /** The key the SDK's CryptoUtils.encrypt uses for command bodies and scene scripts. */
    private static final byte[] KEY = "cy-smarthome-sdk".getBytes(StandardCharsets.UTF_8);

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** A user account. */
    public static class User {
        public final String mobile;
        String password;
        public final String userId;
        final String name;
        public final String homeId;
        String sid = "";

        User(String mobile, String password, String userId, String name, String homeId) {
            this.mobile = mobile;
            this.password = password;
            this.userId = userId;
            this.name = name;
            this.homeId = homeId;
        }
    }

    /** One home and everything kept for it. */
    public static class Home {
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        public final Map<String, JsonObject> scenes = new LinkedHashMap<>();
        /** New devices the hub found and the user may confirm, by chip id or bind request id. */
        public final Map<String, JsonObject> found = new HashMap<>();
        public boolean securityOn;
        public final Map<String, List<JsonObject>> triggerRecords = new HashMap<>();
        public final Map<String, JsonObject> tempPasswords = new HashMap<>();
        public final Map<String, List<JsonObject>> lockRecords = new HashMap<>();
        public final List<JsonObject> relations = new ArrayList<>();
        public final Map<String, List<JsonObject>> ledModes = new HashMap<>();
        public final List<JsonObject> healthBinds = new ArrayList<>();
        public final Map<String, String> rcBinds = new LinkedHashMap<>();
        public final Map<String, JsonObject> cameras = new LinkedHashMap<>();
        /** Every command the hub was given, in order (the device's answer is its state). */
        public final List<JsonObject> commands = new ArrayList<>();
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, Home> homes = new HashMap<>();
    /** Messages for each user (by mobile), oldest first. */
    final Map<String, List<JsonObject>> messages = new HashMap<>();
    private int nextId = 1000;

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Adds a user with a home (created when new, with its security service, type 9). */
    public synchronized User addUser(String mobile, String password, String name, String homeId) {
        User u = new User(mobile, password, "u" + newId(), name, homeId);
        users.put(mobile, u);
        if (!homes.containsKey(homeId)) {
            Home home = new Home();
            JsonObject security = new JsonObject();
            security.addProperty("scene_id", newId());
            security.addProperty("scene_name", "家庭安防");
            security.addProperty("scene_type", "9");
            home.scenes.put(security.get("scene_id").getAsString(), security);
            homes.put(homeId, home);
        }
        return u;
    }

    public synchronized Home home(String homeId) {
        return homes.get(homeId);
    }

    /**
     * Puts a device into the home, as binding it at the hub does; fields not given get the
     * defaults a newly bound device reports. Returns its id.
     */
    public synchronized String addDevice(String homeId, JsonObject dev) {
        String id = dev.has("dev_id") ? dev.get("dev_id").getAsString() : newId();
        dev.addProperty("dev_id", id);
        defaults(dev, "dev_addr", "addr-" + id);
        defaults(dev, "chip_id", "chip-" + id);
        defaults(dev, "dev_name", "dev-" + id);
        defaults(dev, "dev_locate", "客厅");
        defaults(dev, "dev_model", "");
        defaults(dev, "dev_factory", "");
        defaults(dev, "product_code", "0");
        defaults(dev, "wise", "0");
        defaults(dev, "center_control", "0");
        defaults(dev, "online", "1");
        if (!dev.has("state")) {
            dev.add("state", new JsonObject());
        }
        homes.get(homeId).devices.put(id, dev);
        return id;
    }

    private static void defaults(JsonObject o, String key, String value) {
        if (!o.has(key)) {
            o.addProperty(key, value);
        }
    }

    /** The hub reports a new device (type 10 message to every user of the home). */
    public synchronized void deviceFound(String homeId, JsonObject dev) {
        Home home = homes.get(homeId);
        home.found.put(dev.get("chip_id").getAsString(), dev);
        if (dev.has("trans_id")) {
            home.found.put(dev.get("trans_id").getAsString(), dev);
        }
        // the message the app lists the found devices from (NewDeviceMessageHandler)
        JsonObject msg = dev.deepCopy();
        msg.addProperty("type", "10");
        defaults(msg, "title", "发现新设备");
        defaults(msg, "product_code", "0");
        toHome(homeId, msg);
    }

    /** A sensor of the home triggers: recorded, and while security is on every user is told. */
    public synchronized void sensorTriggered(String homeId, String devId, String title) {
        Home home = homes.get(homeId);
        JsonObject dev = home.devices.get(devId);
        String now = now();
        JsonObject record = new JsonObject();
        record.addProperty("title", title);
        record.addProperty("content", dev.get("dev_name").getAsString());
        record.addProperty("time", now);
        home.triggerRecords.computeIfAbsent(devId, d -> new ArrayList<>()).add(record);
        dev.getAsJsonObject("state").addProperty("alarm", 1);
        dev.getAsJsonObject("state").addProperty("last_alarm_time", now);
        if (home.securityOn) {
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "security_state_msg");
            msg.addProperty("title", title);
            msg.addProperty("desc", dev.get("dev_name").getAsString());
            msg.addProperty("dev_addr", dev.get("dev_addr").getAsString());
            msg.addProperty("dev_name", dev.get("dev_name").getAsString());
            msg.addProperty("create_time", now);
            toHome(homeId, msg);
        }
    }

    /** Sends a message to every user of the home (each gets a copy with its own id and time). */
    public synchronized void toHome(String homeId, JsonObject msg) {
        for (User u : users.values()) {
            if (u.homeId.equals(homeId)) {
                toUser(u.mobile, msg.deepCopy());
            }
        }
    }

    /** Sends a message to one user: given a msg_id, a send time and the home's ids when missing. */
    public synchronized void toUser(String mobile, JsonObject msg) {
        User u = users.get(mobile);
        defaults(msg, "msg_id", "m" + newId());
        defaults(msg, "send_time", now());
        defaults(msg, "dest_mobile", mobile);
        defaults(msg, "dest_home_id", u.homeId);
        messages.computeIfAbsent(mobile, m -> new ArrayList<>()).add(msg);
    }

    /** The user the request's MOBILE and SID name, or null when the session is not that user's. */
    synchronized User session(CloudServer.Request request) {
        User u = users.get(request.param("MOBILE"));
        return u != null && !u.sid.isEmpty() && u.sid.equals(request.param("SID")) ? u : null;
    }

    synchronized User login(String mobile, String password) {
        User u = users.get(mobile);
        if (u == null || !u.password.equals(password)) {
            return null;
        }
        u.sid = UUID.randomUUID().toString();
        return u;
    }

    /** Sets the account's password; false when the mobile has no account. */
    synchronized boolean resetPassword(String mobile, String password) {
        User u = users.get(mobile);
        if (u == null) {
            return false;
        }
        u.password = password;
        return true;
    }

    static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String key, int dflt) {
        String s = str(o, key);
        try {
            return s.isEmpty() ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static void fail(JsonObject reply, int ret, String msg) {
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
    }

    static JsonArray array(Iterable<JsonObject> items) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : items) {
            arr.add(o);
        }
        return arr;
    }

    static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted text", e);
        }
    }
}
