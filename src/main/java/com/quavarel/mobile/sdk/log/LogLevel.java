/*
 * Five levels, each carrying an int that rises from 2 for VERBOSE to 6 for ERROR.
 */
package com.quavarel.mobile.sdk.log;

/**
 * 日志级别，按严重程度升序。
 */
enum LogLevel {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
