/*
 * Models a two-gang panel switch that caches an on/off state per gang and talks to the device
 * through the hub. queryStatus and sendCommand both run on AsyncExecutor and follow the same
 * sequence: onStart, resolve the protocol, send through DeviceCommander with the hub id, update
 * availability from the return code, then end in onError or onComplete. The cached states change
 * only when a reply succeeds; the SwitchStatus setters change them locally without sending
 * anything. The panel also offers every scene as a relatable service and holds its switch keys.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.dev.DumbDevice.SwitchStatus;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 智能面板开关
 */
public class WisePanel extends RelateDevice implements SwitchKeyAble {

    private static final String TAG = "WisePanel";
    private static final long serialVersionUID = 1L;

    /**
     * Cached state of gang 1. It starts OFF and is written by a successful query, a successful
     * control of this gang, or the local setter.
     */
    private SwitchStatus switchStatus1 = SwitchStatus.OFF;
    private SwitchStatus switchStatus2 = SwitchStatus.OFF;

    /**
     * Holds whatever array setSwitchKeys stored; it is null until one is set.
     */
    public SwitchKey[] switchKeys;

    public WisePanel() {
        super();
        setType(DeviceType.WISE_PANEL);
    }

    public SwitchStatus getSwitchStatus1() {
        return switchStatus1;
    }

    public SwitchStatus getSwitchStatus2() {
        return switchStatus2;
    }

    /**
     * Changes only the cached value and sends no command; use setSwitchStatus1(boolean, callback)
     * to switch the device itself.
     */
    public void setSwitchStatus1(SwitchStatus status) {
        switchStatus1 = status;
    }

    public void setSwitchStatus2(SwitchStatus status) {
        switchStatus2 = status;
    }

    /**
     * Controls gang 1 only. The UNKNOWN passed for gang 2 is never read, because ctl2 is false.
     */
    public void setSwitchStatus1(boolean on, BrandCallback callback) {
        sendCommand(true, (on) ? SwitchStatus.ON : SwitchStatus.OFF, false, SwitchStatus.UNKNOWN, callback);
    }

    /**
     * Controls gang 2 only. The UNKNOWN passed for gang 1 is ignored, because ctl1 is false.
     */
    public void setSwitchStatus2(boolean on, BrandCallback callback) {
        sendCommand(false, SwitchStatus.UNKNOWN, true, (on) ? SwitchStatus.ON : SwitchStatus.OFF, callback);
    }

    /**
     * 查询设备的状态
     *
     * @param callback 返回结果回调
     */
    @Override
    public void queryStatus(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                // The protocol name is resolved from the device type and product code. The query
                // is then sent to the hub with an empty parameter string.
                String deviceModel = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult commandResult = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
                        deviceModel, "query", "", getAddr(), getId(), getProductCode());

                // 根据返回码更新设备可用状态
                WisePanel.this.setAvailableByRetCode(commandResult.code);

                // The network error is checked before general failure, so a lost connection
                // reports the localized network message instead of the reply's message.
                if (commandResult.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(commandResult.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!commandResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(commandResult.code, commandResult.message);
                    }
                    return;
                }
                // Both values are read before either field is written, so a missing status_2
                // leaves both cached states unchanged. Any value other than 1 counts as OFF; for
                // example, status_1 = 2 gives OFF. A parse failure reports code 600, and
                // onComplete is not called.
                try {
                    JSONObject data = (JSONObject) commandResult.data;
                    int status1 = data.getInt("status_1");
                    int status2 = data.getInt("status_2");
                    if (status1 == 1) {
                        switchStatus1 = SwitchStatus.ON;
                    } else {
                        switchStatus1 = SwitchStatus.OFF;
                    }
                    if (status2 == 1) {
                        switchStatus2 = SwitchStatus.ON;
                    } else {
                        switchStatus2 = SwitchStatus.OFF;
                    }

                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(600, "查询智能面板开关的状态解析出错");
                    }
                    return;
                }

                if (callback != null) {
                    callback.onComplete();
                }

            }
        });
    }

    /**
     * 发送命令控制设备
     *
     * @param ctl1    是否控制第1路开关
     * @param status1 第1路开关状态
     * @param ctl2    是否控制第2路开关
     * @param status2 第2路开关状态
     * @param ca      回调函数
     */
    public void sendCommand(final boolean ctl1, final SwitchStatus status1, final boolean ctl2, final SwitchStatus status2, final BrandCallback ca) {
        // When neither gang is selected, it returns at once and invokes no callback.
        if (!ctl1 && !ctl2) {
            return;
        }
        // Builds a comma-separated payload. For example, ctl1 with ON and ctl2 with OFF gives
        // "no_1:1,no_2:0". Any status other than ON, including UNKNOWN, is sent as 0.
        StringBuilder sb = new StringBuilder();
        if (ctl1) {
            if (status1 == SwitchStatus.ON) {
                sb.append("no_1:1,");
            } else {
                sb.append("no_1:0,");
            }
        }
        if (ctl2) {
            if (status2 == SwitchStatus.ON) {
                sb.append("no_2:1,");
            } else {
                sb.append("no_2:0,");
            }
        }
        // Drops the trailing comma. The builder is never empty here, because at least one gang was
        // selected.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        final String cpcs = sb.toString();

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (ca != null) {
                    ca.onStart();
                }

                String deviceModel = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult commandResult = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
                        deviceModel, "control", cpcs, getAddr(), getId(), getProductCode());

                // 根据返回码更新设备可用状态
                setAvailableByRetCode(commandResult.code);

                if (commandResult.isNetworkError()) {
                    if (ca != null) {
                        ca.onError(commandResult.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!commandResult.isSuccess()) {
                    if (ca != null) {
                        ca.onError(commandResult.code, commandResult.message);
                    }
                    return;
                }

                // Only the selected gangs are cached, and only after the hub reports success.
                if (ctl1) {
                    switchStatus1 = status1;
                }
                if (ctl2) {
                    switchStatus2 = status2;
                }
                // A nonzero svc_ret_1 or svc_ret_2 marks the device unavailable, yet onComplete is
                // still called. A missing key is only logged.
                try {
                    JSONObject data = (JSONObject) commandResult.data;
                    int svc1 = data.getInt("svc_ret_1");
                    int svc2 = data.getInt("svc_ret_2");
                    if (svc1 != 0 || svc2 != 0) {
                        WisePanel.this.setAvailable(false);
                    }
                } catch (Exception e) {
                    LogManager.error(TAG, e);
                }

                if (ca != null) {
                    ca.onComplete();
                }
            }
        });
    }


    @Override
    public List<Device> getAvailableRelateDevList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Service> getAvailableRelateServiceList() {
        // Returns a new list holding every scene from SceneDataCenter, in that order. It is empty
        // when there are no scenes.
        List<Service> eventList = new ArrayList<Service>();
        List<Scene> scenes = SceneDataCenter.getScenes();
        if (!scenes.isEmpty()) {
            eventList.addAll(scenes);
        }
        return eventList;
    }

    @Override
    public SwitchKey[] getSwitchKeys() {
        return switchKeys;
    }

    @Override
    public void setSwitchKeys(SwitchKey[] keys) {
        switchKeys = keys;

    }

}
