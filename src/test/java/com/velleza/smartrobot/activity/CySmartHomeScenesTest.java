package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.quavarel.mobile.sdk.util.CryptoUtils;
import com.velleza.smarthome.cylife.ui.fragments.HumanBodyInductionFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.MessageListFragment;
import com.velleza.smarthome.cylife.ui.fragments.SceneListFragment;
import com.velleza.smarthome.cylife.ui.fragments.SetSmartLockTemporaryPasswordFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartLockControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartLockTemporaryPasswordFragment;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.cloud.SmartHome;

/** Scenes, message lists, the no-phone branch, the lock's app and temporary passwords, the body sensor. */
@RunWith(RobolectricTestRunner.class)
public class CySmartHomeScenesTest extends CySmartHomeTestBase {
    /** The scene list shows the home's scenes; a tap runs one, and the hub carries out its actions. */
    @Test
    public void sceneIsListedAndRun() throws Exception {
        // PHONE and PASSWORD are what the app sends for the demo login, so its session reaches
        // HOME.
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        // addDevice returns the cloud's device id; it is final because the polling Callable below
        // reads it.
        final String socket = addDevice(9, "客厅插座");
        // a scene as the app uploads it: its actions in the encrypted script
        JsonObject action = new JsonObject();
        // One action: open the socket, addressed by its type and id, with no content.
        action.addProperty("dev_type", 9);
        action.addProperty("dev_id", socket);
        action.addProperty("cmd", "open");
        action.addProperty("cmd_content", "");
        JsonArray actions = new JsonArray();
        actions.add(action);
        JsonObject script = new JsonObject();
        script.add("actions", actions);
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", "s1");
        scene.addProperty("scene_name", "回家模式");
        scene.addProperty("scene_type", "1");
        // Only the script is encrypted; scene_name, which the test waits for on screen, stays
        // plain.
        scene.addProperty("scene_script", CryptoUtils.encrypt(script.toString()));
        // The map key matches scene_id, "s1".
        start.cloud.home.home(HOME).scenes.put("s1", scene);

        FragmentActivity home = openSmartHome("demo", "demo123");
        // fragment() polls until SceneListFragment exists and has a view, so getView() below is
        // not null.
        fragment(home, MainFragment.class).getView().findViewById(R.id.btn_scene).performClick();
        View list = fragment(home, SceneListFragment.class).getView();
        // tapRow asserts that the text is found, so the rows must have loaded before it runs.
        AppStart.waitFor(shows(home, "回家模式"));
        tapRow(list, "回家模式");
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The state has no status until the hub carries out "open". At first has() is
                // false, and after the run status is 1, which ends the wait.
                JsonObject state = start.cloud.home.home(HOME).devices.get(socket).getAsJsonObject("state");
                return state.has("status") && state.get("status").getAsInt() == 1;
            }
        });
    }

    /**
     * The messages the cloud keeps for the user are listed, also those fetched before the list
     * opened; a common message's notification, tapped, opens the message list.
     */
    @Test
    public void messagesAreListedAndTheirNotificationOpensTheList() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        FragmentActivity home = openSmartHome("demo", "demo123");
        MainFragment main = fragment(home, MainFragment.class);
        for (String title : new String[] {"爷爷加入了家庭", "爸爸分享了照片"}) {
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "user.share");
            msg.addProperty("title", title);
            msg.addProperty("desc", "家庭消息");
            start.cloud.home.toUser(PHONE, msg);
        }
        // The worker is woken so it fetches the two queued messages now. The wait for a
        // notification then shows they were fetched before the list is opened.
        ShareMsgDataCenter.wakeWorker();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.size() > 0;
            }
        });

        // The list is opened only after the fetch, which checks that earlier messages are shown
        // too.
        main.getView().findViewById(R.id.btn_msg).performClick();
        fragment(home, MessageListFragment.class);
        AppStart.waitFor(shows(home, "爷爷加入了家庭"));
        AppStart.waitFor(shows(home, "爸爸分享了照片"));

        // Robolectric does not fire a PendingIntent, so the test takes its saved intent and starts
        // it by hand.
        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The package manager resolves the intent's activity, and its class is set so
        // startActivity targets it directly.
        tapped.setClassName(home, home.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        home.startActivity(tapped);
        // start.next returns the activity that home started.
        FragmentActivity opened = (FragmentActivity) start.next(home);
        fragment(opened, MessageListFragment.class);
        AppStart.waitFor(shows(opened, "爸爸分享了照片"));
    }

    /** A user without a phone number is sent to fill one in: the dialog opens the user's info screen. */
    @Test
    public void userWithoutPhoneIsSentToTheUserInfoScreen() throws Exception {
        // A user is registered and bound to the robot straight at the backend, with no phone
        // number given.
        JsonObject user = new JsonObject();
        user.addProperty("LoginName", "nophone");
        user.addProperty("PassWord", "nophone1");
        start.backend.call("R_registerUser_V1", user);
        JsonObject bind = new JsonObject();
        bind.addProperty("LoginName", "nophone");
        bind.addProperty("Serialnumber", "10000000000001");
        bind.addProperty("Name", "");
        start.backend.call("R_BindDevice_V1", bind);

        FragmentActivity home = openSmartHome("nophone", "nophone1");
        // The prompt is asynchronous, so the test polls until the latest dialog is a showing
        // AlertDialog.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity info = start.next(home);
        assertTrue(info instanceof UpdateUserInfoActivity);
        // Confirming both opens the user info screen and finishes the smart-home screen.
        assertTrue(home.isFinishing());
    }

    /** The lock's menu opens its temporary password; one set there is kept by the cloud and shown. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void lockTemporaryPasswordIsSet() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        // Type 41 is the lock; its id is kept to look up tempPasswords and lockRecords.
        final String lock = addDevice(41, "大门锁");
        FragmentActivity home = openSmartHome("demo", "demo123");
        FragmentActivity control = openDevice(home, "大门锁");
        fragment(control, SmartLockControlFragment.class);
        // The menu entry is matched by its string resource, so it follows the app's locale.
        menu(control, control.getString(R.string.cy_temporary_password));
        fragment(control, SmartLockTemporaryPasswordFragment.class).getView().findViewById(R.id.btn_set_temp_password).performClick();
        // The form is read by child index. Child 0 is the password and 1 the minutes. Child 2 is
        // the use count, checked below as left_count, and child 3 is the submit button.
        ViewGroup form = (ViewGroup) fragment(control, SetSmartLockTemporaryPasswordFragment.class).getView();
        ((EditText) form.getChildAt(0)).setText("246810");
        // too many minutes for a number: a message, and nothing is set
        ((EditText) form.getChildAt(1)).setText("99999999999");
        ((EditText) form.getChildAt(2)).setText("3");
        // The toast count is taken before the tap, so any new toast shows the refusal.
        int toasts = ShadowToast.shownToastCount();
        form.getChildAt(3).performClick();
        // The half-second idle gives a request time to reach the cloud. The assertion below then
        // shows that nothing was stored for the lock.
        AppStart.idle(500);
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertFalse(start.cloud.home.home(HOME).tempPasswords.containsKey(lock));
        ((EditText) form.getChildAt(1)).setText("60");
        form.getChildAt(3).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.cloud.home.home(HOME).tempPasswords.containsKey(lock);
            }
        });
        JsonObject stored = start.cloud.home.home(HOME).tempPasswords.get(lock);
        // The stored entry carries the typed password and a left_count of 3, taken from field 2.
        assertEquals("246810", stored.get("password").getAsString());
        assertEquals(3, stored.get("left_count").getAsInt());
        // back on the temporary password's page, which shows it now
        final SmartLockTemporaryPasswordFragment page = fragment(control, SmartLockTemporaryPasswordFragment.class);
        // getView() can be null while the page is shown again, so it is checked before
        // findViewById.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.getView() != null && "246810".equals(((TextView) page.getView().findViewById(R.id.tv_temp_password)).getText().toString());
            }
        });
    }

    /** The lock opens with the user's app password, and a wrong one sends nothing to the hub. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void lockOpensWithTheAppPasswordOnly() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        final String lock = addDevice(41, "大门锁");
        FragmentActivity control = openDevice(openSmartHome("demo", "demo123"), "大门锁");
        View button = fragment(control, SmartLockControlFragment.class).getView().findViewById(R.id.btn_lock);
        final SmartHome.Home stored = start.cloud.home.home(HOME);
        // The wrong password comes first. The assertFalse at the start of the second pass proves
        // that "demo321" left no lock record.
        for (String typed : new String[] {"demo321", "demo123"}) {
            assertFalse(stored.lockRecords.containsKey(lock));
            button.performClick();
            // The latest dialog is the password prompt that the lock button opened; its EditText
            // is the first child of the custom panel.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Time for a request to go out before the next check.
            AppStart.idle(500);
        }
        // Only the correct app password ("demo123") leads to a record, which ends this wait.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.lockRecords.containsKey(lock);
            }
        });
    }

    /** The body sensor's screen shows the times it was triggered. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void bodySensorShowsItsTriggerRecords() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        String sensor = addDevice(12, "走廊感应");
        start.cloud.home.sensorTriggered(HOME, sensor, "有人经过");
        // The stamped time is read back, so the screen is checked for that exact text.
        String time = start.cloud.home.home(HOME).triggerRecords.get(sensor).get(0).get("time").getAsString();
        FragmentActivity home = openSmartHome("demo", "demo123");
        FragmentActivity control = openDevice(home, "走廊感应");
        fragment(control, HumanBodyInductionFragment.class);
        AppStart.waitFor(shows(control, time));
        // The screen must also show the online status string.
        AppStart.waitFor(shows(control, control.getString(R.string.cy_status_online)));
    }
}
