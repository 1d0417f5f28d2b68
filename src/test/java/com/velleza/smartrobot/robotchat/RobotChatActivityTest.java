/*
 * Drives voice chat through AppStart from login onwards. openChat logs in and relaunches the main
 * screen with 115. It grants permissions on the activity that follows, then waits until ChatHelper
 * and the robot both report chat mode on. The tests send recognised speech out with
 * RecognizerDialog.feed and make the robot speak with say. They check that SetKfcRobotState is
 * retried when the robot is offline. They also check that the enable and disable broadcasts act
 * only for this app's AppId.
 */
package com.velleza.smartrobot.robotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.iot.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

/** Voice chat with the robot, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class RobotChatActivityTest {
    static final String ROBOT = "10000000000001";
    /**
     * AppStart owns the robot server used here through start.robots, and it is stopped after each
     * test.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Logs in and opens the intercom from the home tab; returns once chat mode is on. */
    private RobotChatActivity openChat(final RobotServer.Robot robot) throws Exception {
        final Activity main = start.logInToMain("demo", "demo123");
        LunchModeStartActivityForResultCompatibleActivity.relaunch(main, 115);
        Activity lunch = start.next(main);
        // Permissions are granted on the intermediate activity before it goes on to start the chat
        // screen.
        start.allowPermissions(lunch);
        final RobotChatActivity chat = (RobotChatActivity) start.next(lunch);
        // Both sides must agree: the app's chat helper is enabled and the robot's voiceChat flag
        // is set.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.chatHelper.isChatEnabled() && robot.voiceChat;
            }
        });
        return chat;
    }

    /** Intercom from the home tab: chat mode on, recognised speech sent, the robot's words spoken and shown, mode off on closing. */
    @Test
    public void intercomSendsSpeechAndSpeaksRobotWords() throws Exception {
        final RobotServer.Robot robot = start.robots.robot(ROBOT);
        final RobotChatActivity chat = openChat(robot);

        // The click must leave a recogniser dialog open, since feed is expected to return true.
        chat.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(RecognizerDialog.feed("向前走"));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return robot.chatTexts.contains("向前走");
            }
        });

        // The robot's words reach the app as an activity start; Robolectric does not deliver that
        // to the running activity, so the test passes the intent to onNewIntent itself.
        assertTrue(start.robots.say(ROBOT, "你好"));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(chat.getApplication()).peekNextStartedActivity() != null;
            }
        });
        chat.onNewIntent(shadowOf(chat.getApplication()).getNextStartedActivity());
        assertEquals("你好", chat.messageView.getText().toString());
        // getSpokenTexts records what the synthesizer was asked to speak.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SpeechSynthesizer.getSpokenTexts().contains("你好");
            }
        });

        // Closing the screen must switch voice chat off on the robot as well.
        start.close(chat);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !robot.voiceChat;
            }
        });
    }

    /** Closing the chat while the robot doesn't answer: switching chat mode off is retried three times, then no more. */
    @Test
    public void switchOffRetriesStop() throws Exception {
        RobotServer.Robot robot = start.robots.robot(ROBOT);
        RobotChatActivity chat = openChat(robot);
        // From now on SetKfcRobotState requests get no reply.
        robot.online = false;
        // The baseline already includes the request that switched chat mode on.
        int sent = Collections.frequency(robot.requests, Api.SetKfcRobotState);
        start.close(chat);
        // Each round gives 0.5 s of real time for a request to go out, then moves the looper 11 s
        // so its timeout expires. Six rounds leave room for more retries than allowed.
        for (int i = 0; i < 6; i++) {
            AppStart.idle(500);
            // each request's 10 s timeout passes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        AppStart.idle(500);
        // Four more requests: the first switch-off plus three retries. The extra rounds show that
        // no fifth is sent.
        assertEquals(sent + 4, Collections.frequency(robot.requests, Api.SetKfcRobotState));
    }

    /** The voice-chat broadcasts of this app open the chat screen and close it again. */
    @Test
    public void broadcastsSwitchVoiceChatMode() throws Exception {
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        start.next(login);
        Application app = login.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // An AppId from another package must start nothing.
        app.sendBroadcast(new Intent("com.velleza.robotchat.Action_EnableVoiceChatMode").putExtra("AppId", "other.app"));
        AppStart.idle(200);
        assertNull(shadowOf(app).peekNextStartedActivity());

        app.sendBroadcast(new Intent("com.velleza.robotchat.Action_EnableVoiceChatMode").putExtra("AppId", app.getPackageName()));
        AppStart.idle(200);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RobotChatActivity.class.getName(), started.getComponent().getClassName());
        // The chat activity is built from the started intent, so the disable broadcast has a
        // screen to finish.
        ActivityController<RobotChatActivity> chat = Robolectric.buildActivity(RobotChatActivity.class, started).setup();
        AppStart.idle(500);

        app.sendBroadcast(new Intent("com.velleza.robotchat.Action_DisableVoiceChatMode").putExtra("AppId", app.getPackageName()));
        AppStart.idle(200);
        // The disable broadcast with this package's AppId finishes the chat screen.
        assertTrue(chat.get().isFinishing());
        chat.destroy();
    }
}
