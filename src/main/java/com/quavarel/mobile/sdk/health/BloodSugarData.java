/*
 * A single blood-sugar reading, built only through fromJson from a cloud record and exposed
 * through getters with no setters.
 */
package com.quavarel.mobile.sdk.health;

import org.json.JSONObject;

import com.quavarel.mobile.sdk.util.DeviceInfo;

/**
 * 血糖记录（mmol/L）
 */
public class BloodSugarData {

    private float bloodSugar;
    private long measureTime;

    /**
     * Keys as the cloud sends them: "blood_sugar" and "measure_time" (server time).
     */
    static BloodSugarData fromJson(JSONObject json) {
        BloodSugarData data = new BloodSugarData();
        // A missing or non-numeric blood_sugar makes optDouble return NaN, which is kept as a
        // float NaN.
        data.bloodSugar = (float) json.optDouble("blood_sugar");
        // A missing measure_time reaches DeviceInfo.parseTime as an empty string.
        data.measureTime = DeviceInfo.parseTime(json.optString("measure_time"));
        return data;
    }

    public float getBloodSugar() {
        return bloodSugar;
    }

    public long getMeasureTime() {
        return measureTime;
    }
}
