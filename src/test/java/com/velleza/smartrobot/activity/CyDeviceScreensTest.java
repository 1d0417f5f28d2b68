package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.user.UserCache;
import com.velleza.smarthome.cylife.ui.fragments.ColorLEDControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.AddNewInfraredControlledDeviceFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredControlledAirConditionerFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredControlledTVFragment;
import com.velleza.smarthome.cylife.ui.fragments.HealthDeviceControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.HealthRecordsFragment;
import com.velleza.smarthome.cylife.ui.fragments.InfraredDumbDeviceControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.LedModeConfigDialogFragment;
import com.velleza.smarthome.cylife.ui.fragments.OttBoxControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.RelateSupportDeviceControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.WiseCurtainControlFragment;
import com.velleza.smarthome.cylife.widgets.HealthCurveView;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The control screens of the lights, the curtain, the infrared remote and the health devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CyDeviceScreensTest extends CySmartHomeTestBase {
    /**
     * The seeded member's id; the health records test files its measurements under it.
     */
    private String userId;

    @Before
    public void seedHome() {
        // The member is added with the base class's PHONE and PASSWORD into HOME, and only the
        // returned userId is kept.
        userId = start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME).userId;
        addDevice(50, "主机");
    }

    /**
     * Reads the device's "state" object anew from the cloud on each call, so a waitFor condition
     * sees later changes; a devId that is not in the home throws NullPointerException, because get
     * returns null.
     */
    private JsonObject state(String devId) {
        return start.cloud.home.home(HOME).devices.get(devId).getAsJsonObject("state");
    }

    /** From the program's start: the device's control screen. */
    private FragmentActivity openDevice(String name) throws Exception {
        // Logs in with the demo account, opens the smart home, then opens the named device's
        // screen from there.
        return openDevice(openSmartHome("demo", "demo123"), name);
    }

    /** A tap (down and up) at a point of the view. */
    private static void touch(View view, float x, float y) {
        // Both events carry the same down time, and the up's event time is 50 ms later; with no
        // move events in between, the view gets a tap at exactly (x, y).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The colour LED's screen: a touch on the palette sets the colour, a drag the brightness; a mode
     * added through the modes dialog is stored, and picking it sets its colour.
     */
    @Test
    public void colourLedTakesColourBrightnessAndModes() throws Exception {
        final String led = addDevice(21, "客厅彩灯");
        FragmentActivity control = openDevice("客厅彩灯");
        View screen = fragment(control, ColorLEDControlFragment.class).getView();
        // Runs the main looper for 300 ms so the palette and the bar have their sizes before
        // getWidth and getHeight are read below.
        AppStart.idle(300);

        // the palette's right edge is pure red
        View palette = ((ViewGroup) screen.findViewById(R.id.mPaletteContainer)).getChildAt(0);
        // x is width minus 1, the last pixel inside the view, since width itself lies just outside
        // it; y is the vertical middle.
        touch(palette, palette.getWidth() - 1, palette.getHeight() / 2f);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject s = state(led);
                // The has("r") guard keeps the condition false until a colour has been stored; g
                // is read only after r is known to exist.
                return s.has("r") && s.get("r").getAsInt() == 255 && s.get("g").getAsInt() < 10;
            }
        });
        View bar = screen.findViewById(R.id.seekbar_brightness);
        // A tap one pixel from the bar's left end asks for a low brightness, so the stored "w" is
        // expected below 20.
        touch(bar, 1, bar.getHeight() / 2f);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(led).get("w").getAsInt() < 20;
            }
        });

        // a new mode: a colour from the dialog's palette (its top is violet), then its name
        screen.findViewById(R.id.btn_led_modes).performClick();
        AppStart.idle(300);
        // popup is given the add label to choose the new-mode entry of the modes menu.
        popup(control.getString(R.string.cy_add));
        LedModeConfigDialogFragment dialog = fragment(control, LedModeConfigDialogFragment.class);
        View picker = dialog.getView().findViewById(R.id.multiColorPickerView);
        // y = 1 is the picker's top row, touched at its horizontal centre.
        touch(picker, picker.getWidth() / 2f, 1);
        // The same btn_ok id confirms both steps: here the colour, and after the name is typed,
        // the mode itself.
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        ((EditText) dialog.getView().findViewById(R.id.et_name)).setText("阅读");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any list stored under the LED's id counts; the name check follows once it
                // exists.
                return start.cloud.home.home(HOME).ledModes.containsKey(led);
            }
        });
        List<JsonObject> modes = start.cloud.home.home(HOME).ledModes.get(led);
        assertEquals("阅读", modes.get(0).get("led_name").getAsString());

        screen.findViewById(R.id.btn_led_modes).performClick();
        AppStart.idle(300);
        // The mode is chosen by the name it was saved under; the wait then expects the device
        // state to hold b 255 and w 125.
        popup("阅读");
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(led).get("b").getAsInt() == 255 && state(led).get("w").getAsInt() == 125;
            }
        });
    }

    /** The curtain's keys and its bar reach the device through the hub; the page shows what the hub holds. */
    @Test
    public void curtainIsOpenedPausedAndClosed() throws Exception {
        // The type passed to addDevice chooses which control fragment the screen shows, here
        // WiseCurtainControlFragment.
        final String curtain = addDevice(8, "卧室窗帘");
        FragmentActivity control = openDevice("卧室窗帘");
        View screen = fragment(control, WiseCurtainControlFragment.class).getView();
        AppStart.findText(screen, control.getString(R.string.cy_open)).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // adjust goes to 100 after open; the has guard keeps the condition false until the
                // hub has stored the field.
                return state(curtain).has("adjust") && state(curtain).get("adjust").getAsInt() == 100;
            }
        });
        // shows returns a Callable, so the wait polls until the page text carries the percentage
        // the hub now holds.
        AppStart.waitFor(shows(control, control.getString(R.string.cy_open_percent) + " 100%"));
        AppStart.findText(screen, control.getString(R.string.cy_pause)).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Pause is recorded as the last command "stop"; adjust is not checked at this
                // step.
                return state(curtain).has("last_cmd") && state(curtain).get("last_cmd").getAsString().equals("stop");
            }
        });
        AppStart.findText(screen, control.getString(R.string.cy_close)).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(curtain).get("adjust").getAsInt() == 0;
            }
        });
        AppStart.waitFor(shows(control, control.getString(R.string.cy_open_percent) + " 0%"));

        // a drag on the bar: the page then shows the percentage the hub holds
        View bar = ((ViewGroup) AppStart.findText(screen, control.getString(R.string.cy_open_percent) + " 0%").getParent()).getChildAt(1);
        // A tap at 40 % of the bar's width; the wait below asks only for adjust above 0, not for a
        // given value.
        touch(bar, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(curtain).get("adjust").getAsInt() > 0;
            }
        });
        // The expected text is built once, here, from the adjust value read at this moment, and
        // the wait then polls for that exact string.
        AppStart.waitFor(shows(control, control.getString(R.string.cy_open_percent) + " " + state(curtain).get("adjust").getAsInt() + "%"));
    }

    /** The keys the hub was given for the device, in order. */
    private List<String> keys(String devId) {
        // The hub's command log, filtered to this device and with "query" commands dropped, in the
        // order the cloud stored them.
        List<String> keys = new ArrayList<>();
        for (JsonObject cmd : start.cloud.home.home(HOME).commands) {
            if (cmd.get("dev_id").getAsString().equals(devId) && !cmd.get("cmd").getAsString().equals("query")) {
                keys.add(cmd.get("cmd").getAsString());
            }
        }
        return keys;
    }

    private Callable<Boolean> sent(final String devId, final String... keys) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // List equality needs the same keys in the same order and count, so an extra or
                // repeated key keeps the wait going until it times out.
                return keys(devId).equals(Arrays.asList(keys));
            }
        };
    }

    /** The stored device of the home with that name, or null. */
    private String named(String name) {
        // Returns the first match in the devices map's iteration order; if two devices share a
        // name, whichever comes first wins.
        for (JsonObject dev : start.cloud.home.home(HOME).devices.values()) {
            if (dev.get("dev_name").getAsString().equals(name)) {
                return dev.get("dev_id").getAsString();
            }
        }
        return null;
    }

    /** A press on the direction disk's upper sector (the disk takes touches once drawn). */
    private static void pressUp(View disk) {
        // Draws the disk onto a throwaway bitmap of its own size; createBitmap throws if the disk
        // has not been laid out and has zero width or height.
        disk.draw(new Canvas(Bitmap.createBitmap(disk.getWidth(), disk.getHeight(), Bitmap.Config.ARGB_8888)));
        // x at the centre and y at one eighth of the height place the tap inside the upper sector.
        touch(disk, disk.getWidth() / 2f, disk.getHeight() / 8f);
    }

    /**
     * A TV and an air conditioner are added to the infrared remote from its screen; their screens'
     * keys, and the OTT box's, reach the hub.
     */
    @Test
    public void remoteAppliancesAreAddedAndTheirKeysSent() throws Exception {
        addDevice(10, "红外遥控器");
        JsonObject ott = new JsonObject();
        ott.addProperty("dev_type", "44");
        ott.addProperty("dev_name", "网络盒子");
        ott.addProperty("wise", "1");
        // The OTT box is added straight to the cloud as a JSON record, not through the app, and
        // its id is kept for the key checks.
        final String box = start.cloud.home.addDevice(HOME, ott);
        Activity home = openSmartHome("demo", "demo123");
        FragmentActivity control = openDevice(home, "红外遥控器");
        for (String kind : new String[] {control.getString(R.string.cy_tv), control.getString(R.string.cy_air_conditioner)}) {
            // The remote's list fragment is looked up again on each pass of the loop.
            View list = fragment(control, InfraredDumbDeviceControlFragment.class).getView();
            ((View) AppStart.findText(list, control.getString(R.string.cy_add)).getParent()).performClick();
            AppStart.idle(200);
            popup(kind);
            View add = fragment(control, AddNewInfraredControlledDeviceFragment.class).getView();
            ((EditText) AppStart.findText(add, kind)).setText("客厅" + kind);
            AppStart.findText(add, control.getString(R.string.cy_ok)).performClick();
            final String name = "客厅" + kind;
            // First the cloud has to hold a device with the new name, then the remote's list has
            // to show it.
            AppStart.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return named(name) != null;
                }
            });
            final View remoteList = list;
            AppStart.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AppStart.texts(remoteList).contains(name);
                }
            });
        }
            // The remote's screen is finished before each appliance's screen is opened from the
            // same home activity.
            control.finish();

        control = openDevice(home, "客厅" + control.getString(R.string.cy_tv));
        View tv = fragment(control, InfraredControlledTVFragment.class).getView();
        String tvId = named("客厅" + control.getString(R.string.cy_tv));
        tv.findViewById(R.id.btn_power).performClick();
        // The power key is stored on the hub as "open".
        AppStart.waitFor(sent(tvId, "open"));
        pressUp(tv.findViewById(R.id.disk_direction));
        AppStart.waitFor(sent(tvId, "open", "up"));
        control.finish();

        control = openDevice(home, "客厅" + control.getString(R.string.cy_air_conditioner));
        View ac = fragment(control, InfraredControlledAirConditionerFragment.class).getView();
        final String acId = named("客厅" + control.getString(R.string.cy_air_conditioner));
        AppStart.findText(ac, control.getString(R.string.cy_open)).performClick();
        AppStart.waitFor(sent(acId, "open"));
        AppStart.findText(ac, control.getString(R.string.cy_temperature_up)).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The stored temp becomes 27 after one press of temperature up.
                return state(acId).has("temp") && state(acId).get("temp").getAsInt() == 27;
            }
        });
        control.finish();

        control = openDevice(home, "网络盒子");
        View keys = fragment(control, OttBoxControlFragment.class).getView();
        keys.findViewById(R.id.btn_home).performClick();
        AppStart.waitFor(sent(box, "home"));
        pressUp(keys.findViewById(R.id.disk_direction));
        // The box's keys build up in order, so the second wait checks both home and up.
        AppStart.waitFor(sent(box, "home", "up"));
    }

    /** An appliance of the remote is renamed from the remote's screen (the edit branch). */
    @Test
    public void remoteApplianceIsEdited() throws Exception {
        String remote = addDevice(10, "红外遥控器");
        JsonObject tv = new JsonObject();
        tv.addProperty("dev_type", "46");
        tv.addProperty("dev_name", "卧室电视");
        // The TV gets the remote's dev_addr, so it shows up in the remote's appliance list.
        tv.addProperty("dev_addr", start.cloud.home.home(HOME).devices.get(remote).get("dev_addr").getAsString());
        // The wait below reads dev_name from this same JsonObject, so it passes only if the cloud
        // updates the stored record in place.
        final JsonObject stored = start.cloud.home.home(HOME).devices.get(start.cloud.home.addDevice(HOME, tv));
        FragmentActivity control = openDevice("红外遥控器");
        View list = fragment(control, InfraredDumbDeviceControlFragment.class).getView();
        AppStart.waitFor(shows(control, "卧室电视"));
        tapRow(list, "卧室电视");
        AppStart.idle(200);
        popup(control.getString(R.string.cy_edit));
        View edit = fragment(control, AddNewInfraredControlledDeviceFragment.class).getView();
        ((EditText) AppStart.findText(edit, "卧室电视")).setText("书房电视");
        AppStart.findText(edit, control.getString(R.string.cy_ok)).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.get("dev_name").getAsString().equals("书房电视");
            }
        });
        // Renaming keeps the device type unchanged.
        assertEquals("46", stored.get("dev_type").getAsString());
        final View remoteList = list;
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(remoteList).contains("书房电视");
            }
        });
    }

    /** What a chart of the health records screen was given to draw. */
    private static List<?> drawn(View chart) throws Exception {
        // Reads the chart's private field "data" by reflection; a chart class without that field
        // throws NoSuchFieldException, and the value stays null until the chart has been given
        // data.
        Field data = chart.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (List<?>) data.get(chart);
    }

    /** The home's health button lists the user's blood pressure and weight records from the cloud. */
    @Test
    public void healthRecordsAreShownFromTheCloud() throws Exception {
        JsonObject bp = new JsonObject();
        bp.addProperty("systolic", 128);
        bp.addProperty("diastolic", 82);
        bp.addProperty("heart_rate", 70);
        bp.addProperty("measure_time", "2026-12-15 08:30:00");
        start.cloud.health.add("bp", userId, bp);
        JsonObject weight = new JsonObject();
        weight.addProperty("weight", 61.5);
        weight.addProperty("measure_time", "2026-12-15 08:31:00");
        start.cloud.health.add("weight", userId, weight);
        FragmentActivity home = openSmartHome("demo", "demo123");
        fragment(home, MainFragment.class).getView().findViewById(R.id.btn_health).performClick();
        // The charts are children of the ScrollView's single child; the checks below read its
        // children 1 and 3.
        final ViewGroup charts = (ViewGroup) ((ScrollView) fragment(home, HealthRecordsFragment.class).getView()).getChildAt(0);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return drawn(charts.getChildAt(1)) != null && drawn(charts.getChildAt(3)) != null;
            }
        });
        // One blood pressure record was added, so the first chart holds one entry; the weight
        // chart's first point must be 61.5, within 0.01.
        assertEquals(1, drawn(charts.getChildAt(1)).size());
        assertEquals(61.5f, ((HealthCurveView.DataPoint) drawn(charts.getChildAt(3)).get(0)).value, 0.01f);
    }

    /** A family member is related to the health scale's key: stored on the cloud and shown. */
    @Test
    public void familyMemberIsRelatedToTheHealthScale() throws Exception {
        // A second member of the home, who is the one related to the scale below.
        String other = start.cloud.home.addUser("13800000002", "pw", "小红", HOME).userId;
        String scale = addDevice(16, "体重秤");
        final FragmentActivity control = openDevice("体重秤");
        final View screen = fragment(control, HealthDeviceControlFragment.class).getView();
        // the screen has loaded the home's members
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // UserCache.cachedUsers holds both members once the screen has loaded them; until
                // then the member dialog could be missing a name.
                return UserCache.cachedUsers.size() == 2;
            }
        });
        ((View) AppStart.findText(screen, control.getString(R.string.cy_related_user_default)).getParent()).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        // The dialog's entries are turned into strings so that the second member's position can be
        // found by name.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            names.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        // The item is clicked by index with a null view; if the name were missing, indexOf would
        // give -1.
        dialog.getListView().performItemClick(null, names.indexOf("小红"), 0);
        // The positive button confirms the choice and sends the relation to the cloud.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final List<JsonObject> binds = start.cloud.home.home(HOME).healthBinds;
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !binds.isEmpty();
            }
        });
        // The stored relation links the scale's id to the second member's id.
        assertEquals(scale, binds.get(0).get("dev_id").getAsString());
        assertEquals(other, binds.get(0).get("user_id").getAsString());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(screen).contains("小红");
            }
        });
    }

    /** A stored relation is shown on the scale's key, and deleting it there removes it from the cloud. */
    @Test
    public void healthScaleRelationIsShownAndDeleted() throws Exception {
        String other = start.cloud.home.addUser("13800000002", "pw", "小红", HOME).userId;
        String scale = addDevice(16, "体重秤");
        JsonObject bind = new JsonObject();
        bind.addProperty("dev_id", scale);
        bind.addProperty("dev_channel", 1);
        bind.addProperty("user_id", other);
        final List<JsonObject> binds = start.cloud.home.home(HOME).healthBinds;
        // The relation goes straight into the cloud's list before the screen opens, so the screen
        // has to show it on its first load.
        binds.add(bind);
        final FragmentActivity control = openDevice("体重秤");
        final View screen = fragment(control, HealthDeviceControlFragment.class).getView();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(screen).contains("小红");
            }
        });
        ((View) AppStart.findText(screen, "小红").getParent()).performClick();
        AppStart.idle(200);
        popup(control.getString(R.string.cy_delete));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both have to hold: the cloud's list is empty and the screen shows its
                // no-relation text.
                return binds.isEmpty() && AppStart.texts(screen).contains(control.getString(R.string.cy_no_relation));
            }
        });
    }

    /** A key of the super key is related to the home's security service from its screen. */
    @Test
    public void superKeyIsRelatedToTheSecurityService() throws Exception {
        String key = addDevice(3, "一键按键");
        FragmentActivity control = openDevice("一键按键");
        View screen = fragment(control, RelateSupportDeviceControlFragment.class).getView();
        // The row label is the channel format string filled in with channel 1.
        tapRow(screen, String.format(control.getString(R.string.cy_format_switch_channel), 1));
        AppStart.idle(300);
        popup(control.getString(R.string.cy_family_security));
        final List<JsonObject> relations = start.cloud.home.home(HOME).relations;
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !relations.isEmpty();
            }
        });
        assertEquals(key, relations.get(0).get("dev_id").getAsString());
        // the home's one service, its security
        String security = start.cloud.home.home(HOME).scenes.keySet().iterator().next();
        assertEquals(security, relations.get(0).get("uc_scene_id").getAsString());
        AppStart.waitFor(shows(control, control.getString(R.string.cy_family_security)));
    }
}
