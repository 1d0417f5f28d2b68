/*
 * Controls a plain on/off light. open and close each send one command through the hub on
 * AsyncExecutor and update availability from the return code. On success they record the new
 * switch state before calling onComplete. beep is handed off to DeviceCommander.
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
 * 普通灯
 */
public class Light extends DumbDevice implements IBeep {

    private static final long serialVersionUID = 1L;


    public Light() {
        // This type feeds DeviceCommander.getProtocol when open and close build their commands.
        setType(DeviceType.LIGHT);
    }

    /**
     * 开灯
     *
     * @param callback 回调函数
     */
    public void open(final BrandCallback callback) {

        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult rar = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "open", "", getAddr(), getId(), getProductCode());
                // This runs before the error checks, so availability follows every return code,
                // failures included.
                setAvailableByRetCode(rar.code);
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
                    // The switch state changes only after the device confirms; on any error it
                    // keeps its previous value.
                    setSwitchStatus(SwitchStatus.ON);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * 关灯
     *
     * @param callback 回调函数
     */
    public void close(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult rar = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "close", "", getAddr(), getId(), getProductCode());
                setAvailableByRetCode(rar.code);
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
                    // As in open, the new state (OFF here) is recorded only on success.
                    setSwitchStatus(SwitchStatus.OFF);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    @Override
    public void beep(BrandCallback callback) {
        // The whole beep flow, callbacks included, is left to DeviceCommander with this light as
        // the target.
        DeviceCommander.beep(this, callback);
    }


}
