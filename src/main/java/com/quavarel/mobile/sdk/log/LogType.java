package com.quavarel.mobile.sdk.log;

/**
 * 日志输出通道
 */
public enum LogType {
    /** Logcat */
    LOGCAT,
    /** 本地文件 */
    FILE,
    /** 上传云端 */
    NETWORK
}
