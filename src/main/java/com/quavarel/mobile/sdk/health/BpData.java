/*
 * A single blood-pressure reading with pulse, built only through fromJson from a cloud record and
 * exposed through getters with no setters.
 */
package com.quavarel.mobile.sdk.health;

import org.json.JSONObject;

import com.quavarel.mobile.sdk.util.DeviceInfo;

/**
 * 血压记录（mmHg）
 */
public class BpData {

    private int systolicPressure;
    private int diastolicPressure;
    private int heartRate;
    private long measureTime;

    /**
     * Keys as the cloud sends them: "systolic", "diastolic", "heart_rate" and "measure_time"
     * (server time).
     */
    static BpData fromJson(JSONObject json) {
        BpData data = new BpData();
        // optInt returns 0 for a missing or non-numeric key, so a 0 in any of these three fields
        // can mean the value was absent as well as zero.
        data.systolicPressure = json.optInt("systolic");
        data.diastolicPressure = json.optInt("diastolic");
        data.heartRate = json.optInt("heart_rate");
        // A missing measure_time reaches DeviceInfo.parseTime as an empty string.
        data.measureTime = DeviceInfo.parseTime(json.optString("measure_time"));
        return data;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getMeasureTime() {
        return measureTime;
    }
}
