package com.velleza.smarthome.cylife.util;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.velleza.smarthome.cylife.R;

import java.util.List;

/**
 * What the screens show and offer per device type: icons, battery, channels and light controls.
 */
public class DeviceIconUtils {

    /**
     * The icon for a device in the given state; ctlType (nullable) is the remote-control type of
     * an infrared device and does not change the icon here.
     */
    public static int getDeviceIconRes(DeviceType type, String ctlType, DumbDevice.SwitchStatus status) {
        if (type == DeviceType.SMART_LOCK)
            return status == DumbDevice.SwitchStatus.ON ? R.drawable.icon_dev_door_lock_open : R.drawable.icon_dev_door_lock_close;
        if (status == DumbDevice.SwitchStatus.ON)
            return R.drawable.cy_icon_dev_on;
        return status == DumbDevice.SwitchStatus.OFF ? R.drawable.cy_icon_dev_off : R.drawable.cy_icon_dev_unknown;
    }

    /**
     * Health devices shared by two people (blood pressure monitor) have two channels, the others
     * one.
     */
    public static int getChannelCount(DeviceType type, int productCode) {
        return type == DeviceType.BLOOD_PRESSURE_MONITOR ? 2 : 1;
    }

    public static DumbDevice findDeviceByAddr(List<DumbDevice> devices, String addr) {
        if (devices == null || addr == null)
            return null;
        for (DumbDevice d : devices)
            if (addr.equals(d.getAddr()))
                return d;
        return null;
    }

    /**
     * Devices that are switched on and off (their list status is their switch status).
     */
    public static boolean hasSwitchStatus(DeviceType type) {
        switch (type) {
            case SOCKET:
            case SOCKET_PANEL:
            case ELECTRICITY_SOCKET:
            case LIGHT:
            case WHITE_LED:
            case COLOR_LED:
            case CEILIING_LED:
            case DIMMING_LED:
            case TEMPADJUSTING_LED:
            case TOUCH_SWITCH:
            case WISE_CURTAIN:
            case WINDOW_SLIDING:
            case SMART_LOCK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Mains-powered devices, which show no battery.
     */
    public static boolean isWithoutBattery(DeviceType type) {
        switch (type) {
            case SOCKET:
            case SOCKET_PANEL:
            case ELECTRICITY_SOCKET:
            case LIGHT:
            case WHITE_LED:
            case COLOR_LED:
            case CEILIING_LED:
            case DIMMING_LED:
            case TEMPADJUSTING_LED:
            case TOUCH_SWITCH:
            case WISE_CURTAIN:
            case WINDOW_SLIDING:
            case REMOTE_CONTROL:
            case SUPER_REMOTE_CONTROL:
            case SMART_REMOTE_CONTROL:
            case INFRARED_CONTROLED_TV:
            case AIR_CONDITIONER:
            case SENSOR_SWITCH_POWER:
            case UNIVERSAL_POWER_DEVICE:
            case WISE_PANEL:
            case TRANSIT:
                return true;
            default:
                return false;
        }
    }

    /**
     * A battery type built as a mains-powered product: the gas sensor.
     */
    public static boolean isNoBatteryProduct(DeviceType type, int productCode) {
        return type == DeviceType.GAS_SENSOR;
    }

    public static boolean isBrightnessSupported(LEDLight light) {
        switch (light.getType()) {
            case WHITE_LED:
            case COLOR_LED:
            case CEILIING_LED:
            case DIMMING_LED:
            case TEMPADJUSTING_LED:
                return true;
            default:
                return false;
        }
    }

    public static boolean isColorTempCapable(LEDLight light) {
        return light.getType() == DeviceType.TEMPADJUSTING_LED;
    }
}
