/*
 * Abstract base for smart sockets that keeps the last reported electrical readings and switches
 * the socket through hub commands. queryStatus, open and close each run on AsyncExecutor with the
 * same sequence: onStart, resolve the protocol, send through DeviceCommander, set availability
 * from the return code, check for network error and then for failure, update local state, and
 * finally call onComplete. The switch state itself is stored through the inherited
 * setSwitchStatus. The readings are filled by queryStatus or by subclasses through the protected
 * setters.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import org.json.JSONObject;

/**
 * 智能插座.
 */
public abstract class WiseSocket extends DumbDevice {

    private static final long serialVersionUID = 1L;

    /**
     * The readings stay at 0.0 until a query succeeds or a subclass sets them.
     */
    private double     outputVoltage;  //输出电压
    private double     current;        //电流
    private double     power;          //功率
    private double     quantity;       //电量

    public double getOutputVoltage() {
        return outputVoltage;
    }

    public double getCurrent() {
        return current;
    }

    public double getPower() {
        return power;
    }

    public double getQuantity() {
        return quantity;
    }

    protected void setOutputVoltage(double outputVoltage) {
        this.outputVoltage = outputVoltage;
    }

    protected void setCurrent(double current) {
        this.current = current;
    }

    protected void setPower(double power) {
        this.power = power;
    }

    protected void setQuantity(double quantity) {
        this.quantity = quantity;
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

                // The query carries an empty parameter string. The device is addressed by its
                // address, id and product code through the hub.
                String              deviceModel         = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult       commandResult       = DeviceCommander.sendCommand(
                        DeviceDataCenter.getHubDeviceId(), deviceModel, "query",
                        "", getAddr(), getId(), getProductCode());

                // 根据返回码更新设备可用状态
                WiseSocket.this.setAvailableByRetCode(commandResult.code);

                // The network check runs first, so a connection failure reports the localized
                // string instead of the reply message.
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
                try {
                    JSONObject data = (JSONObject) commandResult.data;
                    // optDouble yields NaN for a missing key instead of throwing. A reply without
                    // "vol" therefore stores NaN and still completes. Only data that is null or
                    // not a JSONObject reaches the 600 error path.
                    outputVoltage = data.optDouble("vol");
                    current = data.optDouble("current");
                    power = data.optDouble("power");
                    quantity = data.optDouble("quantity");

                    // A missing status reads as 0 and maps to OFF. The value 1 maps to ON. Any
                    // other value, such as 2, forces OFF and marks the device unavailable.
                    int status = data.optInt("status");
                    switch (status) {
                        case 0:
                            setSwitchStatus(SwitchStatus.OFF);
                            break;
                        case 1:
                            setSwitchStatus(SwitchStatus.ON);
                            break;
                        default:
                            setSwitchStatus(SwitchStatus.OFF);
                            setAvailable(false);
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // The error message includes the device type's name, so each subclass
                        // reports its own kind.
                        callback.onError(600, "查询" + getType().getName() + "状态解析出错");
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
     * 发送命令打开插座
     *
     * @param callback 返回结果回调
     */
    public void open(final BrandCallback callback) {
        // Sends "open" with no parameters. The switch state becomes ON only after the hub reports
        // success; on error it keeps its previous value.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                String deviceModel = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult commandResult = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
                        deviceModel, "open", "", getAddr(), getId(), getProductCode());

                // 根据返回码更新设备可用状态
                WiseSocket.this.setAvailableByRetCode(commandResult.code);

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
                setSwitchStatus(SwitchStatus.ON);

                if (callback != null) {
                    callback.onComplete();
                }

            }
        });
    }

    /**
     * 发送命令关闭插座
     *
     * @param callback 返回结果回调
     */
    public void close(final BrandCallback callback) {
        // Sends "close" with no parameters. The switch state becomes OFF only after a successful
        // reply.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                String deviceModel = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult commandResult = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
                        deviceModel, "close", "", getAddr(), getId(), getProductCode());

                // 根据返回码更新设备可用状态
                WiseSocket.this.setAvailableByRetCode(commandResult.code);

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
                setSwitchStatus(SwitchStatus.OFF);

                if (callback != null) {
                    callback.onComplete();
                }

            }
        });
    }
}
