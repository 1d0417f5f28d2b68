/*
 * Runs per-key countdowns on one daemon scheduler thread and sends each tick to every listener
 * registered under that key. The shared maps are guarded by the class lock. A key's listeners stay
 * registered after its countdown ends, so a screen that registers again picks up a countdown still
 * running. Remaining time is reported only while positive, so it can't be confused with the
 * negative STARTED and FINISHED.
 */
package com.quavarel.mobile.sdk.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 按键（如门锁 id）管理的倒计时。界面离开后再回来，重新注册即可继续收到同一倒计时。
 * <p>开始时通知 {@link #STARTED}，之后每秒通知剩余毫秒数，结束时通知 {@link #FINISHED}。
 * 回调在后台线程上执行。</p>
 */
public final class CountdownManager {

    public static final long STARTED = -1001;
    public static final long FINISHED = -1002;

    public interface Listener {
        void onTick(long millis);
    }

    private static final Map<Integer, Map<String, Listener>> listeners = new HashMap<>();
    private static final Map<Integer, ScheduledFuture<?>> running = new HashMap<>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-countdown");
            t.setDaemon(true);
            return t;
        }
    });

    private CountdownManager() {
    }

    public static synchronized void register(int key, String tag, Listener listener) {
        Map<String, Listener> map = listeners.get(key);
        if (map == null) {
            map = new HashMap<>();
            listeners.put(key, map);
        }
        map.put(tag, listener);
    }

    public static synchronized void unregister(int key, String tag) {
        Map<String, Listener> map = listeners.get(key);
        if (map != null) {
            map.remove(tag);
        }
    }

    private static void tick(int key, long millis) {
        Listener[] list;
        synchronized (CountdownManager.class) {
            Map<String, Listener> map = listeners.get(key);
            if (map == null) {
                return;
            }
            // Listeners are copied under the lock and called outside it, so a listener may
            // unregister itself mid-tick without disturbing the map.
            list = map.values().toArray(new Listener[0]);
        }
        for (Listener l : list) {
            l.onTick(millis);
        }
    }

    /**
     * Starting a key that is still counting starts it over.
     */
    public static synchronized void start(final int key, final long millis) {
        ScheduledFuture<?> old = running.remove(key);
        if (old != null) {
            old.cancel(false);
        }
        final long end = System.currentTimeMillis() + millis;
        // STARTED is delivered synchronously on the caller's thread while the class lock is held.
        tick(key, STARTED);
        // The task reads its own future only inside the class lock, which start holds until
        // holder[0] and running are set, so even a zero-length countdown finds the holder filled.
        final ScheduledFuture<?>[] holder = new ScheduledFuture<?>[1];
        holder[0] = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long left = end - System.currentTimeMillis();
                if (left > 0) {
                    tick(key, left);
                    return;
                }
                synchronized (CountdownManager.class) {
                    ScheduledFuture<?> self = holder[0];
                    // A restart has put a newer future under this key, so this stale run stops
                    // quietly without removing it or sending FINISHED.
                    if (running.get(key) != self) {
                        self.cancel(false);
                        return;
                    }
                    running.remove(key);
                    self.cancel(false);
                }
                // E.g. start(7, 3000) ticks with about 3000, 2000 and 1000 ms left, then FINISHED
                // on the run near 3000 ms.
                tick(key, FINISHED);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        running.put(key, holder[0]);
    }
}
