/*
 * Runs under a custom Application whose static sendCyNotification records each notification the
 * SDK shows. The test feeds a new-device ShareMsg to MessageHandlerRegistry and checks two
 * outputs: the recorded action, title and bundled device list, and the message passed to the
 * listener registered with DeviceMgr. Each test builds a SmartHomeFixture first and stops it
 * afterwards.
 */
package com.quavarel.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.quavarel.mobile.sdk.msg.DumbDevFoundMsg;
import com.quavarel.mobile.sdk.msg.handler.MessageHandlerRegistry;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NotificationDispatcherTest.NotifiedApp.class)
public class NotificationDispatcherTest {

    /** An app that shows the SDK's notifications the way the app's own does: a static method. */
    public static class NotifiedApp extends Application {
        /**
         * Static, so the test reads the records without a handle on the app; each entry holds
         * action, title and extras, and the content is not kept.
         */
        static final List<Object[]> shown = new ArrayList<>();

        static void sendCyNotification(Context context, String action, String title, String content, Bundle extras) {
            shown.add(new Object[] {action, title, extras});
        }
    }

    private SmartHomeFixture home;

    @Before
    public void setUp() throws Exception {
        home = new SmartHomeFixture();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void aNewDeviceMessageReachesTheAppAndTheDeviceListeners() throws Exception {
        List<DevFoundMsg> found = new ArrayList<>();
        DeviceMgr.addOnNewDevFoundListener(found::add);
        ShareMsg msg = new ShareMsg();
        msg.type = "10";
        msg.title = "发现新设备";
        // trans_id must come back as the device key both in the notification's bundle and in the
        // listener's message.
        msg.trans_id = "bind-7";
        msg.dev_name = "门磁";
        msg.dev_type = 32;
        msg.product_code = "0";
        msg.send_time = "2026-12-16 08:00:00";

        MessageHandlerRegistry.onMessage(msg);

        // Takes the last record, since the list is static and can hold entries from earlier work.
        Object[] shown = NotifiedApp.shown.get(NotifiedApp.shown.size() - 1);
        assertEquals("com.quavarel.mobile.Action_NewDevice_Message", shown[0]);
        assertEquals("发现新设备", shown[1]);
        DumbDevFoundMsg carried = ((Bundle) shown[2]).<DumbDevFoundMsg>getParcelableArrayList("DumbDevFoundMsgList").get(0);
        assertEquals("bind-7", carried.getDeviceKey());
        assertEquals("bind-7", found.get(0).getDeviceKey());
        // The id computed for this action must be positive.
        assertTrue(NotificationDispatcher.computeNotificationId(RuntimeEnvironment.getApplication(), (String) shown[0]) > 0);
    }
}
