/*
 * Writes log entries to logcat, mapping each LogLevel to the matching android.util.Log call, and
 * sends raw messages to Log.e under the tag "LogUtils". A single instance is created lazily
 * through double-checked locking on a volatile field.
 */
package com.quavarel.mobile.sdk.log;

import android.util.Log;

final class LogcatLogger extends AbstractLogger {

    private static volatile LogcatLogger instance;

    private LogcatLogger() {
        // Enabled from construction, unlike CloudLogger, which starts disabled.
        setEnabled(true);
        setWriteEnabled(true);
    }

    public static LogcatLogger getInstance() {
        if (instance == null) {
            synchronized (LogcatLogger.class) {
                if (instance == null) {
                    instance = new LogcatLogger();
                }
            }
        }
        return instance;
    }

    @Override
    protected void writeLog(String tag, String msg, LogLevel logLevel) {
        switch (logLevel) {
            case VERBOSE:
                Log.v(tag, msg);
                break;
            case DEBUG:
                Log.d(tag, msg);
                break;
            case INFO:
                Log.i(tag, msg);
                break;
            case WARN:
                Log.w(tag, msg);
                break;
            case ERROR:
                Log.e(tag, msg);
                break;
            // Levels other than the five listed produce no output.
            default:
                break;
        }
    }

    @Override
    protected void writeRaw(String msg) {
        Log.e("LogUtils", msg);
    }
}
