package com.velleza.smartrobot.entity;

import com.google.gson.Gson;

import java.util.Collection;

/**
 * Turns the infrared devices into the JSON array stored on the backend.
 */
public class DeviceSerializer {
    public static Object serializeCollect(Collection<InfraredDevice> devices) {
        return new Gson().toJsonTree(devices);
    }
}
