/*
 * Checks device management against a simulated cloud home. A device is seeded into the fixture's
 * cloud before login, loaded by `loginAndLoad`, and then renamed, moved and deleted through the
 * SDK. Each change is checked both in the SDK's device registry and in the JSON the cloud stored.
 * A second test registers a hub-discovered device with the cloud and adds it from a
 * `DumbDevFoundMsg`. Every test gets a fresh fixture in `setUp`, which `tearDown` stops.
 */
package com.quavarel.mobile.sdk.dev;

import static com.quavarel.mobile.sdk.SmartHomeFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.msg.DumbDevFoundMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceMgrTest {

    private SmartHomeFixture home;

    @Before
    public void setUp() throws Exception {
        home = new SmartHomeFixture();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void renamesMovesAndDeletesADevice() throws Exception {
        // Type 18 is seeded here, and the cast to `Light` below depends on the SDK building that
        // class for it.
        String id = home.add(18, "灯");
        // Must come after `add`, so the seeded device is part of what the SDK loads.
        home.loginAndLoad();
        Light light = (Light) DeviceMgr.getDeviceById(id);

        // `run` passes a callback to the call and waits for it, and `completed` reports that it
        // finished successfully.
        assertTrue(run(cb -> light.setName("吊灯", cb)).completed);
        assertTrue(run(cb -> light.setLocation(Device.Location.STUDY, cb)).completed);
        // Reads the cloud's own stored record, so the test proves the rename and move reached the
        // server, not just the local object.
        JsonObject stored = home.cloud.home.home(SmartHomeFixture.HOME).devices.get(id);
        assertEquals("吊灯", stored.get("dev_name").getAsString());
        assertEquals(Device.Location.STUDY.toString(), stored.get("dev_locate").getAsString());
        // The local object must also hold the new location, not only the cloud copy.
        assertEquals(Device.Location.STUDY, light.getLocation());

        assertTrue(run(cb -> DeviceMgr.deleteDevice(light, cb)).completed);
        // Deleting drops the device from the registry, so a lookup by its id now returns null.
        assertNull(DeviceMgr.getDeviceById(id));
        assertTrue(!home.cloud.home.home(SmartHomeFixture.HOME).devices.containsKey(id));
    }

    @Test
    public void addsADeviceTheHubFound() throws Exception {
        home.loginAndLoad();
        // The seeded record has an empty name, so the name `door` ends up with can only come from
        // the message built below.
        JsonObject found = SmartHomeFixture.device(32, "");
        found.addProperty("chip_id", "chip-door");
        // The chip id here must equal the one set on the message, because that is what ties the
        // message to the cloud's found device.
        home.cloud.home.deviceFound(SmartHomeFixture.HOME, found);
        DumbDevFoundMsg msg = new DumbDevFoundMsg();
        msg.setChipId("chip-door");
        msg.setDevName("大门");
        msg.setDevType(32);

        assertTrue(run(cb -> DeviceMgr.addDevice(msg, Device.Location.LIVING_ROOM, cb)).completed);
        // Index 0 assumes the door is the only dumb device after the load, and `instanceof` ties
        // type 32 to `DoorSensor`.
        Device door = DeviceMgr.getDumbDevices().get(0);
        assertTrue(door instanceof DoorSensor);
        assertEquals("大门", door.getName());
    }
}
