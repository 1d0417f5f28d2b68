/*
 * A singleton QueuedFileLogger that writes to LogFiles.getLogFile. getInstance uses double-checked
 * locking on a volatile field and keeps only the application context, so the first caller's
 * context is the one used, and contexts passed later are ignored.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;

import java.io.File;

/**
 * 全部级别的日志写入本地 log 目录。
 */
final class FileLogger extends QueuedFileLogger {

    private static volatile FileLogger instance;

    private FileLogger(Context context) {
        super(context);
    }

    static FileLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected File getSessionFile(Context context) {
        return LogFiles.getLogFile(context);
    }
}
