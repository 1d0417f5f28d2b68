/*
 * Base for the logging channels. The four level methods drop a message when the logger is disabled
 * or the message is below the configured level; otherwise they hand it to the subclass's writeLog.
 * print bypasses both checks and calls writeRaw only when writes are enabled.
 */
package com.quavarel.mobile.sdk.log;

/**
 * 日志抽象基类，实现基于级别的日志过滤和委托格式化写入。
 * <p>此类为包级私有类，供各日志通道（Logcat、本地文件、网络）继承，
 * 统一管理日志级别判断和开关控制，具体的输出格式由子类通过钩子方法 {@link #writeLog} 和 {@link #writeRaw} 定义。</p>
 */
abstract class AbstractLogger {

    private boolean enabled = true;
    private boolean writeEnabled = true;

    /**
     * Never changed in this class, so it stays VERBOSE. A message passes when this level's value
     * is not greater than the value of the message's level.
     */
    private LogLevel level = LogLevel.VERBOSE;

    protected AbstractLogger() {

    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void setWriteEnabled(boolean enabled) {
        this.writeEnabled = enabled;
    }

    final void debug(String tag, String msg) {
        if (!enabled || level.getValue() > LogLevel.DEBUG.getValue()) {
            return;
        }

        writeLog(tag, msg, LogLevel.DEBUG);
    }

    final void info(String tag, String msg) {
        if (!enabled || level.getValue() > LogLevel.INFO.getValue()) {
            return;
        }

        writeLog(tag, msg, LogLevel.INFO);
    }

    final void warn(String tag, String msg) {
        if (!enabled || level.getValue() > LogLevel.WARN.getValue()) {
            return;
        }

        writeLog(tag, msg, LogLevel.WARN);
    }

    final void error(String tag, String msg) {
        if (!enabled || level.getValue() > LogLevel.ERROR.getValue()) {
            return;
        }

        writeLog(tag, msg, LogLevel.ERROR);
    }

    protected abstract void writeLog(String tag, String msg, LogLevel level);

    /**
     * Checks only writeEnabled, not enabled or level, so raw text still goes out when level
     * logging has been switched off.
     */
    final void print(String msg) {
        if (writeEnabled) {
            writeRaw(msg);
        }
    }

    protected abstract void writeRaw(String msg);
}
