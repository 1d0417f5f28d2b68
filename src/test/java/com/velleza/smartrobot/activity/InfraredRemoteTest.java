/*
 * Drives the infrared remote screens end to end against the stub backend, with a fresh AppStart
 * made in setUp and stopped in tearDown. The first test seeds six devices under the remote-control
 * key and checks that the list shows them. Each row then opens the control screen for its type,
 * each key press reaches the robot as a sent command, and the swipe menu deletes devices. The
 * second test follows the add flow: type choice, brand search, pairing through code groups, then
 * naming. storedDevices reads the same backend key that the app writes, so both tests check what
 * was saved without going through the UI.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.InfraredDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The robot as a remote for the home's appliances, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class InfraredRemoteTest {
    /**
     * Serial number that the seeded devices, the sent commands and the stored list are all keyed
     * by in these tests.
     */
    private static final String ROBOT = "10000000000001";
    /**
     * Cache key that the seed call writes the device list under and that storedDevices reads back.
     */
    private static final String KEY = "RemoteControlData";
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /**
     * Logs the seed user in and returns the main screen once start has reached it.
     */
    private Activity mainScreen() throws Exception {
        return start.logInToMain("demo", "demo123");
    }

    /** The ripple's animation ends as a tap's does, calling its listener. */
    private static void tapRipple(View ripple) throws Exception {
        // The listener is a private field of RippleView, so it is read by reflection. Calling
        // onComplete directly has the same effect as a tap's animation finishing, without running
        // the animation.
        java.lang.reflect.Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(ripple)).onComplete((RippleView) ripple);
    }

    /** The devices the backend keeps for the robot under the remote-control key. */
    private JsonArray storedDevices() {
        JsonObject p = new JsonObject();
        p.addProperty("Serialnumber", ROBOT);
        JsonArray keys = new JsonArray();
        keys.add(KEY);
        p.add("keylist", keys);
        // The backend returns one entry per matching key. With nothing stored the array is empty,
        // and an empty list is returned instead of failing on get(0).
        JsonArray data = start.backend.call("SHX_Get_Device_CommandData", p).getAsJsonArray();
        // The stored value is a JSON array serialized into the Conntext string, so it has to be
        // parsed a second time.
        return data.size() == 0 ? new JsonArray()
                : new com.google.gson.JsonParser().parse(data.get(0).getAsJsonObject().get("Conntext").getAsString()).getAsJsonArray();
    }

    /**
     * The list shows the robot's appliances; each row opens the control screen of its type, where
     * a key sends its codes and a second press sends again; swipe-delete removes one.
     */
    @Test
    public void listOpensEachControlScreenKeysSendAndDelete() throws Exception {
        // screens[k] is the screen expected for type k+1, and keys[k] is a key on that screen; the
        // two arrays are indexed together.
        Class<?>[] screens = {AirControlActivity.class, TvControlActivity.class, DvdControlActivity.class,
                SettopboxControlActivity.class, FanControlActivity.class, ProjectorControlActivity.class};
        // The set-top box entry reuses btn_tv_power, so that screen must carry a button with that
        // id.
        int[] keys = {R.id.btn_air_temperature_add, R.id.btn_tv_power, R.id.btn_dvd_power,
                R.id.btn_tv_power, R.id.btn_fan_switch, R.id.btn_projector_power_off};
        JsonArray devices = new JsonArray();
        // Types run from 1 to 6 and index is 10+type, so device k has type k and index 10+k. The
        // send check relies on this: for example, the fan (type 5) must send data containing
        // "[5,15,".
        for (int type = 1; type <= screens.length; type++) {
            JsonObject device = new JsonObject();
            device.addProperty("name", "device " + type);
            device.addProperty("brandName", "brand");
            device.addProperty("index", 10 + type);
            device.addProperty("type", type);
            devices.add(device);
        }
        JsonObject seed = new JsonObject();
        seed.addProperty("Serialnumber", ROBOT);
        seed.addProperty("Cache_Desc", KEY);
        seed.addProperty("Cache_DataSre", devices.toString());
        // Seeds the backend directly under the key the list reads, so six devices exist before the
        // app starts.
        start.backend.call("SHX520_Send_Device_Command_V2", seed);

        Activity main = mainScreen();
        main.startActivity(new Intent(main, InfraredDeviceListActivity.class));
        final Activity list = start.next(main);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.mRecyclerView);
        // The list loads asynchronously, so this waits until the adapter exists and holds at least
        // the six seeded rows.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() >= screens.length;
            }
        });

        for (int i = 0; i < screens.length; i++) {
            // Scrolls and idles first because findViewByPosition returns null for a row that has
            // not been laid out.
            rows.scrollToPosition(i);
            AppStart.idle(100);
            rows.getLayoutManager().findViewByPosition(i).findViewById(R.id.content).performClick();
            Activity screen = start.next(list);
            assertEquals(screens[i], screen.getClass());
            for (int press = 1; press <= 2; press++) {
                // The count is taken before the press so the wait looks for exactly one new
                // command, and get(sent) then picks that new command.
                final int sent = start.backend.sentCommands(ROBOT).size();
                screen.findViewById(keys[i]).performClick();
                AppStart.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return start.backend.sentCommands(ROBOT).size() == sent + 1;
                    }
                });
                String data = start.backend.sentCommands(ROBOT).get(sent).get("Data").getAsString();
                // Checks that the data holds the type and index in order. For i = 0 (type 1, index
                // 11) the text must contain "[1,11,". The screen's name is the failure message.
                assertEquals(screens[i].getSimpleName(), true, data.contains("[" + (i + 1) + "," + (11 + i) + ","));
                // The pause separates the two presses; the second press must still add exactly one
                // command of its own.
                AppStart.idle(600);
            }
            // Finishing the screen returns to the list, so the next row can be tapped.
            screen.finish();
            AppStart.idle(100);
        }

        // swipe menu: delete the first
        rows.scrollToPosition(0);
        AppStart.idle(100);
        // right_menu_1 is the delete item of the swipe menu; performClick reaches it without a
        // swipe gesture.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.right_menu_1).performClick();
        // Deletion is checked against the backend rather than the adapter: five devices must
        // remain, with device 2 now first.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storedDevices().size() == screens.length - 1;
            }
        });
        assertEquals("device 2", storedDevices().get(0).getAsJsonObject().get("name").getAsString());

        // two more, the second tapped before the first is answered: the tapped rows go
        rows.scrollToPosition(0);
        AppStart.idle(100);
        // The second row's view is taken before the first delete is clicked, because that delete
        // shifts the adapter under position 1.
        View second = rows.getLayoutManager().findViewByPosition(1);
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.right_menu_1).performClick();
        second.findViewById(R.id.right_menu_1).performClick();
        // Once both deletions are answered, devices 2 and 3 are gone, leaving devices 4, 5 and 6
        // in order.
        AppStart.idle(500);
        List<String> left = new ArrayList<>();
        for (Object device : ((BaseQuickAdapter) rows.getAdapter()).getData()) left.add(((InfraredDevice) device).getName());
        assertEquals(List.of("device 4", "device 5", "device 6"), left);
    }

    /**
     * Add one: choose the type, the brands sorted by pinyin and filtered, pair by stepping
     * through the brand's code groups, name it; the list then shows it.
     */
    @Test
    public void addTvByPairing() throws Exception {
        Activity main = mainScreen();
        main.startActivity(new Intent(main, InfraredDeviceListActivity.class));
        final InfraredDeviceListActivity list = (InfraredDeviceListActivity) start.next(main);
        // Lets the list finish its first load before the add button is used.
        AppStart.idle(1000);
        // The right ripple opens the type chooser; tapRipple fires its listener without waiting
        // for the animation.
        tapRipple(list.getRightRipple());
        Activity types = start.next(list);
        types.findViewById(R.id.btn_type_tv).performClick();
        Activity search = start.next(types);
        final RecyclerView brands = (RecyclerView) search.findViewById(R.id.list_infrared);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return brands.getAdapter().getItemCount() == 4;
            }
        });
        AppStart.idle(200);
        List<String> shown = AppStart.texts(brands);
        // Sorted by pinyin, the two Chinese names come before Sony and TCL. The order is checked
        // pairwise by index, and the shown list is the failure message.
        assertTrue(shown.toString(), shown.indexOf("长虹") < shown.indexOf("海信") && shown.indexOf("海信") < shown.indexOf("Sony")
                && shown.indexOf("Sony") < shown.indexOf("TCL"));
        ((EditText) search.findViewById(R.id.filter_edit)).setText("TCL");
        AppStart.idle(200);
        assertEquals(1, brands.getAdapter().getItemCount());
        brands.getLayoutManager().findViewByPosition(0).performClick();
        final Activity pair = start.next(search);

        // pairing sends each of the brand's code groups in turn (TCL: 3 groups, 26;27;28)
        pair.findViewById(R.id.btn_pair).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.backend.sentCommands(ROBOT).size() >= 3;
            }
        });
        // The first command carries the first group, 26.
        assertTrue(start.backend.sentCommands(ROBOT).get(0).get("Data").getAsString().contains("[2,26,5]"));
        // past the last group it stops by itself; pair again runs through the groups from the first
        AppStart.idle(2500);
        assertEquals(3, start.backend.sentCommands(ROBOT).size());
        pair.findViewById(R.id.btn_pair).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.backend.sentCommands(ROBOT).size() >= 6;
            }
        });
        // The second run starts again at group 26, seen in the fourth command (index 3).
        assertTrue(start.backend.sentCommands(ROBOT).get(3).get("Data").getAsString().contains("[2,26,5]"));
        // that run stops too; "previous" twice steps back to the first
        AppStart.idle(2500);
        // Two presses of "previous" step back from group 28 to 26, which is the index stored
        // below.
        pair.findViewById(R.id.btn_prev).performClick();
        pair.findViewById(R.id.btn_prev).performClick();
        // The already-paired label opens a naming dialog, and its OK button stores the device.
        AppStart.findText(pair.getWindow().getDecorView(), pair.getString(R.string.lbl_has_paired)).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input)).setText("Living TV");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storedDevices().size() == 1;
            }
        });
        // The stored record holds the typed name, the chosen brand, the code group in effect (26)
        // and the TV type (2).
        JsonObject device = storedDevices().get(0).getAsJsonObject();
        assertEquals("Living TV", device.get("name").getAsString());
        assertEquals("TCL", device.get("brandName").getAsString());
        assertEquals(26, device.get("index").getAsInt());
        assertEquals(2, device.get("type").getAsInt());

        // back to the list, which reloads
        AppStart.idle(300);
        // The pairing screens are finished directly and the list's result callback is called by
        // hand, which makes the list reload.
        pair.finish();
        search.finish();
        types.finish();
        list.onActivityResult(10, Activity.RESULT_CANCELED, null);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The reload is confirmed when the new name appears among the list's texts.
                return AppStart.texts(list.findViewById(R.id.mRecyclerView)).contains("Living TV");
            }
        });
    }
}
