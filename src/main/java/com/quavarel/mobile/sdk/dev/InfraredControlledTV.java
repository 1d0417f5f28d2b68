/*
 * Remote control for an infrared-controlled TV. Each public button method passes a fixed command
 * name to sendCommand. sendCommand runs on AsyncExecutor, looks up the protocol from this device's
 * type and product code, sends the command through the hub device, and reports through the
 * callback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;

/**
 * 红外控制电视
 */
public class InfraredControlledTV extends InfraredControlledDevice {


    private static final long serialVersionUID = 1L;


    public InfraredControlledTV() {
        // The type has to be set at construction because sendCommand passes getType() to
        // DeviceCommander.getProtocol.
        setType(DeviceType.INFRARED_CONTROLED_TV);
    }

    /**
     * 电源开关
     *
     * @param callback 回调函数
     */
    public void powerOnOff(BrandCallback callback) {
        // Power uses the one command name "open" for both on and off, and no switch state is
        // recorded.
        sendCommand(callback, "open");
    }

    /**
     * 静音
     *
     * @param callback 回调函数
     */
    public void mute(BrandCallback callback) {
        sendCommand(callback, "mute");
    }

    /**
     * 增大音量
     *
     * @param callback 回调函数
     */
    public void volumeUp(BrandCallback callback) {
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
     * 发送电视控制命令
     *
     * @param callback 回调函数
     * @param cmdName  电视控制的命令名
     */
    private void sendCommand(final BrandCallback callback, final String cmdName) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                // The command goes to the hub id with the protocol, the command name, an empty
                // string, and then this device's address, id and product code.
                CommandResult rar = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, cmdName, "", getAddr(), getId(), getProductCode());
                // Availability is updated from the return code before the result is checked, so it
                // changes on failures and network errors too.
                setAvailableByRetCode(rar.code);
                // A network error reports the localized cy_network_error text rather than
                // rar.message, and the return keeps it from reaching the branches below.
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
                    // Success only signals completion; no volume, power or menu state is kept
                    // locally.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

        });
    }


}
