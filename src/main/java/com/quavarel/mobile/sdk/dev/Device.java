/*
 * Holds the identity, type, address, naming, location and production data shared by device
 * subclasses. It is Serializable so deepClone can copy a whole device, subclass fields included,
 * through an in-memory Java serialization round trip. Subclasses implement the callback variants
 * of setName and setLocation, while the plain setters only change local fields. getDefaultAction
 * turns a device into a scene action through ActionFactory and then fills in a default command.
 * The nested Location enum maps between stored labels and localized display names, and ProductCode
 * groups numeric product codes by device kind.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.scene.Action;
import com.quavarel.mobile.sdk.scene.ActionFactory;
import com.quavarel.mobile.sdk.scene.DevAction;
import com.quavarel.mobile.sdk.scene.SecurityAction;
import android.support.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Keep
public abstract class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private DeviceType type;    //设备类型
    /**
     * Sent with every command as addr, alongside the device id.
     */
    private String addr;
    private String chipId;    //芯片ID
    private String name;    //设备名称
    private Location location;    //安装位置（客厅，次卧，主卧，书房等）
    //生产相关
    private String model;    //型号
    private String factory;    //制造商
    /**
     * Combined with the type to pick the command protocol, and sent with each command as
     * product_code.
     */
    private int productCode;    //产品码

    /**
     * Set per instance at construction to the runtime subclass name (for a ColorLED, the ColorLED
     * class name) and serialized with the other fields. Being public, it can be overwritten by
     * callers.
     */
    public String className = this.getClass().getName();

    public Device() {
    }

    public String getId() {
        return id;
    }

    public DeviceType getType() {
        return type;
    }

    public String getAddr() {
        return addr;
    }

    public String getChipId() {
        return chipId;
    }

    public String getName() {
        return this.name;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getModel() {
        return model;
    }

    public String getFactory() {
        return factory;
    }

    public int getProductCode() {
        return productCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }

    /**
     * Beep support depends only on type; a null type or any type not listed returns false.
     */
    public boolean isSupportBeep() {
        return type == DeviceType.SOCKET
                || type == DeviceType.LIGHT
                || type == DeviceType.SUPER_KEY_1
                || type == DeviceType.SUPER_KEY_2
                || type == DeviceType.SUPER_KEY_3
                || type == DeviceType.SUPER_KEY_5
                || type == DeviceType.SUPER_KEY_9
                || type == DeviceType.SENSOR_SWITCH_POWER
                || type == DeviceType.SENSOR_SWITCH_LOWPOWER
                || type == DeviceType.WISE_CURTAIN
                || type == DeviceType.GESTURE_PANEL
                || type == DeviceType.REMOTE_CONTROL
                || type == DeviceType.NEAR_DISTANCE_SENSOR
                || type == DeviceType.DISTANCE_SENSOR
                || type == DeviceType.BODY_SENSOR
                || type == DeviceType.DOOR_SENSOR;
    }

    /**
     * Unlike the one-argument setters, these take a callback and are left entirely to subclasses
     * to carry out.
     */
    public abstract void setLocation(Location location, BrandCallback callback);

    public abstract void setName(String name, BrandCallback callback);

    public Action getDefaultAction() {
        DevAction actionObj = null;
        // The factory gets empty cmd, cmd content and cmd type, so the branches below must supply
        // the real command.
        Action action = ActionFactory.create(getId(), getType(), this.getAddr(), "", "", "", 0, this.getProductCode());
        if (action != null) {
            // Device actions take their defaults from the action itself. Security actions are
            // fixed to an open command of type security with empty content. Any other Action is
            // returned as the factory built it, and a null from the factory is returned as null.
            if (action instanceof DevAction) {
                actionObj = (DevAction) action;
                actionObj.setCmd(actionObj.getDefaultCmd());
                actionObj.setCmdContent(actionObj.getDefaultCmdContent());
                actionObj.setCmdType(actionObj.getDefaultCmdType());
            } else if (action instanceof SecurityAction) {
                SecurityAction securityActionObj = (SecurityAction) action;
                securityActionObj.setCmd("open");
                securityActionObj.setCmdContent("");
                securityActionObj.setCmdType("security");
            }
        }
        return action;
    }

    /**
     * Copies by serializing and deserializing, so every object reachable from this device,
     * subclass fields included, must be Serializable.
     */
    public Device deepClone() {
        Device newDevice = null;

        ByteArrayOutputStream bos = null;
        ObjectOutputStream ous = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            bos = new ByteArrayOutputStream();
            ous = new ObjectOutputStream(bos);
            ous.writeObject(this);
            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);
            newDevice = (Device) ois.readObject();
        } catch (Exception e) {
        } finally {
            // All four closes share one try, so an exception from an earlier close skips the later
            // ones.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (ous != null) {
                    ous.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
            }
        }
        // If writing or reading failed, the original instance comes back instead of a copy, so
        // callers can't count on getting a separate object.
        return newDevice == null ? this : newDevice;
    }

    /**
     * Each constant stores a fixed Chinese label, returned by toString and matched by get.
     * getLocateValue instead returns a string resource for display.
     */
    public enum Location {
        LIVING_ROOM("客厅") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_living_room);
            }
        },
        MASTER_BEDROOM("主卧") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_master_bedroom);
            }
        },
        SECOND_BEDROOM("次卧") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_second_bedroom);
            }
        },
        DINING_ROOM("餐厅") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_dining_room);
            }
        },
        KITCHEN("厨房") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_kitchen);
            }
        },
        BATHROOM("卫浴间") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_bathroom);
            }
        },
        STUDY("书房") {
            @Override
            public String getLocateValue() {
                return ResourceUtil.getString(R.string.cy_location_study);
            }
        };

        private String value;

        Location(String value) {
            this.value = value;
        }

        /**
         * Display text comes from resources, so it can differ from the stored label that toString
         * returns.
         */
        public abstract String getLocateValue();

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matches on the stored label, not the enum name or display text. Null or any unknown
         * string falls back to LIVING_ROOM. For example, get("KITCHEN") returns LIVING_ROOM, while
         * get("厨房") returns KITCHEN.
         */
        public static Location get(String s) {
            Location[] vals = Location.values();
            for (Location val : vals) {
                if (val.toString().equals(s)) {
                    return val;
                }
            }
            return LIVING_ROOM;
        }
    }

    /**
     * Numeric product codes grouped by device kind as labelled in the comments. Several kinds
     * carry two or three codes, each repeated in its constant's name.
     */
    public static class ProductCode {

        // 智能插座
        public static final int DEV_WISE_SOCKET_770 = 770;
        public static final int DEV_WISE_SOCKET_1541 = 1541;
        // 触屏开关
        public static final int DEV_TOUCH_SWITCH_769 = 769;
        // 音响面板
        public static final int DEV_SPEAKER_MUSIC_PANEL = 63056;
        // 智能电视盒子
        public static final int DEV_WISE_BOX_63008 = 63008;
        // 智能电视
        public static final int DEV_WISE_TV_63003 = 63003;
        // 智能窗帘
        public static final int DEV_WISE_CURTAIN_1537 = 1537;
        // 智能门锁
        public static final int DEV_WISE_DOOR_LOCK_1581 = 1581;
        public static final int DEV_LED_TEMP_1539 = 1539;
        public static final int DEV_LED_TEMP_1540 = 1540;
        // RGB LED彩灯
        public static final int DEV_COLOR_LED_1553 = 1553;
        public static final int DEV_COLOR_LED_1554 = 1554;
        public static final int DEV_COLOR_LED_1560 = 1560;
        // 彩温灯
        public static final int DEV_COLOR_TEMP_LED_1558 = 1558;
        // 插座面板
        public static final int DEV_SOCKET_PANEL_1555 = 1555;
        // 血压仪
        public static final int DEV_BLOOD_PRESSURE_MONITOR_1583 = 1583;
        public static final int DEV_BLOOD_PRESSURE_MONITOR_514 = 514;
    }
}
