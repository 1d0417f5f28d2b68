/*
 * Maps each device kind to the integer the cloud uses for it (dev_type) and to a Chinese display
 * name. A lookup by integer scans every value and falls back to UNKNOWN or to a default the caller
 * gives.
 */
package com.quavarel.mobile.sdk.bean;

/**
 * 设备类型。云端以整数（dev_type）表示，见 {@link #toInt()}。
 */
public enum DeviceType {
    /**
     * Codes run from 0 to 51 with no gaps and no repeats, so a lookup finds at most one match.
     */
    UNKNOWN(0, "未知设备"),
    UNIVERSAL_LOWPOWER_DEVICE(1, "通用低功耗设备"),
    UNIVERSAL_POWER_DEVICE(2, "通用供电设备"),
    SUPER_KEY_1(3, "一键超级按键"),
    SUPER_KEY_2(4, "两键超级按键"),
    SUPER_KEY_3(5, "三键超级按键"),
    SUPER_KEY_5(6, "五键超级按键"),
    SUPER_KEY_9(7, "九键超级按键"),
    WISE_CURTAIN(8, "智能窗帘"),
    SOCKET(9, "插座"),
    REMOTE_CONTROL(10, "遥控器"),
    TEMP_HUM_METER(11, "温湿度计"),
    BODY_SENSOR(12, "人体感应器"),
    LIGHT_SENSOR(13, "光照感应器"),
    PEDOMETER(14, "计步器"),
    BLOOD_PRESSURE_MONITOR(15, "血压计"),
    HEALTH_SCALE(16, "体重秤"),
    EAR_THERMOMETER(17, "耳温枪"),
    LIGHT(18, "灯"),
    ELECTRICITY_SOCKET(19, "计量插座"),
    WHITE_LED(20, "白光灯"),
    COLOR_LED(21, "彩光灯"),
    SPEAKER(22, "音箱"),
    CAMERA(23, "摄像头"),
    GESTURE_PANEL(24, "手势面板"),
    SENSOR_SWITCH_POWER(25, "感应开关"),
    SENSOR_SWITCH_LOWPOWER(26, "低功耗感应开关"),
    CEILIING_LED(27, "吸顶灯"),
    NEAR_DISTANCE_SENSOR(28, "近距离感应器"),
    DISTANCE_SENSOR(29, "距离感应器"),
    GAS_SENSOR(30, "燃气感应器"),
    SMOKE_SENSOR(31, "烟雾感应器"),
    DOOR_SENSOR(32, "门磁"),
    DIMMING_LED(33, "调光灯"),
    TEMPADJUSTING_LED(34, "色温灯"),
    SUPER_REMOTE_CONTROL(35, "超级遥控器"),
    SMART_REMOTE_CONTROL(36, "智能遥控器"),
    TRANSIT(37, "中继器"),
    TOUCH_SWITCH(38, "触摸开关"),
    SOCKET_PANEL(39, "插座面板"),
    SCENE_PANEL(40, "场景面板"),
    SMART_LOCK(41, "智能门锁"),
    WINDOW_SLIDING(42, "推窗器"),
    WISE_TV(43, "智能电视"),
    OTT_BOX(44, "网络盒子"),
    STB_BOX(45, "机顶盒"),
    INFRARED_CONTROLED_TV(46, "电视"),
    AIR_CONDITIONER(47, "空调"),
    WISE_PANEL(48, "智能面板"),
    GLUCOSE_METER(49, "血糖仪"),
    HUB_ROUTER(50, "家庭主机"),
    CONSTANT_TEMP_HUM(51, "恒温恒湿器");

    /**
     * The cloud's integer for this kind: toInt returns it, and get matches on it.
     */
    private final int code;
    private final String name;

    DeviceType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int toInt() {
        return code;
    }

    /**
     * 显示名称
     */
    public String getName() {
        return name;
    }

    /**
     * UNKNOWN for a code the SDK does not know.
     */
    public static DeviceType get(int code) {
        // For example, get(23) gives CAMERA and get(99) gives UNKNOWN.
        return get(code, UNKNOWN);
    }

    /**
     * Scans values() on each call. Passing null as the default lets a caller tell an unrecognised
     * code apart from a real UNKNOWN(0), as queryDumbDeviceList does.
     */
    public static DeviceType get(int code, DeviceType defaultType) {
        for (DeviceType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return defaultType;
    }
}
