package com.quavarel.mobile.sdk.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.cloud.HubStandIn;

@RunWith(RobolectricTestRunner.class)
public class HubInfoThreadTest {

    private final HubStandIn hub = new HubStandIn("hub-7c2a", "12");

    @After
    public void tearDown() {
        hub.stop();
    }

    @Test
    public void findsTheHubOnTheLan() throws Exception {
        // The phone's Wi-Fi address is 127.0.0.1, so the discovery broadcast goes to 127.0.0.255,
        // where the hub stand-in listens.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Starts listening on the broadcast address the phone's address implies, on port 9001.
        hub.start("127.0.0.255", 9001);

        // Slot 0 gets the chip id and slot 1 the product code. Both stay null on timeout or error,
        // so the checks below fail then.
        final String[] found = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        HubInfoThread thread = new HubInfoThread(app, 1);
        // Every callback counts down, so the wait ends on any outcome instead of hanging until it
        // runs out.
        thread.setCallback(new HubInfoThread.HubInfoCallback() {
            public void onTimeout() {
                done.countDown();
            }

            public void onHubFound(String chipId, String productCode) {
                found[0] = chipId;
                found[1] = productCode;
                done.countDown();
            }

            public void onError(int code, String message) {
                done.countDown();
            }
        });
        thread.start();
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            // In `finally`, so the thread stops even when the wait fails.
            thread.shutdown();
        }
        assertEquals("hub-7c2a", found[0]);
        assertEquals("12", found[1]);
    }
}
