/*
 * Clamps air-conditioner settings into the code library's ranges. For example, temperature 35
 * becomes 30, mode 0 becomes 1, and wind speed -1 becomes 0.
 */
package com.quavarel.mobile.sdk.db;

/**
 * 红外码库的取值范围：空调的运行模式 1..4、风速 0..3、温度 16..30 度。超出范围的值取最近的一端。
 */
public final class InfraredCodec {

    private InfraredCodec() {
    }

    public static int normalizeRunningMode(int mode) {
        return Math.max(1, Math.min(4, mode));
    }

    public static int normalizeWindSpeed(int speed) {
        return Math.max(0, Math.min(3, speed));
    }

    public static int normalizeTemperature(int temperature) {
        return Math.max(16, Math.min(30, temperature));
    }
}
