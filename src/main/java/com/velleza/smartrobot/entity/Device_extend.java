package com.velleza.smartrobot.entity;

/**
 * Data a robot keeps on the backend under a key, e.g. its infrared devices.
 */
public class Device_extend {
    public String Serialnumber;
    public String Key;
    public String Conntext;

    public static Device_extend findDevice_extend(Device_extend[] items, String serial, String key) {
        if (items == null) return null;
        for (Device_extend item : items) {
            if (item != null && serial != null && serial.equals(item.Serialnumber) && key != null && key.equals(item.Key)) {
                return item;
            }
        }
        return null;
    }
}
