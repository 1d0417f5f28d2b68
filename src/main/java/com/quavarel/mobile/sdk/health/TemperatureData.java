/*
 * A single body-temperature reading, built only through fromJson from a cloud record and exposed
 * through getters with no setters.
 */
package com.quavarel.mobile.sdk.health;

import org.json.JSONObject;

import com.quavarel.mobile.sdk.util.DeviceInfo;

/**
 * 体温记录（℃）
 */
public class TemperatureData {

    private float temperature;
    private long measureTime;

    /**
     * Keys as the cloud sends them: "temperature" and "measure_time" (server time).
     */
    static TemperatureData fromJson(JSONObject json) {
        TemperatureData data = new TemperatureData();
        // A missing or non-numeric temperature makes optDouble return NaN, which is kept as a
        // float NaN.
        data.temperature = (float) json.optDouble("temperature");
        // A missing measure_time reaches DeviceInfo.parseTime as an empty string.
        data.measureTime = DeviceInfo.parseTime(json.optString("measure_time"));
        return data;
    }

    public float getTemperature() {
        return temperature;
    }

    public long getMeasureTime() {
        return measureTime;
    }
}
