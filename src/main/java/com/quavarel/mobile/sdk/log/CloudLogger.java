/*
 * Queues formatted log lines and hands them in batches to a registered listener on a background
 * thread. writeLog formats each entry and adds it to a static queue, keeping an estimated byte
 * count (two bytes per char) and dropping entries once that count exceeds MAX_PENDING. DrainThread
 * repeatedly calls takeBatch to join queued lines into one string and passes each non-empty batch
 * to listener.onLog. writeRaw bypasses the queue and goes to onError. The listener is set through
 * setListener.
 */
package com.quavarel.mobile.sdk.log;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.util.DeviceInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class CloudLogger extends AbstractLogger {

    /**
     * Ceiling on the estimated queued bytes; once passed, writeLog discards new entries instead of
     * queuing them.
     */
    private static final int MAX_PENDING = 512 * 1024;
    /**
     * Estimated byte size (chars times two) at which takeBatch stops adding lines to the current
     * batch.
     */
    private static final int FLUSH_SIZE = 512 * 1024;
    /**
     * Milliseconds after a batch starts at which takeBatch stops, checked only when a line has
     * just arrived.
     */
    private static final long FLUSH_INTERVAL = 1_000L;

    private static LinkedBlockingQueue<String> pendingQueue = new LinkedBlockingQueue<>();
    private static DrainThread drainThread;
    private static volatile CloudLogger instance;
    private static LogListener listener;

    /**
     * Running estimate of queued bytes, raised in writeLog and lowered as takeBatch removes each
     * line, counting every char as two bytes.
     */
    private AtomicInteger pendingSize = new AtomicInteger(0);

    interface LogListener {
        void onLog(String msg);
        void onError(String err);
    }

    private CloudLogger() {
        // Built disabled but with writing allowed, and the drain thread is started so batching
        // runs before the first entry arrives.
        setEnabled(false);
        setWriteEnabled(true);
        ensureDrainThread();
    }

    public static CloudLogger getInstance() {
        if (instance == null) {
            synchronized (CloudLogger.class) {
                if (instance == null) {
                    instance = new CloudLogger();
                }
            }
        }
        return instance;
    }

    @Override
    protected void writeLog(String tag, String msg, LogLevel logLevel) {
        // A new drainer replaces one that has ended, so entries queued afterwards are still
        // delivered.
        ensureDrainThread();
        // The limit is checked before adding, so one long line can carry the estimate past it; at
        // 524,000 a 1,000-char line adds 2,000.
        if (pendingSize.get() > MAX_PENDING) {
            Log.e("LogUtils", "LogUtils日志输出到云端由于网络不畅或者过于频繁，丢弃日志("
                    + logLevel + " tag=" + tag + ",msg=" + msg + ")");
            return;
        }
        String line = format(tag, msg, logLevel);
        pendingSize.addAndGet(line.length() * 2);
        pendingQueue.offer(line);
    }

    @Override
    protected void writeRaw(String msg) {
        // Runs on the caller's thread; with no listener the message is dropped.
        if (listener != null) {
            listener.onError(msg);
        }
    }

    private static String format(String tag, String msg, LogLevel logLevel) {
        return "[" + DeviceInfo.getCurrentTime() + " " + tag + " " + logLevel.toString() + "] " + msg + "\n";
    }

    private void ensureDrainThread() {
        // A Thread cannot be started twice, so a dead drainer is replaced with a fresh instance.
        if (drainThread == null || !drainThread.isAlive()) {
            drainThread = new DrainThread();
            drainThread.start();
        }
    }

    private class DrainThread extends Thread {

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    String batch = takeBatch();
                    // Lines have already left the queue here, so a batch taken while no listener
                    // is set is lost.
                    if (!TextUtils.isEmpty(batch) && listener != null) {
                        listener.onLog(batch);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Collects queued lines until the batch is large enough, old enough, or the queue runs dry.
        private String takeBatch() throws InterruptedException {
            StringBuilder sb = new StringBuilder();
            long startTime = System.currentTimeMillis();
            for (; ; ) {
                // Waits up to 100 ms per line; an idle gap that long ends the batch, so three
                // lines followed by silence go out together after about 100 ms.
                String line = pendingQueue.poll(100, TimeUnit.MILLISECONDS);
                if (line != null) {
                    pendingSize.addAndGet(-line.length() * 2);
                    sb.append(line);
                    // For example 262,144 collected chars estimate to 524,288 bytes, which meets
                    // FLUSH_SIZE and ends the batch.
                    if (sb.length() * 2 >= FLUSH_SIZE || System.currentTimeMillis() - startTime >= FLUSH_INTERVAL) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return sb.toString();
        }
    }

    static void setListener(LogListener listener) {
        CloudLogger.listener = listener;
    }
}
