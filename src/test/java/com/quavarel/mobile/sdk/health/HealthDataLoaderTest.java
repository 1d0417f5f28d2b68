package com.quavarel.mobile.sdk.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.SdkTestEnv;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.net.CommandResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HealthDataLoaderTest {

    private CloudServer cloud;

    /** Records what the loader reports. */
    private static class Recorder<T> implements DataCallback<T> {
        /**
         * Counted down on success and on error alike, so the test stops waiting on whichever
         * outcome arrives first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T data;
        /**
         * Counts error callbacks, so a test can tell one error apart from repeated ones.
         */
        int errors;
        int lastCode;

        public void onStart() {
        }

        public void onSuccess(T d) {
            data = d;
            done.countDown();
        }

        public void onError(int code, String message) {
            errors++;
            lastCode = code;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestEnv.startCloud();
        SdkTestEnv.initSdk();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Builds one record holding a single measured value under `key`, plus its `measure_time`.
     */
    private static JsonObject record(String key, double value, String time) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        o.addProperty("measure_time", time);
        return o;
    }

    @Test
    public void loadsAllOfAMembersRecords() throws Exception {
        JsonObject bp = record("systolic", 128, "2026-12-15 07:30:00");
        // Blood pressure needs two values, so the diastolic one is added to the same record.
        bp.addProperty("diastolic", 84);
        cloud.health.add("bp", "m-17", bp);
        cloud.health.add("weight", "m-17", record("weight", 61.5, "2026-12-15 07:31:00"));
        cloud.health.add("weight", "m-17", record("weight", 61.0, "2026-12-16 07:31:00"));
        cloud.health.add("blood_sugar", "m-17", record("blood_sugar", 5.4, "2026-12-16 07:40:00"));
        // A record for another member, which must not appear in m-17's results.
        cloud.health.add("weight", "m-99", record("weight", 80, "2026-12-16 07:31:00"));

        Recorder<HealthDataLoader.HealthDataBundle> rec = new Recorder<>();
        HealthDataLoader.loadAll("m-17", false, rec);

        assertTrue(rec.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, rec.errors);
        List<WeightData> weights = rec.data.weightList;
        // Only m-17's two weights are expected, because the m-99 weight is filtered out.
        assertEquals(2, weights.size());
        // 61.0 is the later of the two weights, so it is expected second, which is both the
        // insertion order and the time order.
        assertEquals(61.0f, weights.get(1).getWeight(), 0.001f);
        assertEquals(128, rec.data.bpList.get(0).getSystolicPressure());
        assertEquals(84, rec.data.bpList.get(0).getDiastolicPressure());
        assertEquals(5.4f, rec.data.bloodSugarList.get(0).getBloodSugar(), 0.001f);
        // No temperature records are seeded, and the bundle leaves that list null rather than
        // empty.
        assertNull(rec.data.temperatureList);
    }

    @Test
    public void reportsANetworkErrorWhenTheCloudIsUnreachable() throws Exception {
        // Stopping the cloud before the call makes the request fail to connect.
        cloud.stop();
        Recorder<List<BpData>> rec = new Recorder<>();
        HealthDataLoader.loadBpData("m-17", rec);

        // The longer wait leaves room for the request to time out before the error callback fires.
        assertTrue(rec.done.await(20, TimeUnit.SECONDS));
        assertEquals(1, rec.errors);
        assertEquals(CommandResult.CODE_NETWORK_ERROR, rec.lastCode);
    }
}
