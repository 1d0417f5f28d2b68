/*
 * Remote control for an OTT box. Each public key method sends a fixed command name through
 * sendCommand, which runs on AsyncExecutor and resolves the protocol from type and product code.
 * It then sends the command through the hub and reports through the callback. These commands
 * change no local device state.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;

/**
 * 网络机
 */
public class OTTBox extends WiseDevice {


    private static final long serialVersionUID = 1L;

    public OTTBox() {
        // getType() feeds the protocol lookup in sendCommand, so the type is set at construction.
        setType(DeviceType.OTT_BOX);
    }

    /**
     * 增大音量
     *
     * @param callback 回调函数
     */
    public void volumeUp(BrandCallback callback) {
        // The command names here, such as voice_up and ok, are the same strings
        // InfraredControlledTV sends.
        sendCommand(callback, "voice_up");
    }

    /**
     * 减小音量
     *
     * @param callback 回调函数
     */
    public void volumeDown(BrandCallback callback) {
        sendCommand(callback, "voice_down");
    }

    /**
     * 菜单
     *
     * @param callback 回调函数
     */
    public void menu(BrandCallback callback) {
        sendCommand(callback, "menu");
    }

    /**
     * 首页
     *
     * @param callback 回调函数
     */
    public void home(BrandCallback callback) {
        sendCommand(callback, "home");
    }

    /**
     * 返回
     *
     * @param callback 回调函数
     */
    public void back(BrandCallback callback) {
        sendCommand(callback, "back");
    }

    /**
     * 向上
     *
     * @param callback 回调函数
     */
    public void keyUp(BrandCallback callback) {
        sendCommand(callback, "up");
    }

    /**
     * 向下
     *
     * @param callback 回调函数
     */
    public void keyDown(BrandCallback callback) {
        sendCommand(callback, "down");
    }

    /**
     * 向左
     *
     * @param callback 回调函数
     */
    public void keyLeft(BrandCallback callback) {
        sendCommand(callback, "left");
    }

    /**
     * 向右
     *
     * @param callback 回调函数
     */
    public void keyRight(BrandCallback callback) {
        sendCommand(callback, "right");
    }

    /**
     * 中间（OK）
     *
     * @param callback 回调函数
     */
    public void keyCenter(BrandCallback callback) {
        sendCommand(callback, "ok");
    }

    /**
     * 发送OTT盒子控制命令
     */
    private void sendCommand(final BrandCallback callback, final String cmdName) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                // The arguments are ordered as in the TV: hub id, protocol, command name, an empty
                // string, then address, id and product code.
                CommandResult rar = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, cmdName, "", getAddr(), getId(), getProductCode());
                // Unlike Light and InfraredControlledTV, this path never calls
                // setAvailableByRetCode, so availability is left as it was whatever the return
                // code.
                if (rar.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(rar.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                    return;
                }
                if (!rar.isSuccess()) {
                    if (callback != null) {
                        callback.onError(rar.code, rar.message);
                    }
                } else {
                    // Success only fires onComplete and carries no data.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

        });
    }

}
