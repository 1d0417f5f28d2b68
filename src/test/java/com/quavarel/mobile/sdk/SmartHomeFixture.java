package com.quavarel.mobile.sdk;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smartrobot.AppStart;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudServer;

/**
 * A home on the cloud stand-in for the SDK core's tests: one user, the hub, and devices added by
 * type; the SDK started, logged in and the home loaded as the app does it.
 */
public final class SmartHomeFixture {

    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "secret-1";
    public static final String HOME = "home-1";

    public final CloudServer cloud;
    public final String hubId;

    /** A BrandCallback to wait on: the error's code, or completed. */
    public static class Done implements BrandCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile int errorCode = -1;
        public volatile boolean completed;

        public void onStart() {
        }

        public void onError(int code, String message) {
            errorCode = code;
            latch.countDown();
        }

        public void onComplete() {
            completed = true;
            latch.countDown();
        }

        /** Waits for the outcome and returns this. */
        public Done await() throws InterruptedException {
            assertTrue("no outcome", latch.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /** A DataCallback to wait on: the data, or the error's code. */
    public static class Data<T> implements DataCallback<T> {
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile int errorCode = -1;
        public volatile T data;

        public void onStart() {
        }

        public void onError(int code, String message) {
            errorCode = code;
            latch.countDown();
        }

        public void onSuccess(T d) {
            data = d;
            latch.countDown();
        }

        public Data<T> await() throws InterruptedException {
            assertTrue("no outcome", latch.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    public SmartHomeFixture() throws Exception {
        cloud = SdkTestEnv.startCloud();
        SdkTestEnv.initSdk();
        cloud.home.addUser(MOBILE, PASSWORD, "Lin", HOME);
        JsonObject hub = device(50, "主机");
        hub.addProperty("wise", "1");
        hub.addProperty("center_control", "1");
        hubId = cloud.home.addDevice(HOME, hub);
    }

    public static JsonObject device(int type, String name) {
        JsonObject d = new JsonObject();
        d.addProperty("dev_type", String.valueOf(type));
        d.addProperty("dev_name", name);
        return d;
    }

    /** Adds a device of that type (the SDK's DeviceType code) to the home; returns its id. */
    public String add(int type, String name) {
        return cloud.home.addDevice(HOME, device(type, name));
    }

    public void loginAndLoad() throws Exception {
        assertTrue(run(cb -> UserSession.login(MOBILE, PASSWORD, cb)).completed);
        assertTrue(run(DeviceMgr::loadData).completed);
    }

    /** Runs an SDK call with a fresh callback and waits for its outcome. */
    public static Done run(java.util.function.Consumer<BrandCallback> call) throws InterruptedException {
        Done done = new Done();
        call.accept(done);
        return done.await();
    }

    /** The state the device reports to the hub, as the cloud keeps it. */
    public JsonObject state(String devId) {
        return cloud.home.home(HOME).devices.get(devId).getAsJsonObject("state");
    }

    /** Ends what the test started: the stand-in, the session and its message worker, the SDK's loads. */
    public void stop() {
        cloud.stop();
        UserSession.setLoggedIn(false);
        ShareMsgDataCenter.stopWorker();
        AppStart.settle();
    }
}
