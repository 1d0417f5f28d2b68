package com.quavarel.mobile.sdk;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.cloud.CloudServer;

/**
 * What the SDK tests share: the cloud stand-in on the port the app's setting names, the SDK
 * started as the app starts it, and the process's own crash handler (the one the SDK hands crashes
 * on to).
 */
public final class SdkTestEnv {

    /** Crashes that reached the handler installed before the SDK's. */
    public static final List<Throwable> previousHandlerCrashes = new CopyOnWriteArrayList<>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousHandlerCrashes.add(e));
    }

    private SdkTestEnv() {
    }

    public static CloudServer startCloud() throws Exception {
        String hostPort = RuntimeEnvironment.getApplication().getString(R.string.setting_smarthome_host);
        CloudServer cloud = new CloudServer();
        cloud.start(Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1)));
        return cloud;
    }

    /**
     * The phone has its SD card in, so the logs go there (a path every test's application shares).
     */
    public static void initSdk() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkManager.init(RuntimeEnvironment.getApplication(), 132);
    }

    /** Waits up to 10 s for the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }
}
