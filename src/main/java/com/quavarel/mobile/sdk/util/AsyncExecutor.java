/*
 * Runs SDK background work on one lazily created, shared cached thread pool; execute creates the
 * pool on first use, so calling init first is optional.
 */
package com.quavarel.mobile.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 后台任务执行器：所有耗时操作（网络请求、数据库）都交给这里的线程池执行。
 */
public final class AsyncExecutor {

    private static volatile ExecutorService executor;

    private AsyncExecutor() {
    }

    /**
     * Creates the pool once; later calls do nothing. Its threads are daemons, so they never keep
     * the process alive.
     */
    public static void init() {
        // Double-checked creation: the volatile field makes a pool built under the lock visible to
        // threads that skip the lock.
        if (executor == null) {
            synchronized (AsyncExecutor.class) {
                if (executor == null) {
                    final AtomicInteger count = new AtomicInteger(1);
                    // A cached pool starts a new thread whenever none is idle, so tasks never wait
                    // behind each other; threads are named sdk-async-1, sdk-async-2 and so on.
                    executor = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "sdk-async-" + count.getAndIncrement());
                            t.setDaemon(true);
                            return t;
                        }
                    });
                }
            }
        }
    }

    public static void execute(Runnable task) {
        init();
        executor.execute(task);
    }
}
