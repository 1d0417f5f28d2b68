package com.quavarel.mobile.sdk.util;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.DeviceControlBiz;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.net.CommandResult;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 通过云端向家庭主机（HUB）下发设备控制命令。
 * <p>命令由 HUB 的设备 id、命令类型（设备协议名）、命令、命令内容和目标设备的地址、id、产品码组成。</p>
 */
public final class DeviceCommander {

    private DeviceCommander() {
    }

    /**
     * The command type (protocol name) the hub knows a device kind by: the type's constant name
     * in lower case, e.g. COLOR_LED gives "color_led". The product code does not change it.
     */
    public static String getProtocol(DeviceType type, int productCode) {
        return type == null ? "" : type.name().toLowerCase(Locale.US);
    }

    public static CommandResult sendCommand(String hubId, String protocol, String cmd, String cmdContent,
                                            String addr, String devId, int productCode) {
        return DeviceControlBiz.commit(hubId, protocol, cmd, cmdContent, addr, devId, productCode);
    }

    /**
     * Same as above with the key (ckey) the command acts on, e.g. which setting of an air
     * conditioner changed.
     */
    public static CommandResult sendCommand(String hubId, String protocol, String cmd, String cmdContent, int ckey,
                                            String addr, String devId, int productCode) {
        return DeviceControlBiz.commit(hubId, protocol, cmd, cmdContent, ckey, addr, devId, productCode);
    }

    /**
     * Sends one scene action (see DevAction.toJson: cmd_type, cmd, cmd_content, ckey, addr,
     * dev_id, product_code) to the hub.
     */
    public static CommandResult send(String hubId, JSONObject action) {
        return DeviceControlBiz.commit(hubId, action.optString("cmd_type"), action.optString("cmd"),
                action.optString("cmd_content"), action.optInt("ckey"), action.optString("addr"),
                action.optString("dev_id"), action.optInt("product_code"));
    }

    /**
     * Makes the device beep so it can be found; the outcome goes to the callback, on the
     * executor's thread.
     */
    public static void beep(final DumbDevice device, final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult result = sendCommand(DeviceDataCenter.getHubDeviceId(),
                        getProtocol(device.getType(), device.getProductCode()), "beep", "",
                        device.getAddr(), device.getId(), device.getProductCode());
                device.setAvailableByRetCode(result.code);
                if (callback == null) {
                    return;
                }
                if (result.isNetworkError()) {
                    callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                } else if (!result.isSuccess()) {
                    callback.onError(result.code, result.message);
                } else {
                    callback.onComplete();
                }
            }
        });
    }
}
