/*
 * Routes SDK logging to the Logcat, file, error and cloud channels, and captures uncaught
 * exceptions. init must run first. It fetches each channel's singleton, installs a crash handler
 * that writes a report through print on the Logcat, file and cloud channels, and connects the
 * cloud channel's listener to RemoteLogUploader. Until init sets initialized, the level methods
 * return without output. After that, each level method applies the tag filter and forwards to
 * every channel; error is the only one that also reaches the error channel.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 *
 * 日志统一管理器，整个 SDK 的日志入口。
 * <p>聚合多个日志通道（Logcat、本地文件、错误日志、网络），按日志级别过滤后分发。
 * <p>内置 {@link Thread.UncaughtExceptionHandler} 捕获未处理异常，写入各日志通道。
 * <p>支持按标签过滤（设定 {@link #SPECIAL_TAG} 后只输出该标签日志）。</p>
 *
 */
public final class LogManager {
    private static Context appContext;
    private static LogcatLogger logcatLogger;
    private static FileLogger fileLogger;
    private static ErrorLogger errorLogger;
    private static CloudLogger networkLogger;
    private static Thread.UncaughtExceptionHandler defaultUncaughtHandler;
    /**
     * Milliseconds the crash handler pauses after printing a non-empty report. There is no pause
     * when the report is empty.
     */
    private static long crashDelayMillis = 2000;

    private static boolean initialized = false;

    /**
     * 特殊标签，当仅输出指定标签Log时使用
     */
    public static String SPECIAL_TAG = "special_tag";
    /**
     * 是否仅输出集中标签的Log
     */
    private static boolean specialTagOnly = false;

    /**
     * 初始化日志
     * <p>此时将创建自定义UncaughtExceptionHandler，捕获程序崩溃并写入记录日志。</p>
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();

        logcatLogger = LogcatLogger.getInstance();
        fileLogger = FileLogger.getInstance(appContext);
        errorLogger = ErrorLogger.getInstance(appContext);
        networkLogger = CloudLogger.getInstance();

        //捕获程序崩溃
        if (defaultUncaughtHandler == null) {
            defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The earlier handler is reinstalled first, so any further uncaught exception, on
                // this or another thread, goes to it rather than to this handler.
                Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtHandler);

                String crashInfo = null;
                PrintWriter writer = null;
                try {
                    StringWriter sw = new StringWriter();
                    writer = new PrintWriter(sw);
                    // The report starts with the throwable's message, and PrintWriter.append
                    // writes "null" when that message is null. The stack trace follows.
                    writer.append(e.getMessage());
                    e.printStackTrace(writer);

                    Log.getStackTraceString(e);

                    // Walks getCause until it returns null and prints each cause's full trace as
                    // well.
                    Throwable cause = e.getCause();
                    while (cause != null) {
                        cause.printStackTrace(writer);

                        cause = cause.getCause();
                    }

                    crashInfo = sw.toString();
                    crashInfo = buildReport(crashInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }

                // When building the report failed or produced empty text, nothing is printed and
                // there is no pause, but the earlier handler still runs.
                if (!TextUtils.isEmpty(crashInfo)) {
                    try {
                        // print skips the level and enabled checks, so the report goes out even if
                        // setLogEnabled has switched a channel off. The error channel does not
                        // receive the report.
                        logcatLogger.print(crashInfo);
                        fileLogger.print(crashInfo);
                        networkLogger.print(crashInfo);
                    } catch (Exception ex) {
                        // 忽略输出失败
                    }

                    try {
                        //等待异步输出方式执行完毕。此策略依赖于输出方式执行时间
                        TimeUnit.MILLISECONDS.sleep(crashDelayMillis);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                defaultUncaughtHandler.uncaughtException(t, e);
            }

            // Layout: a "#" line with device info, the system info, an AndroidRuntime marker line,
            // the trace, and a closing "#end" line.
            private String buildReport(String crashInfo) {
                StringBuilder sb = new StringBuilder();

                sb.append("#").append(DeviceInfo.getDeviceInfo()).append("\n")
                  .append(LogFiles.buildSystemInfo(appContext)).append("\n")
                  .append("#-------AndroidRuntime-------\n")
                  .append(crashInfo).append("\n")
                  .append("#end");

                return sb.toString();
            }
        });

        // remoteLogger is a static field initialized when the class loads, so it is already set
        // here. This call routes CloudLogger's callbacks to RemoteLogUploader.
        addLogListener(remoteLogger);

        // Set last, so level calls made while init is still running are dropped.
        initialized = true;
    }

    /**
     * 恢复原始的未捕获异常处理器
     */
    public static void restoreUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtHandler);
    }

    /**
     * With specialTagOnly false, every tag passes. When it is true, only tags equal to SPECIAL_TAG
     * pass, and tag must then be non-null because equals is called on it.
     */
    private static boolean shouldLog(String tag) {
        //当仅输出集中标签时，只要当前标签不是集中标签，就跳过
        if (specialTagOnly && !tag.equals(SPECIAL_TAG)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 输出 debug 类型日志
     *
     * @param tag 日志的标签
     * @param msg 日志主体
     */
    public static void debug(String tag, String msg) {
        if (!initialized) {
            return;
        }

        if (!shouldLog(tag)) {
            return;
        }

        // Each channel applies its own enabled and level checks, so one call may reach some
        // channels and not others.
        logcatLogger.debug(tag, msg);
        fileLogger.debug(tag, msg);
        networkLogger.debug(tag, msg);
    }


    /**
     * 输出 info 类型日志
     *
     * @param tag 日志的标签
     * @param msg 日志主体
     */
    public static void info(String tag, String msg) {
        if (!initialized) {
            return;
        }

        if (!shouldLog(tag)) {
            return;
        }

        logcatLogger.info(tag, msg);
        fileLogger.info(tag, msg);
        networkLogger.info(tag, msg);
    }


    /**
     * 输出 warn 类型日志
     *
     * @param tag 日志的标签
     * @param msg 日志主体
     */
    public static void warn(String tag, String msg) {
        if (!initialized) {
            return;
        }

        if (!shouldLog(tag)) {
            return;
        }

        logcatLogger.warn(tag, msg);
        fileLogger.warn(tag, msg);
        networkLogger.warn(tag, msg);
    }


    /**
     * 输出 error 类型日志
     *
     * @param tag 日志的标签
     * @param msg 日志主体
     */
    public static void error(String tag, String msg) {
        if (!initialized) {
            return;
        }

        if (!shouldLog(tag)) {
            return;
        }

        logcatLogger.error(tag, msg);
        fileLogger.error(tag, msg);
        errorLogger.error(tag, msg);
        networkLogger.error(tag, msg);
    }

    /**
     * Builds the text before debug checks initialized, and result must be non-null. The post part
     * is left out when post is null. Example output at debug level: "login() url=U, code=0,
     * msg=ok, content=...".
     */
    public static void logRequest(String tag, String methodName, String url, JSONObject post, CommandResult result) {
        StringBuilder sb = new StringBuilder();
        sb.append(methodName).append("() url=").append(url);

        if (post != null) {
            sb.append(", post=").append(post.toString());
        }

        sb.append(", code=").append(result.code)
            .append(", msg=").append(result.message)
            .append(", content=").append(result.data);

        debug(tag, sb.toString());
    }

    /**
     * 输出 error 类型日志
     *
     * @param tag    日志的标签
     * @param msg    日志主体
     * @param tr     异常Throwable对象
     */
    public static void error(String tag, String msg, Throwable tr) {
        // Appends only the cause's localized message, not its stack trace; error(tag, Exception)
        // logs the full trace.
        error(tag, messageWithCause(msg, tr));
    }

    /**
     * 打印异常栈到日志中
     *
     * @param tag     日志标签
     * @param tr      异常Throwable对象
     */
    public static void error(String tag, Exception tr) {
        error(tag, stackTraceToString(tr));
    }

    private static String stackTraceToString(Exception ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * Example: msg "save failed" with a cause whose message is "disk full" gives "save failed", a
     * newline, then "disk full". A null cause, or a cause with an empty message, returns msg
     * unchanged.
     */
    private static String messageWithCause(String msg, Throwable cause) {
        if (cause == null) {
            return msg;
        }

        StringBuilder sb = new StringBuilder();

        String causeMsg = cause.getLocalizedMessage();
        if (!TextUtils.isEmpty(causeMsg)) {
            sb.append(msg)
              .append("\n")
              .append(causeMsg);

            return sb.toString();
        } else {
            return msg;
        }
    }

    /**
     * 设定是否输出指定类型的日志
     */
    public static void setLogEnabled(LogType logType, boolean enabled) {
        // Uses the logger fields, so init must have run first. ErrorLogger has no case and cannot
        // be toggled here.
        switch (logType) {
        case LOGCAT:
            logcatLogger.setEnabled(enabled);
            break;
        case FILE:
            fileLogger.setEnabled(enabled);
            break;
        case NETWORK:
            networkLogger.setEnabled(enabled);
            break;
        }
    }

    /**
     * Adapts the given listener to CloudLogger's listener: onLog goes to onDebug and onError goes
     * to onCrash. listener is not null-checked, so a null listener fails only when CloudLogger
     * calls back.
     */
    public static void addLogListener(final LogListener listener) {
        CloudLogger.setListener(new CloudLogger.LogListener() {
            @Override
            public void onLog(String logInfo) {
                listener.onDebug(logInfo);
            }

            @Override
            public void onError(String crashInfo) {
                listener.onCrash(crashInfo);
            }
        });
    }

    public static interface LogListener {
        void onDebug(String logInfo);

        void onCrash(String crashInfo);
    }

    /**
     * Default listener installed by init. Debug text is uploaded synchronously on the thread that
     * CloudLogger calls back on, while crash text is uploaded on an AsyncExecutor thread raised to
     * foreground priority.
     */
    private static LogListener remoteLogger = new LogListener() {
        @Override
        public void onDebug(String logInfo) {
            RemoteLogUploader.uploadDebug(logInfo);
        }

        @Override
        public void onCrash(final String crashInfo) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

                    RemoteLogUploader.uploadCrash(crashInfo);
                }
            });
        }
    };
}
