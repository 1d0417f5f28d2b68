/*
 * A singleton QueuedFileLogger that writes to LogFiles.getErrFile. getInstance uses double-checked
 * locking on a volatile field and keeps only the application context, so the first caller's
 * context is the one used, and contexts passed later are ignored.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;

import java.io.File;

/**
 * error 级别的日志另写一份到本地 err 目录。
 */
final class ErrorLogger extends QueuedFileLogger {

    private static volatile ErrorLogger instance;

    private ErrorLogger(Context context) {
        super(context);
    }

    static ErrorLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (ErrorLogger.class) {
                if (instance == null) {
                    instance = new ErrorLogger(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected File getSessionFile(Context context) {
        return LogFiles.getErrFile(context);
    }
}
