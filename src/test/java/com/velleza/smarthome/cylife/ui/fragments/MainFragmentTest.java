/*
 * Drives the real main fragment in a Robolectric activity against the fixture's cloud. The test
 * seeds a socket that is on, logs in, and waits until the socket's name is laid out in the
 * fragment container. It then taps that list row, waits for the socket page to show ON, and taps
 * power. The last check is that both the cloud state and the button text change to off. Every wait
 * also runs queued main-thread work, so UI updates posted from other threads happen.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavarel.mobile.sdk.SdkTestEnv;
import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ui.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private SmartHomeFixture home;

    @Before
    public void setUp() throws Exception {
        home = new SmartHomeFixture();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    /** Runs the main thread's posts while waiting for the condition. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return SdkTestEnv.waitFor(() -> {
            // Without idling the main looper, posts from SDK threads never run, and the views
            // would not update while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The home lists its socket; a tap opens its page, which shows it on, so the first tap turns it off. */
    @Test
    public void listsTheDevicesAndSwitchesTheSocket() throws Exception {
        String socketId = home.add(9, "台灯插座");
        // Status 1 makes the socket start as on, so the first tap has to turn it off.
        home.state(socketId).addProperty("status", 1);
        // Only logs in, so the home's data is left for the UI to load.
        assertTrue(SmartHomeFixture.run(cb -> UserSession.login(SmartHomeFixture.MOBILE, SmartHomeFixture.PASSWORD, cb)).completed);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        View container = activity.findViewById(R.id.mfragment_container);
        ArrayList<View> found = new ArrayList<>();
        assertTrue(waitFor(() -> {
            // The container is measured and laid out again on each poll, because the list rows
            // only exist after layout.
            container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            container.layout(0, 0, 1080, 4000);
            // Adds every view in the container whose text matches the socket's name.
            container.findViewsWithText(found, "台灯插座", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
        View item = found.get(0);
        // Climbs from the matching text view to the row whose parent is the `RecyclerView`, and
        // that row is what gets the tap.
        while (!(item.getParent() instanceof RecyclerView))
            item = (View) item.getParent();
        item.performClick();

        assertTrue(waitFor(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
            // The tap replaces the container's fragment, so the page is looked up until it is a
            // `SocketControlFragment` showing ON.
            return page instanceof SocketControlFragment && "ON".equals(power(page).getText().toString());
        }));
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
        power(page).performClick();
        // Passes only once the cloud records status 0 and the button text reads OFF.
        assertTrue(waitFor(() -> home.state(socketId).get("status").getAsInt() == 0
                && "OFF".equals(power(page).getText().toString())));
    }

    /**
     * Finds the power button in the fragment's view, so it needs the fragment to have a view.
     */
    private static TextView power(Fragment page) {
        return (TextView) page.getView().findViewById(R.id.btn_power);
    }
}
