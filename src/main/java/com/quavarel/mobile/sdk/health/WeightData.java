/*
 * A single weight reading, built only through fromJson from a cloud record and exposed through
 * getters with no setters.
 */
package com.quavarel.mobile.sdk.health;

import org.json.JSONObject;

import com.quavarel.mobile.sdk.util.DeviceInfo;

/**
 * 体重记录
 */
public class WeightData {

    private float weight;
    private long measureTime;

    /**
     * Keys as the cloud sends them: "weight" and "measure_time" (server time).
     */
    static WeightData fromJson(JSONObject json) {
        WeightData data = new WeightData();
        // A missing or non-numeric weight makes optDouble return NaN, which is kept as a float
        // NaN.
        data.weight = (float) json.optDouble("weight");
        // A missing measure_time reaches DeviceInfo.parseTime as an empty string.
        data.measureTime = DeviceInfo.parseTime(json.optString("measure_time"));
        return data;
    }

    public float getWeight() {
        return weight;
    }

    public long getMeasureTime() {
        return measureTime;
    }
}
