/*
 * Drives device commands end to end. Each test adds devices by type code to the fixture's home on
 * CloudServer, logs in and loads so DeviceMgr builds typed device objects, then sends a command
 * through a callback it waits on. It checks both the state the server stored and the device
 * object's own fields. A fresh SmartHomeFixture is built before each test and stopped after it, so
 * no state carries between tests.
 */
package com.quavarel.mobile.sdk.dev;

import static com.quavarel.mobile.sdk.SmartHomeFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.DumbDevice.SwitchStatus;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Switching and adjusting each device kind through the hub, as the cloud stand-in carries the
 * commands out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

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
    public void socketSwitchesAndAnOfflineOneFails() throws Exception {
        String id = home.add(9, "插座");
        String offline = home.add(9, "阳台插座");
        // Marked offline on the server before loading; the checks below expect open to fail with
        // code 120 and the socket to report itself unavailable.
        home.cloud.home.home(SmartHomeFixture.HOME).devices.get(offline).addProperty("online", "0");
        home.loginAndLoad();
        // The cast holds only if type 9 loads as a Socket; any other class fails here with
        // ClassCastException.
        Socket socket = (Socket) DeviceMgr.getDeviceById(id);

        assertTrue(run(socket::open).completed);
        // The server state uses 1 for on and 0 for off.
        assertEquals(1, home.state(id).get("status").getAsInt());
        assertEquals(SwitchStatus.ON, socket.getSwitchStatus());
        assertTrue(run(socket::close).completed);
        assertEquals(0, home.state(id).get("status").getAsInt());

        Socket dead = (Socket) DeviceMgr.getDeviceById(offline);
        assertEquals(120, run(dead::open).errorCode);
        assertFalse(dead.isAvailable());
    }

    @Test
    public void touchSwitchSetsEachKey() throws Exception {
        String id = home.add(38, "三键开关");
        home.loginAndLoad();
        TouchSwitch ts = (TouchSwitch) DeviceMgr.getDeviceById(id);

        // One status per key: ON, OFF, ON become status_1 = 1, status_2 = 0, status_3 = 1.
        assertTrue(run(cb -> ts.open(SwitchStatus.ON, SwitchStatus.OFF, SwitchStatus.ON, cb)).completed);
        assertEquals(1, home.state(id).get("status_1").getAsInt());
        assertEquals(0, home.state(id).get("status_2").getAsInt());
        assertEquals(1, home.state(id).get("status_3").getAsInt());
    }

    @Test
    public void ledLightsTakeColourBrightnessTemperatureAndModes() throws Exception {
        String colorId = home.add(21, "彩灯");
        String tempId = home.add(34, "色温灯");
        String whiteId = home.add(20, "白灯");
        home.loginAndLoad();
        ColorLED color = (ColorLED) DeviceMgr.getDeviceById(colorId);
        TempAdjustingLED temp = (TempAdjustingLED) DeviceMgr.getDeviceById(tempId);
        WhiteLED white = (WhiteLED) DeviceMgr.getDeviceById(whiteId);

        // Of the arguments 10, 20, 30, 200, the third is stored as b and the fourth as w; the mode
        // below reads the second back as green.
        assertTrue(run(cb -> color.setColor(10, 20, 30, 200, cb)).completed);
        assertEquals(30, home.state(colorId).get("b").getAsInt());
        assertEquals(200, home.state(colorId).get("w").getAsInt());
        assertTrue(run(cb -> temp.setColorTemperature(90, cb)).completed);
        // The colour temperature 90 is stored under ww.
        assertEquals(90, home.state(tempId).get("ww").getAsInt());
        // the page redraws from the device after the reply
        assertTrue(run(cb -> white.setBrightness(51, cb)).completed);
        assertEquals(51, white.getBrightness());

        assertTrue(run(cb -> color.addMode("阅读", 10, 20, 30, 200, cb)).completed);
        // loadLEDModes delivers a list, so it needs a Data callback instead of run.
        SmartHomeFixture.Data<List<LEDMode>> modes = new SmartHomeFixture.Data<>();
        color.loadLEDModes(modes);
        LEDMode mode = modes.await().data.get(0);
        assertEquals("阅读", mode.getName());
        assertEquals(20, mode.getGreen());
        assertTrue(run(cb -> color.deleteMode(mode, cb)).completed);
        // Deleting the only mode leaves the server's mode list for this light empty.
        assertTrue(home.cloud.home.home(SmartHomeFixture.HOME).ledModes.get(colorId).isEmpty());
    }

    @Test
    public void curtainOpensToAPercentage() throws Exception {
        String id = home.add(8, "窗帘");
        home.loginAndLoad();
        WiseCurtain curtain = (WiseCurtain) DeviceMgr.getDeviceById(id);

        assertTrue(run(cb -> curtain.adjust(40, cb)).completed);
        // The same 40 must appear in the server's adjust value and in getOpenPercentage.
        assertEquals(40, home.state(id).get("adjust").getAsInt());
        assertEquals(40, curtain.getOpenPercentage());
    }

    @Test
    public void applianceLearntOnARemoteIsControlled() throws Exception {
        String rcId = home.add(10, "遥控器");
        home.loginAndLoad();
        RemoteControl rc = (RemoteControl) DeviceMgr.getDeviceById(rcId);

        SmartHomeFixture.Data<String> added = new SmartHomeFixture.Data<>();
        rc.addAirConditioner("客厅空调", "格力", "KFR-35", "YB0F2", added);
        // Adding an appliance to a remote returns the new device's id through the Data callback.
        String acId = added.await().data;
        // Reloads so the new air conditioner appears among the remote's related IR devices.
        assertTrue(run(DeviceMgr::loadData).completed);
        // get(0) is this appliance because it is the only one added to this remote.
        AirConditioner ac = (AirConditioner) rc.getRelatedIrDevices().get(0);
        assertEquals(acId, ac.getId());
        assertEquals("YB0F2", ac.getRcModel());

        assertTrue(run(cb -> ac.setTemperature(28, cb)).completed);
        // The temperature lands in the server's temp field and in the object, so a stale object
        // would fail the next check.
        assertEquals(28, home.state(acId).get("temp").getAsInt());
        assertEquals(28, ac.getTemperature());
    }

    @Test
    public void speakerJoinsAWifiNetwork() throws Exception {
        String id = home.add(22, "音箱");
        // The speaker gets wise = 1 on the server before loading, as the fixture's hub does.
        home.cloud.home.home(SmartHomeFixture.HOME).devices.get(id).addProperty("wise", "1");
        home.loginAndLoad();
        Speaker speaker = (Speaker) DeviceMgr.getDeviceById(id);

        assertTrue(run(cb -> speaker.configWifi("home-net", "pw", cb)).completed);
        // The SSID sent is what the server stores as ssid for this device.
        assertEquals("home-net", home.state(id).get("ssid").getAsString());
    }
}
