/*
 * Model of a robot record from the backend: serial, name, numeric type, last location with its
 * online flag, and the device config with the infrared switch. Gson stores it as the CurDevice
 * setting, using the field names as JSON keys, so renaming a field loses stored data.
 */
package com.velleza.smartrobot.entity;

import java.io.Serializable;

/**
 * A robot as the backend describes it.
 */
public class Device implements Serializable {
    public String SerialNumber;
    public String DeviceName;
    public int DeviceTypeID;
    public Location LastLocation;
    /**
     * Nested as its own Serializable class so the whole record, config included, can go into an
     * Intent or Bundle.
     */
    public DeviceConfig SHX520Device_Config;

    public static class Location implements Serializable {
        public boolean IsOnline;
    }

    public static class DeviceConfig implements Serializable {
        public boolean Infrared_State;

        public boolean getInfrared_State() {
            return Infrared_State;
        }

        public void setInfrared_State(boolean infrared_State) {
            Infrared_State = infrared_State;
        }
    }

    public int getDeviceTypeID() {
        return DeviceTypeID;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }
}
