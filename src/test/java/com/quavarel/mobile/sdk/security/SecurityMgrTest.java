/*
 * Checks arming, alarms and disarming through `SecurityMgr` against the fixture's cloud. A door
 * sensor is seeded, the user logs in and loads, and a listener is registered for alarms. Arming
 * must set both the cloud's `securityOn` flag and the local state. A sensor trigger queued in the
 * cloud must then reach the listener once the message worker is woken. Disarming clears both flags
 * again.
 */
package com.quavarel.mobile.sdk.security;

import static com.quavarel.mobile.sdk.SmartHomeFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.msg.AlarmClearMsg;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.msg.AllAlarmClearMsg;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityMgrTest {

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
    public void armsDisarmsAndReceivesAnAlarm() throws Exception {
        // Type 32 seeds a door sensor, whose id the alarm must carry.
        String doorId = home.add(32, "门磁");
        home.loginAndLoad();
        // A one-slot array lets the listener, which runs on another thread, hand the message back
        // to the test.
        final AlarmTriggerMsg[] alarm = new AlarmTriggerMsg[1];
        final CountDownLatch received = new CountDownLatch(1);
        SecurityMgr.addSecurityAlarmListener(new SecurityMgr.SecurityAlarmListener() {
            public void onAlarmTrigger(AlarmTriggerMsg msg) {
                alarm[0] = msg;
                received.countDown();
            }

            public void onAlarmClear(AlarmClearMsg msg) {
            }

            public void onAllAlarmClear(AllAlarmClearMsg msg) {
            }
        });

        // Arming is checked in two places: the cloud's flag and the SDK's own state.
        assertTrue(run(SecurityMgr::open).completed);
        assertTrue(home.cloud.home.home(SmartHomeFixture.HOME).securityOn);
        assertTrue(SecurityMgr.isSecurityOpen());

        // Queues an alarm for the door sensor in the cloud, and the SDK only sees it once the
        // worker fetches messages.
        home.cloud.home.sensorTriggered(SmartHomeFixture.HOME, doorId, "门被打开");
        ShareMsgDataCenter.wakeWorker();
        // The wait is long because delivery depends on the worker fetching and dispatching the
        // message.
        assertTrue(received.await(30, TimeUnit.SECONDS));
        assertEquals(doorId, alarm[0].getDevId());
        // Besides notifying listeners, the alarm records a last-alarm time under the sensor's id.
        assertTrue(SecurityMgr.devAlarmRecord.get(doorId).getLastAlarmTime() != null);

        assertTrue(run(SecurityMgr::close).completed);
        assertFalse(home.cloud.home.home(SmartHomeFixture.HOME).securityOn);
        assertFalse(SecurityMgr.isSecurityOpen());
    }
}
