/*
 * Checks the push path from the server to storage and to the user. The test starts a PushServer
 * and sets a user and a current robot. It starts PushMessageService and waits until the server
 * reports a listener for the robot's serial, then pushes one JSON message. It waits for both the
 * message-updated broadcast and a notification. It then reads the stored row back through
 * EntityDao and inspects the intent the notification opens.
 */
package com.velleza.smartrobot.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.activity.MessageActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.EntityDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
    /**
     * The robot serial serves as device, listener key, sender, receiver and user id of the
     * message.
     */
    static final String ROBOT = "10000000000001";
    PushServer pushServer;

    @Before
    public void setUp() throws Exception {
        pushServer = new PushServer();
        pushServer.start(PushServer.DEFAULT_PORT); // where setting_push_server points
        VellezaUser user = new Gson().fromJson("{'LoginName':'demo'}", VellezaUser.class);
        VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
        // Only the current device and user are set, which is enough for the service to start
        // listening under the robot's serial.
        VellezaConfig.switchCurrentDevice(new Gson().fromJson("{'LoginName':'demo','Serialnumber':'" + ROBOT
                + "','IsMain':true,'Dev':{'SerialNumber':'" + ROBOT + "'}}", Device_Bind.class));
    }

    @After
    public void tearDown() {
        pushServer.stop();
    }

    @Test
    public void aPushedMessageIsStoredAndAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand the Receiver extra to the test
        // thread; null means no broadcast yet.
        final String[] receiver = {null};
        // The filter's action must match the app's broadcast string exactly as written.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver[0] = intent.getStringExtra("Receiver");
            }
        }, new IntentFilter("com.velleza.smartrobot.Action.MessageUpated"));
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);

        // A single 10 s deadline covers both waiting loops; it is not reset between them.
        long deadline = System.currentTimeMillis() + 10000;
        // A push made before the service is listening would reach no one, so the test waits for
        // the listener first.
        while (!pushServer.isListening(ROBOT)) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        JsonObject message = new JsonObject();
        message.addProperty("From", ROBOT);
        message.addProperty("To", ROBOT);
        message.addProperty("UserId", ROBOT);
        message.addProperty("Context", "low battery");
        // The millisecond count inside the /Date(...)/ form is what getCreateTime must return.
        message.addProperty("CreateTime", "/Date(1500000000000)/");
        // push returns 1 here, with the one service listening.
        assertEquals(1, pushServer.push(ROBOT, message));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // idle() runs pending main-looper tasks, where the broadcast is delivered and the
        // notification posted; the loop ends only once both have happened.
        while (receiver[0] == null || shadowOf(notifications).size() == 0) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ROBOT, receiver[0]);
        // Rows are matched on the prefixed column SMARTROBOT_UserId, the same naming EntityDaoTest
        // uses.
        List<MG_UserMsgM> rows = new EntityDao(app, SmartRobotDbHelper.databaseName, null, SmartRobotDbHelper.databaseVersion, 0)
                .query2(MG_UserMsgM.class, false, null, "SMARTROBOT_UserId=?", new String[]{ROBOT}, null, null, null, null);
        assertEquals(1, rows.size());
        assertEquals("low battery", rows.get(0).Context);
        // A freshly pushed message is stored unread.
        assertEquals(0, rows.get(0).IsRead);
        assertEquals(1500000000000L, rows.get(0).getCreateTime().getTime());
        // the phone's notification opens the messages screen, on top of one already open
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(ROBOT, opens.getStringExtra("Receiver"));
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
