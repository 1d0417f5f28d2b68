/*
 * Turns level log calls into formatted lines on an in-memory queue, which a background thread
 * drains in batches and appends to the subclass's session file; raw prints are written
 * synchronously to getLogFile instead. pendingBytes tracks the queued size, estimated at two bytes
 * per character. writeLog raises it, the writer lowers it as it removes lines, and new lines are
 * dropped once it passes the limit. ensureWriterThread starts the writer in the constructor and
 * restarts it from writeLog if it has died.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 队列化文件日志基类，将日志写入异步化。
 * <p>内置 {@link LinkedBlockingQueue} 和独立写入线程 {@link LogWriterThread}，
 * 在批量写入文件时减少 I/O 系统调用次数。下级子类通过 {@link #getSessionFile} 指定目标文件。</p>
 *
 */
abstract class QueuedFileLogger extends AbstractLogger {
    /**
     * 524288 bytes, compared against the two-bytes-per-character estimate, so roughly 262144
     * queued characters.
     */
    private static final int QUEUE_LIMIT_SIZE = 512 * 1024;    // 512KB

    private LogWriterThread writerThread;
    private LinkedBlockingQueue<String> pendingQueue = new LinkedBlockingQueue<String>();
    private AtomicInteger pendingBytes = new AtomicInteger(0);

    private Context context;

    protected QueuedFileLogger(Context context) {
        this.context = context;

        setEnabled(true);
        setWriteEnabled(true);

        ensureWriterThread();
    }

    @Override
    protected void writeLog(String tag, String msg, LogLevel level) {
        ensureWriterThread();

        // The check runs before a line is added, so the estimate can end up above the limit by the
        // size of lines accepted while it was still under.
        if (pendingBytes.get() > QUEUE_LIMIT_SIZE) {
            //超出队列容量则丢弃日志
            Log.e("ILog", "日志输出到本地过于频繁，丢弃日志(" + level + " tag=" + tag + ",msg=" + msg + ")");
            return;
        }

        String logText = formatLine(tag, msg, level);
        // Example: a 100-character line adds 200 to pendingBytes, and the writer subtracts the
        // same 200 when it polls that line.
        pendingBytes.addAndGet(logText.length() * 2);
        pendingQueue.offer(logText);
    }

    @Override
    protected void writeRaw(String msg) {
        writeFile(msg);
    }

    private void writeFile(String content) {
        FileOutputStream out = null;
        try {
            // Raw text goes straight to getLogFile, the crash file by default, on the caller's
            // thread. The file is opened and closed on every call, and this path bypasses the
            // queue.
            File file = getLogFile(context);
            out = new FileOutputStream(file, true);
            out.write(content.getBytes("utf-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected File getLogFile(Context context) {
        return LogFiles.getCrashFile(context);
    }


    private static String formatLine(String tag, String msg, LogLevel level) {
        StringBuilder sb = new StringBuilder();

        sb.append("[").append(DeviceInfo.getCurrentTime()).append(" ")
                .append(tag).append(" ").append(level.toString()).append("] ")
                .append(msg).append("\n");

        return sb.toString();
    }

    private void ensureWriterThread() {
        // Also replaces the writer if its run loop has ended, since a Thread object cannot be
        // started twice.
        if (writerThread == null || !writerThread.isAlive()) {
            writerThread = new LogWriterThread();
            writerThread.start();
        }
    }

    private class LogWriterThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // An interrupt is swallowed and the loop resumes, so interrupting this thread does not
            // stop it.
            while (true) {
                try {
                    String text = readBatch();
                    if (!TextUtils.isEmpty(text)) {
                        writeWithHeader(text);
                    }
                } catch (InterruptedException e) {
                    // 被中断时继续循环
                }
            }
        }

        /**
         * 合并队列中的日志，队列空闲、累计达到容量上限或超过 1 秒时返回
         */
        private String readBatch() throws InterruptedException {
            // Example: lines arriving every 50 ms keep the batch open until 1000 ms have passed. A
            // 100 ms gap ends it sooner, and an empty queue yields an empty string, which run
            // skips.
            StringBuilder batchBuffer = new StringBuilder();
            long startTime = System.currentTimeMillis();

            while (true) {
                String str = pendingQueue.poll(100, TimeUnit.MILLISECONDS);

                if (str != null) {
                    pendingBytes.addAndGet(-str.length() * 2);

                    batchBuffer.append(str);

                    // Uses the same estimate, so one batch holds about 262144 characters at most,
                    // plus whatever the last appended line adds.
                    if (batchBuffer.length() * 2 >= QUEUE_LIMIT_SIZE) {
                        break;
                    }
                } else {
                    break;
                }

                if ((System.currentTimeMillis() - startTime) >= 1000) {
                    break;
                }
            }

            return batchBuffer.toString();
        }
    }

    private void writeWithHeader(String content) {
        FileOutputStream out = null;
        try {
            String head = "";
            File file = getSessionFile(context);
            // The system-info header is written only when the session file does not exist yet, so
            // each new file starts with it exactly once.
            if (!file.exists()) {
                head = LogFiles.buildSystemInfo(context);
            }
            out = new FileOutputStream(file, true);

            String str = prependHeader(content, head);

            out.write(str.getBytes("utf-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String prependHeader(String content, String header) {
        StringBuilder sb = new StringBuilder();

        sb.append(header);
        sb.append(content);

        return sb.toString();
    }

    protected abstract File getSessionFile(Context context);
}
