/*
 * Models a smart TV whose power and remote-control actions each map to a named command sent
 * through the hub. Every public action passes its command name to the private sendCommand, which
 * runs on AsyncExecutor: onStart, send, then onError or onComplete. Only a successful "open" or
 * "close" changes the locally tracked power flag.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

/**
 * 智能电视
 */
public class WiseTV extends WiseDevice {

    private static final long serialVersionUID = 1L;

    /**
     * Power state as last confirmed by a successful open or close. It is false initially, and
     * other commands leave it untouched.
     */
    private boolean powerOn;

    public WiseTV() {
        super();
        setType(DeviceType.WISE_TV);
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    /**
     * Sets the local flag only; no command is sent to the TV.
     */
    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public void powerOn(BrandCallback callback) {
        sendCommand(callback, "open");
    }

    public void powerOff(BrandCallback callback) {
        sendCommand(callback, "close");
    }

    public void mute(BrandCallback callback) {
        sendCommand(callback, "mute");
    }

    public void volumeUp(BrandCallback callback) {
        sendCommand(callback, "voice_up");
    }

    public void volumeDown(BrandCallback callback) {
        sendCommand(callback, "voice_down");
    }

    public void menu(BrandCallback callback) {
        sendCommand(callback, "menu");
    }

    public void back(BrandCallback callback) {
        sendCommand(callback, "back");
    }

    public void keyUp(BrandCallback callback) {
        sendCommand(callback, "up");
    }

    public void keyDown(BrandCallback callback) {
        sendCommand(callback, "down");
    }

    public void keyLeft(BrandCallback callback) {
        sendCommand(callback, "left");
    }

    public void keyRight(BrandCallback callback) {
        sendCommand(callback, "right");
    }

    public void keyCenter(BrandCallback callback) {
        sendCommand(callback, "ok");
    }

    /**
     * cmdName goes to the hub as the command with an empty parameter string. Failures end in
     * onError, and the power flag is left as it was.
     */
    private void sendCommand(final BrandCallback callback, final String cmdName) {
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String deviceModel = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult commandResult = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
                        deviceModel, cmdName, "", getAddr(), getId(), getProductCode());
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
                // Only the exact names "open" and "close" change the power flag. A command such as
                // "mute" completes without altering it.
                if (cmdName.equals("open")) {
                    setPowerOn(true);
                } else if (cmdName.equals("close")) {
                    setPowerOn(false);
                }
                if (callback != null) {
                    callback.onComplete();
                }

            }
        });
    }

}
