/*
 * Models a colour LED whose red, green, blue and brightness values are kept locally and driven
 * through hub commands. Each control method (queryStatus, open, close, setColor) runs inside a
 * Runnable handed to AsyncExecutor. There it calls onStart, sends one command through
 * DeviceCommander using the protocol picked from type and product code, and updates availability
 * from the return code. It then reports either onError or onComplete. Local state changes only
 * after a successful reply, so the getters show the last confirmed values. The single-channel
 * setters that take a callback, and applyMode, all go through setColor, which fills the unchanged
 * channels from the current fields.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorLED extends LEDLight {
    private static final long serialVersionUID = 1L;

    /**
     * Channel values. The plain setters keep them in 1..255, but setLedStatus stores the device's
     * reported numbers unchecked, and a fresh instance starts at 0.
     */
    private int red;
    private int green;
    private int blue;
    private int brightness;

    /**
     * The COLOR_LED type set here is what DeviceCommander.getProtocol combines with the product
     * code to pick the command protocol.
     */
    public ColorLED() {
        this.setType(DeviceType.COLOR_LED);
    }

    public int getRed() {
        return this.red;
    }

    public int getGreen() {
        return this.green;
    }

    public int getBlue() {
        return this.blue;
    }

    public int getBrightness() {
        return this.brightness;
    }

    /**
     * Clamps to 1..255, so 0 becomes 1 and 300 becomes 255. It only changes the local field;
     * nothing is sent to the device.
     */
    public void setRed(int red) {
        this.red = NumberClamp.clamp(red, 1, 255);
    }

    public void setGreen(int green) {
        this.green = NumberClamp.clamp(green, 1, 255);
    }

    public void setBlue(int blue) {
        this.blue = NumberClamp.clamp(blue, 1, 255);
    }

    public void setBrightness(int brightness) {
        this.brightness = NumberClamp.clamp(brightness, 1, 255);
    }

    @Override
    public void queryStatus(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();
                String cmdType = DeviceCommander.getProtocol(ColorLED.this.getType(), ColorLED.this.getProductCode());
                CommandResult cr = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmdType, "query", "", ColorLED.this.getAddr(), ColorLED.this.getId(), ColorLED.this.getProductCode());
                // Availability is updated from the code before any branch, so it reflects network
                // errors and rejected commands as well as successes.
                ColorLED.this.setAvailableByRetCode(cr.code);
                if (cr.isNetworkError()) {
                    if (callback != null)
                        callback.onError(cr.code, ResourceUtil.getString(R.string.cy_network_error));
                } else if (!cr.isSuccess()) {
                    if (callback != null)
                        callback.onError(cr.code, cr.message);
                } else {
                    // Non-JSON data (ClassCastException), or a missing r, g, b or status key
                    // (JSONException), ends up here as code 600. Fields assigned before the
                    // failing key stay changed.
                    try {
                        JSONObject dataObj = (JSONObject) cr.data;
                        ColorLED.this.setLedStatus(dataObj);
                    } catch (Exception e) {
                        if (callback != null)
                            callback.onError(600, "查询LED彩灯状态解析出错");
                        // Returning here skips onComplete, so the callback gets either onError or
                        // onComplete, never both.
                        return;
                    }
                    if (callback != null) callback.onComplete();
                }
            }
        });
    }

    public void open(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();
                String cmdType = DeviceCommander.getProtocol(ColorLED.this.getType(), ColorLED.this.getProductCode());
                CommandResult cr = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmdType, "open", "", ColorLED.this.getAddr(), ColorLED.this.getId(), ColorLED.this.getProductCode());
                ColorLED.this.setAvailableByRetCode(cr.code);
                if (cr.isNetworkError()) {
                    if (callback != null)
                        callback.onError(cr.code, ResourceUtil.getString(R.string.cy_network_error));
                } else if (!cr.isSuccess()) {
                    if (callback != null)
                        callback.onError(cr.code, cr.message);
                } else {
                    // The switch state is set from the command's success, not read back from the
                    // device.
                    ColorLED.this.setSwitchStatus(SwitchStatus.ON);
                    if (callback != null) callback.onComplete();
                }
            }
        });
    }

    public void close(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();

                String cmdType = DeviceCommander.getProtocol(ColorLED.this.getType(), ColorLED.this.getProductCode());
                CommandResult cr = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmdType, "close", "", ColorLED.this.getAddr(), ColorLED.this.getId(), ColorLED.this.getProductCode());
                ColorLED.this.setAvailableByRetCode(cr.code);
                if (cr.isNetworkError()) {
                    if (callback != null)
                        callback.onError(cr.code, ResourceUtil.getString(R.string.cy_network_error));
                } else if (!cr.isSuccess()) {
                    if (callback != null)
                        callback.onError(cr.code, cr.message);
                } else {
                    ColorLED.this.setSwitchStatus(SwitchStatus.OFF);
                    if (callback != null) callback.onComplete();
                }
            }
        });
    }

    /**
     * Clamping happens on the caller's thread before the Runnable captures the values, so the
     * command and the stored fields use the same numbers. For example, (300, -5, 128, 0) is sent
     * as "255,1,128,1".
     */
    public void setColor(int red, int green, int blue, int brightness, final BrandCallback callback) {
        final int fred = NumberClamp.clamp(red, 1, 255);
        final int fgreen = NumberClamp.clamp(green, 1, 255);
        final int fblue = NumberClamp.clamp(blue, 1, 255);
        final int fbrightness = NumberClamp.clamp(brightness, 1, 255);

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();

                String cmdType = DeviceCommander.getProtocol(ColorLED.this.getType(), ColorLED.this.getProductCode());
                CommandResult cr = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), cmdType, "adjust", fred + "," + fgreen + "," + fblue + "," + fbrightness, ColorLED.this.getAddr(), ColorLED.this.getId(), ColorLED.this.getProductCode());
                ColorLED.this.setAvailableByRetCode(cr.code);
                if (cr.isNetworkError()) {
                    if (callback != null)
                        callback.onError(cr.code, ResourceUtil.getString(R.string.cy_network_error));
                } else if (!cr.isSuccess()) {
                    if (callback != null)
                        callback.onError(cr.code, cr.message);
                } else {
                    // A successful adjust marks the light as on. The setters below clamp again,
                    // but the values are already in range, so they are stored unchanged.
                    ColorLED.this.setSwitchStatus(SwitchStatus.ON);
                    ColorLED.this.setRed(fred);
                    ColorLED.this.setGreen(fgreen);
                    ColorLED.this.setBlue(fblue);
                    ColorLED.this.setBrightness(fbrightness);
                    if (callback != null) callback.onComplete();
                }
            }
        });
    }

    /**
     * Takes the other channels from the last confirmed values. A setColor still in flight has not
     * updated them yet, so two quick calls can each send a stale value for the other channel.
     */
    public void setRed(int red, BrandCallback callback) {
        setColor(red, this.green, this.blue, this.brightness, callback);
    }

    public void setGreen(int green, BrandCallback callback) {
        setColor(this.red, green, this.blue, this.brightness, callback);
    }

    public void setBlue(int blue, BrandCallback callback) {
        setColor(this.red, this.green, blue, this.brightness, callback);
    }

    public void setBrightness(int brightness, BrandCallback callback) {
        setColor(this.red, this.green, this.blue, brightness, callback);
    }

    /**
     * Forwards to the seven-argument addMode with 1 as the extra argument.
     */
    public void addMode(String state, int red, int green, int blue, int brightness, BrandCallback callback) {
        addMode(state, red, green, blue, brightness, 1, callback);
    }

    /**
     * Keys r, g, b and status are required and throw JSONException when absent. w is optional and
     * becomes 0 when missing. Values are stored as reported, without the 1..255 clamp.
     */
    @Override
    public void setLedStatus(JSONObject dataObj) throws JSONException {
        this.red = dataObj.getInt("r");
        this.green = dataObj.getInt("g");
        this.blue = dataObj.getInt("b");

        this.brightness = dataObj.optInt("w");
        int lightStatus = dataObj.getInt("status");
        switch (lightStatus) {
            case 0:
                setSwitchStatus(SwitchStatus.OFF);
                break;
            case 1:
                setSwitchStatus(SwitchStatus.ON);
                break;
            // Any status other than 0 or 1 counts as off and marks the light unavailable,
            // overriding the availability queryStatus has just set from the return code.
            default:
                setSwitchStatus(SwitchStatus.OFF);
                setAvailable(false);
                break;
        }
    }

    @Override
    public void applyMode(LEDMode mode, BrandCallback callback) {
        // A mode's colour is sent as a normal adjust command, so its values are clamped and stored
        // like any setColor call.
        setColor(mode.getRed(), mode.getGreen(), mode.getBlue(), mode.getBrightness(), callback);
    }
}
