/*
 * Checks that VellezaConfig keeps the logged-in user, the main IoT config and the current robot
 * beyond its in-memory cache in VellezaApplication.configValues, and that clearing them is kept
 * too. Values are written, the cache is cleared, and each getter must then rebuild its answer from
 * the stored settings.
 */
package com.velleza.smartrobot.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.IotConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VellezaConfigTest {

    @Test
    public void keepsAndRestoresTheUserAndTheCurrentRobot() {
        // Gson accepts these single-quoted JSON strings because fromJson parses leniently.
        VellezaUser user = new Gson().fromJson("{'LoginName':'demo','NickName':'Ming'}", VellezaUser.class);
        user.setLogined(true);
        VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
        IotConfig iot = new IotConfig();
        iot.localAddress = "demo_app";
        VellezaConfig.putObject(VellezaConfig.Config.CurMainIotConfig, iot);
        Device_Bind bind = new Gson().fromJson("{'LoginName':'demo','Serialnumber':'10000000000001',"
                + "'IsMain':true,'Dev':{'SerialNumber':'10000000000001','DeviceTypeID':5}}", Device_Bind.class);
        // Switching the robot also updates the saved IoT config: after the reload, both its remote
        // address and the user id equal the robot's serial.
        VellezaConfig.switchCurrentDevice(bind);

        // a new process: the cache is empty, the settings remain
        VellezaApplication.configValues.clear();

        assertTrue(VellezaConfig.checkLogin());
        assertEquals("demo", VellezaConfig.getCurLoginName());
        assertEquals("Ming", VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class).getNickName());
        assertEquals(5, VellezaConfig.getCurrentDevice().getDeviceTypeID());
        assertEquals("10000000000001", VellezaConfig.getUserId());
        assertEquals("10000000000001",
                VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class).remoteAddress);

        // Clearing both values and then the cache again shows that the null and logged-out states
        // also survive a reload.
        VellezaConfig.switchCurrentDevice((Device_Bind) null);
        VellezaConfig.putObject(VellezaConfig.Config.CurUser, null);
        VellezaApplication.configValues.clear();
        assertNull(VellezaConfig.getCurrentDevice());
        assertFalse(VellezaConfig.isLoggedIn());
    }
}
