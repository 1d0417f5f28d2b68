/*
 * Runs a chat session on RobotChatActivity started directly with a Sender extra, without going
 * through login. setUp mirrors IotLinkTest: a running RobotServer, a signed-in user, a main IoT
 * config and bound robot in VellezaConfig, and IotService's binder handed to binds by Robolectric.
 * The test waits for chat mode, then checks that the robot recorded CLIENT as guardian and has
 * voiceChat on. It then checks the robot's words arrive as an activity start carrying a
 * ChatMessage, and that recognised speech reaches the robot as text.
 */
package com.velleza.smartrobot.robotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    static final String ROBOT = "10000000000001";
    /**
     * The robot is expected to record this local address as its guardian.
     */
    static final String CLIENT = "demo_com.velleza.smartrobot_99";

    RobotServer robots;

    @Before
    public void setUp() throws Exception {
        robots = new RobotServer(null);
        robots.start(RobotServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        VellezaUser user = new Gson().fromJson("{'LoginName':'demo'}", VellezaUser.class);
        user.setLogined(true);
        VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
        IotConfig iot = new IotConfig();
        // Only the local address is set on this config; no account is written.
        iot.localAddress = CLIENT;
        VellezaConfig.putObject(VellezaConfig.Config.CurMainIotConfig, iot);
        VellezaConfig.switchCurrentDevice(new Gson().fromJson("{'LoginName':'demo','Serialnumber':'" + ROBOT
                + "','IsMain':true,'IsEnable':true,'Dev':{'SerialNumber':'" + ROBOT + "','DeviceTypeID':5}}", Device_Bind.class));
        IotService service = Robolectric.setupService(IotService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IotService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // ChatHelper.instance is static and can outlive the activity, so its heartbeat is stopped
        // before the link is unbound.
        ChatHelper.instance.stopHeartRate();
        IotManager.getInstance().unbind();
        robots.stop();
    }

    /**
     * Checks every 20 ms for up to 15 s, moving the main looper clock in step with wall time so
     * delayed tasks and timeouts run.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void sessionLogsInSwitchesModeAndCarriesMessagesBothWays() throws Exception {
        // The Sender extra names the robot the chat screen talks to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RobotChatActivity.class).putExtra("Sender", ROBOT);
        final RobotChatActivity activity = Robolectric.buildActivity(RobotChatActivity.class, intent).setup().get();
        final RobotServer.Robot robot = robots.robot(ROBOT);

        // logged in as main guardian, chat mode on
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.chatHelper.isChatEnabled();
            }
        });
        assertEquals(CLIENT, robot.guardian);
        assertTrue(robot.voiceChat);

        // what the robot says reaches the chat screen
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(robots.say(ROBOT, "hello"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ROBOT, started.getStringExtra("Sender"));
        // The message travels as a Parcelable ChatMessage extra, with the spoken text in content.
        ChatMessage message = started.getParcelableExtra("Message");
        assertNotNull(message);
        assertEquals("hello", message.content);

        // recognised speech goes to the robot as text
        activity.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(RecognizerDialog.feed("turn left"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return robot.chatTexts.contains("turn left");
            }
        });
    }
}
