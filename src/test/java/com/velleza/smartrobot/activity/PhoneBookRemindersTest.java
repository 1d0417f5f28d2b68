/*
 * Robolectric tests for the robot's phone book and daily reminders, each starting with a login to
 * the main screen. On the backend the phone book is held as parallel PL, Name and Icon arrays
 * indexed by slot. stored and slot read it back through the backend's get methods keyed by the
 * robot's serial, and tests seed it through the set method. AddressBook serves two fixed people as
 * the phone's contacts provider. Ripple taps are completed by calling the ripple's listener
 * through reflection, and editor results are handed back to the list screen by hand.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.andexert.library.RippleView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** The robot's phone book and its daily reminders, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookRemindersTest {
    /**
     * Serial number sent as Serialnumber or _id in every backend call these tests make.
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

    private Activity mainScreen() throws Exception {
        return start.logInToMain("demo", "demo123");
    }

    /**
     * Asks the backend for a record keyed by the robot's serial. A missing or JSON-null answer
     * becomes null, so callers can poll until the first save lands.
     */
    private JsonObject stored(String method) {
        JsonObject p = new JsonObject();
        p.addProperty("Serialnumber", ROBOT);
        JsonElement d = start.backend.call(method, p);
        return d == null || d.isJsonNull() ? null : d.getAsJsonObject();
    }

    private String slot(String field, int i) {
        // Reads slot i of one of the parallel phone-book arrays. PL holds numbers, Name holds
        // names and Icon holds image links, all at the same index.
        return stored("SHX520GetPhoneBook_V2").getAsJsonArray(field).get(i).getAsString();
    }

    /** The ripple's animation ends as a tap's does, calling its listener. */
    private static void tapRipple(View ripple) throws Exception {
        // RippleView keeps its listener in a private field named onCompletionListener. Reflection
        // reads it and calls it the way the animation's end would; a null listener makes this
        // throw.
        java.lang.reflect.Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(ripple)).onComplete((RippleView) ripple);
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 40×40 image filled with one opaque colour is written as a JPEG at quality 90. The
        // parent folder is created first because the crop output path may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Add a contact with a head photo from the album (a short number is refused first), the list
     * shows it from the robot's book, then delete it.
     */
    @Test
    public void phoneBookAddWithHeadThenDelete() throws Exception {
        Activity main = mainScreen();
        main.startActivity(new Intent(main, ContactsActivity.class));
        final ContactsActivity contacts = (ContactsActivity) start.next(main);
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.mRecyclerView);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getRightRipple().getVisibility() == View.VISIBLE && list.getAdapter() != null;
            }
        });
        // "+" while the address book is not allowed opens the editor
        tapRipple(contacts.getRightRipple());
        // The permission answer is delivered by hand with request code 1 and a denial, which must
        // send the user to the editor instead of the address-book list.
        contacts.onRequestPermissionsResult(1, new String[]{"android.permission.READ_CONTACTS"}, new int[]{PackageManager.PERMISSION_DENIED});
        final Activity edit = start.next(contacts);
        assertTrue(edit instanceof EditContactActivity);

        ((EditText) edit.findViewById(R.id.et_name)).setText("Grandma");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("12");
        edit.findViewById(R.id.btn_add).performClick();
        AppStart.idle(300);
        // The number 12 is refused: slot 0 of PL read back from the backend is still empty.
        assertEquals("a short number is refused", "", slot("PL", 0));

        // head photo: album, then the system's crop screen writes its output
        edit.findViewById(R.id.iv_head).performClick();
        // Tapping the head shows a popup. Its album button must start a pick intent for a result.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_photo).performClick();
        ShadowActivity shadow = shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The pick result points at the JPEG just written. The editor must answer by starting the
        // crop action, whose output extra names the file the test then writes as the crop screen
        // would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult cropping = shadow.getNextStartedActivityForResult();
        Intent crop = cropping.intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // turned while the crop screen is open: the rebuilt editor takes its result
        final Activity editor = start.recreate(edit);
        ((EditContactActivity) editor).onActivityResult(cropping.requestCode, Activity.RESULT_OK, new Intent());

        ((EditText) editor.findViewById(R.id.et_phone)).setText("13900001111");
        editor.findViewById(R.id.btn_add).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals("Grandma", slot("Name", 0));
        assertEquals("13900001111", slot("PL", 0));
        // A link in slot 0 of Icon shows the image was uploaded and its address stored in the
        // book.
        assertTrue("the head image was sent and kept", slot("Icon", 0).startsWith("http"));

        // the list reloads from the same record
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(list).contains("Grandma");
            }
        });
        // savedNumbers is a static field of ContactsActivity and must hold the new number after
        // the reload.
        assertTrue(ContactsActivity.savedNumbers.contains("13900001111"));

        // swipe menu: delete
        View row = list.getLayoutManager().findViewByPosition(0);
        View delete = row.findViewById(R.id.right_menu_1);
        assertNotNull(delete);
        delete.performClick();
        // Deleting from the first row's swipe menu must clear both the name and the number of slot
        // 0 on the backend.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return slot("Name", 0).isEmpty();
            }
        });
        assertEquals("", slot("PL", 0));
    }

    /** The phone's address book: two people, one of them already in the robot's book. */
    public static class AddressBook extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{"Uncle", "1350000", 0L, 1L});
            cursor.addRow(new Object[]{"Teacher", "1370000", 0L, 2L});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives no uri, and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** With READ_CONTACTS, "+" lists the address book, saved numbers marked; adding one opens the editor filled in. */
    @Test
    public void phoneBookPicksFromAddressBook() throws Exception {
        JsonObject entity = new JsonObject();
        entity.addProperty("_id", ROBOT);
        for (String field : new String[]{"PL", "Name"}) {
            JsonArray slots = new JsonArray();
            // Puts Uncle's number in slot 0, so the address-book list must mark him as already
            // added.
            slots.add(field.equals("PL") ? "1350000" : "Uncle");
            entity.add(field, slots);
        }
        JsonObject book = new JsonObject();
        book.add("entity", entity);
        start.backend.call("SHX520SetPhoneBook_V2", book);
        // Registers AddressBook under the contacts authority and grants READ_CONTACTS, so "+" goes
        // to the address-book list this time.
        org.robolectric.Robolectric.buildContentProvider(AddressBook.class).create("com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");

        Activity main = mainScreen();
        main.startActivity(new Intent(main, ContactsActivity.class));
        final ContactsActivity contacts = (ContactsActivity) start.next(main);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(contacts.findViewById(R.id.mRecyclerView)).contains("Uncle");
            }
        });
        tapRipple(contacts.getRightRipple());
        final Activity friends = start.next(contacts);
        assertTrue(friends instanceof NewFriendActivity);
        final RecyclerView list = (RecyclerView) friends.findViewById(R.id.mRecyclerView);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(list).contains("Teacher");
            }
        });
        List<String> shown = AppStart.texts(list);
        // The check relies on each row's texts coming as name, number, then button, so the label
        // sits two entries after the name. Uncle shows has-added and Teacher shows add.
        assertEquals(shown.toString(), friends.getString(R.string.has_added), shown.get(shown.indexOf("Uncle") + 2));
        assertEquals(shown.toString(), friends.getString(R.string.add), shown.get(shown.indexOf("Teacher") + 2));
        // Only Teacher's row shows the add label, so this clicks his button, and the editor must
        // open with his name filled in.
        AppStart.findText(list, friends.getString(R.string.add)).performClick();
        Activity edit = start.next(friends);
        assertEquals("Teacher", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
    }

    /** A book with an empty slot before a filled one: deleting the listed entry clears its own slot. */
    @Test
    public void phoneBookDeleteAfterEmptySlot() throws Exception {
        JsonObject entity = new JsonObject();
        entity.addProperty("_id", ROBOT);
        for (String field : new String[]{"PL", "Name", "Icon"}) {
            JsonArray slots = new JsonArray();
            slots.add("");
            // Three slots per array: slot 0 empty, Uncle at slot 1 and Aunt at slot 2, with empty
            // icons throughout.
            slots.add(field.equals("PL") ? "1350000" : field.equals("Name") ? "Uncle" : "");
            slots.add(field.equals("PL") ? "1360000" : field.equals("Name") ? "Aunt" : "");
            entity.add(field, slots);
        }
        JsonObject book = new JsonObject();
        book.add("entity", entity);
        start.backend.call("SHX520SetPhoneBook_V2", book);

        Activity main = mainScreen();
        main.startActivity(new Intent(main, ContactsActivity.class));
        Activity contacts = start.next(main);
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.mRecyclerView);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(list).contains("Uncle");
            }
        });
        // Uncle is the first listed row though he sits in slot 1. Deleting him must clear slot 1,
        // not slot 0, and leave Aunt in slot 2.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.right_menu_1).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return slot("Name", 1).isEmpty();
            }
        });
        assertEquals("Aunt", slot("Name", 2));
    }

    /** Add a reminder (the "add" title), edit it, switch it on, save the list, then swipe-delete it. */
    @Test
    public void dailyRemindersAddEditSwitchSaveDelete() throws Exception {
        Activity main = mainScreen();
        main.startActivity(new Intent(main, DailyRemindersActivity.class));
        final DailyRemindersActivity reminders = (DailyRemindersActivity) start.next(main);
        final RecyclerView list = (RecyclerView) reminders.findViewById(R.id.mRecyclerView);
        // Idles a second so the reminder list can load before "+" is tapped.
        AppStart.idle(1000);

        tapRipple(reminders.getRightRipple());
        Activity edit = start.next(reminders);
        assertEquals(edit.getString(R.string.add_daily_reminders), ((TextView) edit.findViewById(R.id.toolbar_title)).getText().toString());
        ((WheelPicker) edit.findViewById(R.id.hour)).setSelectedItemPosition(7);
        ((WheelPicker) edit.findViewById(R.id.min)).setSelectedItemPosition(30);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Drink water");
        ((BaseActivity) edit).getRightRipple().performClick();
        // The editor's result is passed back by hand with request code 1, since Robolectric does
        // not return it.
        reminders.onActivityResult(1, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppStart.idle(200);
        assertTrue(AppStart.texts(list).containsAll(java.util.Arrays.asList("07:30", "Drink water")));

        // edit: the row opens the editor with its values
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.content).performClick();
        edit = start.next(reminders);
        assertEquals(edit.getString(R.string.edit_daily_reminders), ((TextView) edit.findViewById(R.id.toolbar_title)).getText().toString());
        // The editor opens on the stored hour at position 7, which is then changed to 8.
        assertEquals(7, ((WheelPicker) edit.findViewById(R.id.hour)).getCurrentItemPosition());
        ((WheelPicker) edit.findViewById(R.id.hour)).setSelectedItemPosition(8);
        ((BaseActivity) edit).getRightRipple().performClick();
        reminders.onActivityResult(1, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppStart.idle(200);

        // switch on, then save the whole list
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.switch_daily_reminders).performClick();
        // Save is found by its text inside the list, and clicking it sends the whole list to the
        // backend.
        View save = AppStart.findText(list, reminders.getString(R.string.save));
        save.performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("SHX520Getalarmclock") != null;
            }
        });
        JsonArray clocks = stored("SHX520Getalarmclock").getAsJsonArray("SHX520AlarmClockEntity");
        assertEquals(1, clocks.size());
        JsonObject clock = clocks.get(0).getAsJsonObject();
        // The single stored clock must hold H 8 from the edit, S 30 for the minute, the remark
        // under Remork, and Mode 1 after the switch.
        assertEquals(8, clock.get("H").getAsInt());
        assertEquals(30, clock.get("S").getAsInt());
        assertEquals("Drink water", clock.get("Remork").getAsString());
        assertEquals(1, clock.get("Mode").getAsInt());

        // a delete the backend does not take (it is down) puts the entry back, once
        int rows = list.getAdapter().getItemCount();
        // Stopping the backend makes the delete fail. The test waits for the failure toast and
        // then requires the same row count and exactly one "Drink water".
        start.backend.stop();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.right_menu_1).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reminders.getString(R.string.tips_operate_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        AppStart.idle(300);
        assertEquals(1, java.util.Collections.frequency(AppStart.texts(list), "Drink water"));
        assertEquals(rows, list.getAdapter().getItemCount());
        // The backend restarts on the port of the app's configured backend URL, so the app can
        // reach it again.
        start.backend.start(Uri.parse(reminders.getString(R.string.setting_backend_url)).getPort());

        // swipe menu: delete, the list is sent without it
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.right_menu_1).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                JsonArray left = stored("SHX520Getalarmclock").getAsJsonArray("SHX520AlarmClockEntity");
                // After the delete, the stored list must hold one entry with a negative hour, and
                // the row must be gone from the screen.
                return left.size() == 1 && left.get(0).getAsJsonObject().get("H").getAsInt() < 0;
            }
        });
        AppStart.idle(300);
        assertFalse(AppStart.texts(list).contains("Drink water"));
    }
}
