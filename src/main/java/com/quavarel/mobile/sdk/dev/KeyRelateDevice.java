package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可联动家中任一其他设备、情景或服务的按键和面板（超级按键、情景面板、手势面板）
 */
public abstract class KeyRelateDevice extends RelateDevice {

    private static final long serialVersionUID = 1L;

    /**
     * Every other device of the home can be driven from a key.
     */
    @Override
    public List<Device> getAvailableRelateDevList() {
        List<Device> list = DeviceMgr.getDevices();
        list.remove(this);
        return list;
    }

    /**
     * Scenes, then home security and the home-weather services, each a target a key can start.
     */
    @Override
    public List<Service> getAvailableRelateServiceList() {
        List<Service> list = new ArrayList<Service>(SceneDataCenter.getScenes());
        SecurityService security = SecurityDataCenter.getSecurityService();
        if (security != null) {
            list.add(security);
        }
        list.addAll(SceneDataCenter.getHomeWeatherList());
        return list;
    }
}
