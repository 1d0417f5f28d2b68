/*
 * Checks how a touch switch's key names get updated, either from a cloud push or from a
 * voice-service device list. Each test registers one switch in the shared `DeviceDataCenter` and
 * clears that store afterwards. The push is matched to the switch by `dev_id`. The voice-service
 * entry is matched by `dev_addr`, and that entry must rename a key without touching the switch's
 * own id or name.
 */
package com.quavarel.mobile.sdk.dev;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Key names a touch switch learns from a push or from the voice service.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchKeyTest {

    @After
    public void tearDown() {
        // `DeviceDataCenter` is static, so without this the registered switch would be visible to
        // later tests.
        DeviceDataCenter.clear();
    }

    private static TouchSwitch touchSwitch() {
        TouchSwitch ts = new TouchSwitch();
        // Id 501 is what the push's `dev_id` matches, and address 0A1B is what the voice reply's
        // `dev_addr` matches.
        ts.setId("501");
        ts.setAddr("0A1B");
        ts.setName("走廊开关");
        DeviceDataCenter.addDevice(ts);
        return ts;
    }

    @Test
    public void aPushedNameForANewKeyIsKept() throws Exception {
        TouchSwitch ts = touchSwitch();
        // The push names channel 2, and the test expects that new key to appear as the first entry
        // of `getSwitchKeys()`.
        JSONObject push = new JSONObject("{\"cmd\":\"edit.switch\",\"cmd_content\":"
                + "{\"dev_id\":501,\"dev_channel\":2,\"name\":\"夜灯\"}}");

        SwitchKey.updateSwitchKeysByPushMsg(push);

        assertEquals("夜灯", ts.getSwitchKeys()[0].name);
    }

    @Test
    public void aVoiceServiceChannelNamesTheKeyNotTheDevice() throws Exception {
        TouchSwitch ts = touchSwitch();
        // This entry carries its own id, 777, and is of type "channel", so the switch has to be
        // found by address rather than by id.
        JSONArray reply = new JSONArray("[{\"dev_type\":\"channel\",\"id\":\"777\",\"dev_name\":\"夜灯\","
                + "\"product_code\":\"769\",\"dev_locate\":\"客厅\",\"dev_addr\":\"0A1B\",\"dev_channel\":2,"
                + "\"dev_factory\":\"\",\"dev_model\":\"\"}]");

        DeviceMgr.updateDeviceByVoiceService(reply);

        // The switch keeps id 501 and its own name, because the entry's `dev_name` goes only to
        // the key.
        assertEquals("501", ts.getId());
        assertEquals("走廊开关", ts.getName());
        assertEquals("夜灯", ts.getSwitchKeys()[0].name);
    }
}
