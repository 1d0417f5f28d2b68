/*
 * Keeps app settings in two layers. The first is an in-memory map on the application object. The
 * second is a private SharedPreferences file, where each Config name maps to the value's Gson
 * JSON. getObject reads the map first and fills it from preferences on a miss; putObject writes
 * both layers, and null deletes. getList rebuilds typed lists from either layer. The helpers
 * derive login state, the current robot and its serial from the CurUser, CurDeviceBind and
 * CurDevice entries. switchCurrentDevice keeps those entries and the main IoT config's address in
 * step.
 */
package com.velleza.smartrobot.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.IotConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App settings. Values are cached in VellezaApplication.configValues and kept in shared
 * preferences as JSON, one entry per Config name, so they survive a restart.
 */
public class VellezaConfig {

    private static final String PREFERENCES = "VellezaConfig";
    /**
     * A single Gson instance serves every read and write; Gson instances are thread-safe, so
     * sharing one is fine.
     */
    private static final Gson gson = new Gson();
    /**
     * Stays null until setSystemLocale is called.
     */
    private static Locale systemLocale;

    /**
     * Time of the user's last activity; 0 when nothing is recorded.
     */
    public static long lastActiveTime;

    /**
     * Each constant's name() is its preferences key, so renaming a constant orphans the value
     * already stored under the old name.
     */
    public enum Config {
        CurUser, CurClientUser, CurUcsClientUser, AutoLogin, VellezaToken, DeviceIEMI, PushEnable,
        ScreenWidth, ScreenHeight, CurMainIotConfig, DeviceBinds, CurDeviceBind, CurDevice, InfraredDeviceList
    }

    /**
     * Each constant pairs a numeric device type id with a name; support starts true.
     */
    public enum SupportDeivceType {
        DesktopRobot(1, "DesktopRobot"),
        SmartRobot_MiKa(2, "MiKa"),
        HongKaiDesktopRobot(3, "HongKaiDesktopRobot"),
        KfcRobot(4, "KfcRobot"),
        SmartRobot_XiaoE(5, "XiaoE"),
        SmartRobot_JiaYuan(6, "JiaYuan");

        private final int type;
        public final String name;
        /**
         * This is mutable state on a shared enum constant, so a change is seen app-wide for the
         * life of the process. It is never written to preferences.
         */
        private boolean support = true;

        SupportDeivceType(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setSupport(boolean support) {
            this.support = support;
        }

        public boolean isSupport() {
            return support;
        }

        /**
         * Linear search by id; an id that no constant carries, such as 7, gives null.
         */
        public static SupportDeivceType getSmartRobot(int type) {
            for (SupportDeivceType t : values()) {
                if (t.type == type) return t;
            }
            return null;
        }

        /**
         * The ids of the supported types, comma separated, e.g. "5,6".
         */
        public static String getAllSupportDeviceTypeStr() {
            StringBuilder sb = new StringBuilder();
            for (SupportDeivceType t : values()) {
                // For example, if the first four types are switched off, only 5 and 6 remain, and
                // the result is "5,6".
                if (!t.support) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append(t.type);
            }
            return sb.toString();
        }
    }

    /**
     * Loads the stored user and the current device into the cache.
     */
    public static void init() {
        // The results are discarded; these calls only load the two entries into the in-memory map
        // so that later reads skip JSON parsing.
        getObject(Config.CurUser, VellezaUser.class);
        getObject(Config.CurDeviceBind, Device_Bind.class);
    }

    private static SharedPreferences preferences() {
        return VellezaApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Config key, Class<T> clz) {
        // A cached value wins even if preferences changed since it was cached. On a miss, the
        // stored JSON is parsed as clz and cached only when the result is non-null. Because of the
        // unchecked cast, a clz that differs from the cached value's class fails at the caller's
        // assignment, not here.
        Object value = VellezaApplication.configValues.get(key);
        if (value == null) {
            String json = preferences().getString(key.name(), null);
            if (json != null) {
                value = gson.fromJson(json, clz);
                if (value != null) VellezaApplication.configValues.put(key, value);
            }
        }
        return (T) value;
    }

    public static <T> List<T> getList(Config key, Class<T> clz) {
        List<T> list = null;
        Object value = VellezaApplication.configValues.get(key);
        // A cached value is turned back into JSON, so both sources go through the same parsing and
        // the caller gets a new list of new objects, never the cached instance.
        String json = value != null ? gson.toJson(value) : preferences().getString(key.name(), null);
        if (json != null) {
            JsonElement elem = new JsonParser().parse(json);
            // A missing key or JSON that is not an array gives null; an empty array gives an empty
            // list.
            if (elem.isJsonArray()) {
                list = new ArrayList<>();
                for (JsonElement item : (JsonArray) elem) list.add(gson.fromJson(item, clz));
            }
        }
        return list;
    }

    /**
     * A null value removes the setting.
     */
    public static void putObject(Config key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            VellezaApplication.configValues.remove(key);
            editor.remove(key.name());
        } else {
            VellezaApplication.configValues.put(key, value);
            editor.putString(key.name(), gson.toJson(value));
        }
        // apply writes to disk asynchronously, but the in-memory map is already updated, so reads
        // made straight afterwards see the new value.
        editor.apply();
    }

    public static boolean isLoggedIn() {
        return getObject(Config.CurUser, VellezaUser.class) != null;
    }

    /**
     * The stored user is still signed in.
     */
    public static boolean checkLogin() {
        VellezaUser user = getObject(Config.CurUser, VellezaUser.class);
        return user != null && user.isLogined();
    }

    public static String getCurLoginName() {
        VellezaUser user = getObject(Config.CurUser, VellezaUser.class);
        return user == null ? null : user.getLoginName();
    }

    /**
     * Makes the bind the current device, which the main IoT config then addresses; null clears
     * it.
     */
    public static void switchCurrentDevice(Device_Bind bind) {
        putObject(Config.CurDeviceBind, bind);
        // CurDevice is stored as its own entry so that getCurrentDevice can read it without going
        // through the bind.
        putObject(Config.CurDevice, bind == null ? null : bind.Dev);
        IotConfig iotConfig = getObject(Config.CurMainIotConfig, IotConfig.class);
        // The IoT config is re-addressed only if one exists. It is the cached instance, changed in
        // place, so putObject is still needed to persist the new remoteAddress.
        if (iotConfig != null) {
            iotConfig.remoteAddress = bind == null ? null : bind.Serialnumber;
            putObject(Config.CurMainIotConfig, iotConfig);
        }
    }

    public static Device getCurrentDevice() {
        Device device = getObject(Config.CurDevice, Device.class);
        // Without a separate CurDevice entry, this falls back to the Dev embedded in the stored
        // bind.
        if (device == null) {
            Device_Bind bind = getObject(Config.CurDeviceBind, Device_Bind.class);
            if (bind != null) device = bind.Dev;
        }
        return device;
    }

    /**
     * The serial number of the current robot, which is also its user id on the call and chat
     * services; null without a current robot.
     */
    public static String getUserId() {
        Device device = getCurrentDevice();
        // The device's own SerialNumber is preferred; the bind's Serialnumber field is used only
        // when that is missing.
        if (device != null && device.SerialNumber != null) return device.SerialNumber;
        Device_Bind bind = getObject(Config.CurDeviceBind, Device_Bind.class);
        return bind == null ? null : bind.Serialnumber;
    }

    /**
     * True when the user has at least one bound device.
     */
    public static boolean checkDeviceBinds(Context context, List<Device_Bind> binds) {
        // A null list and an empty list both give false.
        return binds != null && !binds.isEmpty();
    }

    public static String getActionPrefix() {
        return "com.velleza.smartrobot";
    }

    public static void setSystemLocale(Locale locale) {
        systemLocale = locale;
    }

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    public static Configuration getLocaleConfiguration(Locale locale, Context context) {
        // Copies the current configuration so the context's own one is not changed; only the
        // locale differs in the copy.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return config;
    }
}
