/*
 * Robolectric tests of the account flows and the me tab: registering, logging in, a forgotten
 * password, a refused chat login, user info, messages, settings, feedback, about, pushed messages,
 * idle logout and the kick-out broadcast. Each test gets a fresh AppStart in setUp and stops it in
 * tearDown. Through it the tests launch the login screen, follow each activity started, and seed
 * or read the backend and push server it holds. Most tests reach the me tab through logInToMeTab,
 * and the settings tests go one step further through openSettings. Private helpers drain
 * Robolectric's service queues, wait for a dialog text, or find a view by its text.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.push.MG_UserMsgM;
import com.velleza.smartrobot.push.PopSocket;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.EntityDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.view.LoadingDialog;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.tools.UIDfineAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The account screens, the "me" tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Serial number that serves as the robot's id and as sender, receiver and user id of every
     * message this class builds. The push server's listener and the socket map are both looked up
     * by it.
     */
    private static final String ROBOT = "10000000000001";
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** A new account is registered, filled in on the login screen, logged in and remembered. */
    @Test
    public void registersAndLogsInWithTheNewAccount() throws Exception {
        // The register link is found by its visible label rather than by an id.
        Activity login = start.launch();
        viewWithText(login, login.getString(R.string.lbl_register)).performClick();
        Activity register = start.next(login);
        ((EditText) register.findViewById(R.id.et_login_name)).setText("newbie");
        ((EditText) register.findViewById(R.id.et_password)).setText("secret7");
        // The search for the register button is limited to the email field's parent group rather
        // than the whole window.
        AppStart.findText((View) register.findViewById(R.id.et_email).getParent(), register.getString(R.string.lbl_register)).performClick();
        // Registration is awaited, not immediate; the register screen finishing is the sign that
        // the backend now holds the new password.
        AppStart.waitFor(() -> register.isFinishing());
        assertEquals("secret7", start.backend.user("newbie").get("PassWord").getAsString());

        // Robolectric does not deliver a finished screen's result by itself. The test hands the
        // register screen's result code and intent to the login screen, which must then fill in
        // the new name.
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("newbie", input(login, R.id.input_user));
        start.logIn(login, input(login, R.id.input_user), "secret7");
        assertTrue(start.next(login) instanceof MainActivity);

        // Because the in-memory values are cleared, the name and password the next launch shows
        // can only come from persisted settings.
        VellezaApplication.configValues.clear(); // the next start reads the saved settings
        Activity again = start.launch();
        assertEquals("newbie", input(again, R.id.input_user));
        assertEquals("secret7", input(again, R.id.input_password));
    }

    /** The password is mailed for a known name; an unknown name is refused. */
    @Test
    public void forgotPasswordMailsItOrRefusesAnUnknownName() throws Exception {
        Activity login = start.launch();
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity forget = start.next(login);
        ((EditText) forget.findViewById(R.id.et_email)).setText("demo");
        forget.findViewById(R.id.btn_send).performClick();
        // For a known name, a dialog must show the sent-to message with the name formatted into
        // it, and exactly one mail is recorded.
        waitForDialog(String.format(forget.getString(R.string.tips_send_password_to_email), "demo"));
        assertEquals(1, start.backend.mails().size());

        ((EditText) forget.findViewById(R.id.et_email)).setText("nobody");
        forget.findViewById(R.id.btn_send).performClick();
        waitForDialog(forget.getString(R.string.tips_username_not_existed));
        // The mail count stays at one: the unknown name produced only the refusal dialog.
        assertEquals(1, start.backend.mails().size());
    }

    /**
     * When the chat service refuses the saved account's token, login stops with the loading dialog closed;
     * a later login that the chat service takes opens the main screen once.
     */
    @Test
    public void chatLoginFailureClosesTheLoadingDialog() throws Exception {
        UcsClient stale = new UcsClient();
        stale.userId = UcsClient.convertRobotAccountToUserId("demo");
        stale.loginToken = "expired";
        // A chat client whose token the chat service rejects is saved under the current
        // chat-client key before launch, so the login attempt picks up this token.
        VellezaConfig.putObject(VellezaConfig.Config.CurUcsClientUser, stale);
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        waitForDialog(login.getString(R.string.tips_login_fail));
        // Every dialog shown so far is checked. A loading dialog still showing would mean the
        // failure path left it open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
        // The failed attempt must not have started any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Removing the saved client lets the next login obtain a fresh one and go through.
        VellezaConfig.putObject(VellezaConfig.Config.CurUcsClientUser, null);
        AppStart.idle(600); // the user reads the message before tapping again
        start.logIn(login, "demo", "demo123");
        AppStart.waitFor(() -> login.isFinishing());
        AppStart.idle(500);
        int mains = 0;
        // Drains every activity start recorded on the login screen and counts those aimed at
        // MainActivity. A count of exactly one shows the earlier failed attempt left no second
        // start behind.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            mains += MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    /** The me tab shows the user and opens the user's info, whose changes the backend keeps. */
    @Test
    public void meTabShowsTheUserAndUpdatesTheInfo() throws Exception {
        Activity main = logInToMeTab();
        assertTrue(AppStart.texts(main.findViewById(R.id.tv_user_name)).contains("demo"));
        main.findViewById(R.id.btn_personal_info).performClick();
        Activity info = start.next(main);
        ((EditText) info.findViewById(R.id.tv_nickname)).setText("Dee");
        ((EditText) info.findViewById(R.id.tv_phone)).setText("123456789");
        info.findViewById(R.id.btn_save).performClick();
        // The save is polled until the stored current user carries the new phone; only then is the
        // backend's own record checked for both fields.
        AppStart.waitFor(() -> "123456789".equals(VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class).getPhone()));
        JsonObject stored = start.backend.user("demo");
        assertEquals("Dee", stored.get("NickName").getAsString());
        assertEquals("123456789", stored.get("Phone").getAsString());
    }

    /** The messages entry lists the robot's newest hundred messages, oldest first. */
    @Test
    public void messagesListTheNewestHundred() throws Exception {
        // Builds 101 messages, each one second after the previous: message i gets base + i × 1000
        // ms. Message 1 is therefore the oldest and message 101 the newest.
        List<MG_UserMsgM> stored = new ArrayList<>();
        for (int i = 1; i <= 101; i++) {
            // Gson parses leniently by default, so the single-quoted JSON is accepted. The text
            // goes into the Context field.
            MG_UserMsgM message = new Gson().fromJson("{'From':'" + ROBOT + "','To':'" + ROBOT + "','UserId':'" + ROBOT
                    + "','Context':'message " + i + "'}", MG_UserMsgM.class);
            message.setCreateTime(new Date(1500000000000L + i * 1000L));
            stored.add(message);
        }
        // Seeds the app's local database directly, using the helper's name and version, before
        // login, so the messages screen reads these rows.
        new EntityDao(RuntimeEnvironment.getApplication(), SmartRobotDbHelper.databaseName, null, SmartRobotDbHelper.databaseVersion, 0)
                .insertAll(stored);
        Activity main = logInToMeTab();
        main.findViewById(R.id.btn_messages).performClick();
        final ListView list = start.next(main).findViewById(R.id.listview_msg);
        AppStart.waitFor(() -> list.getAdapter() != null);
        // Of the 101 rows only 100 are listed. The oldest, message 1, falls out, so item 0 is
        // message 2 and item 99 is message 101.
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("message 2", ((MG_UserMsgM) list.getAdapter().getItem(0)).Context);
        assertEquals("message 101", ((MG_UserMsgM) list.getAdapter().getItem(99)).Context);
    }

    /**
     * Settings: push off stops the push service, whose connection closes, and on starts it, the
     * human sensor switch reaches the robot's record, and the image caches are cleared.
     */
    @Test
    public void settingsSwitchPushAndHumanSensorAndClearCaches() throws Exception {
        Activity settings = openSettings();
        Application app = settings.getApplication();
        // the system runs the service the app started
        ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);
        AppStart.waitFor(() -> start.push.isListening(ROBOT));
        // The robot's socket thread is captured before push is turned off, so the test can later
        // wait on that same thread ending.
        PopSocket connection = PopSocket.UsrMap.get(ROBOT);
        settings.findViewById(R.id.switch_push).performClick();
        // services(app, true) drains the stopped-service queue. The push service must be among the
        // stops, and the push setting must be saved as false.
        assertTrue(services(app, true).contains(PushMessageService.class.getName()));
        assertEquals(Boolean.FALSE, VellezaConfig.getObject(VellezaConfig.Config.PushEnable, Boolean.class));
        service.destroy(); // as on a phone, after the click handler has returned
        // Waits up to five seconds for the socket thread to end, then requires it to be dead.
        connection.join(5000);
        assertFalse(connection.isAlive());
        settings.findViewById(R.id.switch_push).performClick();
        // Switching push back on must start the service again, read this time from the
        // started-service queue.
        assertTrue(services(app, false).contains(PushMessageService.class.getName()));

        settings.findViewById(R.id.switch_human_induction).performClick();
        // The human sensor switch must reach both the backend's robot record and the current
        // device's config. Each is polled because the update is not immediate.
        AppStart.waitFor(() -> start.backend.robot(ROBOT).get("Infrared_State").getAsBoolean());
        AppStart.waitFor(() -> VellezaConfig.getCurrentDevice().SHX520Device_Config.getInfrared_State());

        rippleComplete(settings, R.id.rv_clear_cache);
        // The toast must carry exactly the app's cache-cleared text, and the latest dialog must no
        // longer be showing.
        AppStart.waitFor(() -> "缓存清除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Log out clears the user and opens the login screen, which then holds no logged-in user. */
    @Test
    public void settingsLogOut() throws Exception {
        Activity settings = openSettings();
        // The logout button is found by its label and then confirmed through the alert's positive
        // button.
        viewWithText(settings, settings.getString(R.string.logout)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out must also stop the push service and leave the config with no logged-in user.
        assertTrue(services(settings.getApplication(), true).contains(PushMessageService.class.getName()));
        assertFalse(VellezaConfig.checkLogin());
    }

    /** Feedback is stored by the backend; an empty text is not sent. */
    @Test
    public void feedbackIsStoredAndEmptyRefused() throws Exception {
        Activity settings = openSettings();
        rippleComplete(settings, R.id.rv_feedback);
        Activity feedback = start.next(settings);
        // The same submit view is clicked twice. The first click, with the field empty, only shows
        // the hint as a toast.
        View submit = viewWithText(feedback, feedback.getString(R.string.lbl_submit));
        submit.performClick();
        AppStart.idle(500);
        assertEquals(feedback.getString(R.string.hint_feedback), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("the robot's arm squeaks");
        submit.performClick();
        // The stored content must end with the typed text and carry the version code and name. The
        // sender must be the logged-in name.
        AppStart.waitFor(() -> start.backend.feedback().size() == 1);
        assertTrue(start.backend.feedback().get(0).get("Content").getAsString().endsWith("the robot's arm squeaks"));
        assertTrue(start.backend.feedback().get(0).get("Content").getAsString().contains("versionCode:20180516;versionName:v1.3_20180516;"));
        assertEquals("demo", start.backend.feedback().get(0).get("LoginName").getAsString());
    }

    /** About shows the version; the update check offers nothing. */
    @Test
    public void aboutShowsTheVersionAndOffersNoUpdate() throws Exception {
        Activity settings = openSettings();
        rippleComplete(settings, R.id.rv_about);
        Activity about = start.next(settings);
        // The about screen shows the current-version label joined to the version name by a colon.
        assertEquals(about.getString(R.string.current_version) + ":v1.3_20180516",
                ((TextView) about.findViewById(R.id.curent_vision)).getText().toString());
        viewWithText(about, about.getString(R.string.lbl_check_update)).performClick();
        AppStart.idle(300);
        // The update check must start no activity and leave the about screen open.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(about.isFinishing());
    }

    /**
     * The robot's pushed messages are stored and listed under the me tab; one that arrives while
     * the list is open shows at once; a location opens the browser when no map app is there;
     * clean up deletes them.
     */
    @Test
    public void pushedMessagesAreListedOpenedAndCleanedUp() throws Exception {
        Activity main = logInToMeTab();
        Application app = main.getApplication();
        // Logging in started the push service. The test then runs it as the system would and waits
        // until it listens for the robot.
        assertTrue(services(app, false).contains(PushMessageService.class.getName()));
        // the system runs the service the app started
        Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);
        AppStart.waitFor(() -> start.push.isListening(ROBOT));
        // The first message is pushed and stored before the list opens, so the list starts with
        // one row.
        start.push.push(ROBOT, message("low battery"));
        AppStart.idle(500);

        main.findViewById(R.id.btn_messages).performClick();
        Activity messages = start.next(main);
        ListView list = messages.findViewById(R.id.listview_msg);
        assertEquals(1, list.getAdapter().getCount());
        // The second message carries a location and a description link. It arrives while the list
        // is open and must add a row without the list being reopened.
        JsonObject located = message("I am here: http://maps.example/p?q=1,2");
        located.addProperty("OffsetLatlng", "1,2");
        located.addProperty("Local_desc", "http://maps.example/p?q=1,2");
        start.push.push(ROBOT, located);
        AppStart.waitFor(() -> list.getAdapter().getCount() == 2);

        // The row is built straight from the adapter. Clicking the first clickable span in its
        // text must start a view intent for the description link.
        View row = list.getAdapter().getView(1, null, list);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.message_content)).getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://maps.example/p?q=1,2", opened.getDataString());

        // Clean up is confirmed through the alert, after which the adapter must be empty.
        viewWithText(messages, messages.getString(R.string.clean_up)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Builds the JSON a robot pushes: sender, receiver and user id all set to the robot's serial,
     * with the text under Context.
     */
    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("From", ROBOT);
        message.addProperty("To", ROBOT);
        message.addProperty("UserId", ROBOT);
        message.addProperty("Context", text);
        return message;
    }

    /** Back after the idle time with the user no longer logged in, the login screen opens. */
    @Test
    public void logsOutAfterTheIdleTime() throws Exception {
        Activity main = logInToMeTab();
        main.findViewById(R.id.btn_setting).performClick();
        Activity settings = start.next(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        // Pausing the screen must have recorded a last-active time. Moving it back by 1,000,000 ms
        // makes the resume look like a return after a long absence.
        assertTrue(VellezaConfig.lastActiveTime > 0);
        VellezaConfig.lastActiveTime -= 1000 * 1000; // the user was away
        VellezaUser user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
        // The stored user is marked not logged in, so the resume check finds no logged-in user.
        user.setLogined(false);
        VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        // Both screens must finish, login must be started from settings, and the push service must
        // be stopped.
        AppStart.waitFor(() -> settings.isFinishing() && main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(services(settings.getApplication(), true).contains(PushMessageService.class.getName()));
    }

    /** The IM service's kick-out broadcast asks the user, then logs out to the login screen. */
    @Test
    public void logsOutWhenKickedOut() throws Exception {
        Activity main = logInToMeTab();
        Intent kickout = new Intent(UIDfineAction.ACTION_NET_ERROR_KICKOUT);
        // delivered as on a phone, with the activity that registered the receiver as its context
        for (ShadowApplication.Wrapper registered : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            // Calling onReceive directly skips sendBroadcast. Only receivers registered with
            // main's base context for the kick-out action are called.
            if (registered.context == main.getBaseContext() && registered.intentFilter.hasAction(kickout.getAction())) {
                registered.broadcastReceiver.onReceive(main, kickout);
            }
        }
        AppStart.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert must show the long-distance login message. Confirming it must open login,
        // leave no logged-in user and reset the last-active time to 0.
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.long_distance_login)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(VellezaConfig.checkLogin());
        assertEquals(0, VellezaConfig.lastActiveTime);
    }

    /** The ripple's animation ends (Robolectric draws no frames, so the end is called here). */
    private static void rippleComplete(Activity settings, int id) {
        ((SettingActivity) settings).onComplete((RippleView) settings.findViewById(id));
    }

    /** The services started (or stopped) since the last look. */
    private static List<String> services(Application app, boolean stopped) {
        // Pops from the chosen Robolectric queue until it is empty, so each call sees only what
        // happened since the previous call. An intent without a component is reported by its
        // action.
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    private Activity openSettings() throws Exception {
        // Opens settings through the me tab's settings button and returns the settings activity.
        Activity main = logInToMeTab();
        main.findViewById(R.id.btn_setting).performClick();
        return start.next(main);
    }

    private Activity logInToMeTab() throws Exception {
        // Logs in to main, clicks the me tab, and idles 200 ms so the tab switch is processed
        // before callers look at its views.
        final Activity main = start.logInToMain("demo", "demo123");
        main.findViewById(R.id.btn_my).performClick();
        AppStart.idle(200);
        return main;
    }

    private static String input(Activity activity, int id) {
        // The login fields are TextInputLayouts, so the text is read from their inner EditText.
        return ((TextInputLayout) activity.findViewById(id)).getEditText().getText().toString();
    }

    private static void waitForDialog(final String text) throws Exception {
        // Polls until the latest dialog is showing and one of the texts in its window equals the
        // given text.
        AppStart.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains(text);
        });
    }

    private static View viewWithText(Activity activity, String text) {
        // Searches the whole decor view of the activity's window.
        return AppStart.findText(activity.getWindow().getDecorView(), text);
    }
}
