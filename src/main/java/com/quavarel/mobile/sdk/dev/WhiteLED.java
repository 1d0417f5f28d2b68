/*
 * Models a dimmable white LED that caches its on/off state and a brightness value and drives the
 * device through hub commands. The open, close, adjust and query actions each run as a task on
 * AsyncExecutor. Each task resolves the protocol from type and product code, sends through
 * DeviceCommander to the hub, and updates availability from the return code. It then calls onStart
 * followed by onError or onComplete. Cached state changes only after a successful reply: open and
 * close set the switch status, adjust stores the clamped brightness, and query parses the reply
 * through setLedStatus.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白色LED对象类
 */
public class WhiteLED extends LEDLight {

    private static final long serialVersionUID = 1L;

    /**
     * Cached brightness; the setters keep it within 1 to 255, but setLedStatus assigns the
     * device-reported value directly without clamping.
     */
    private int brightness;

    public WhiteLED() {
        this.setType(DeviceType.WHITE_LED);
    }

    /**
     * 获取灯亮度
     * @return  灯亮度
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * 改变灯的亮度，不下发命令。
     * @param brightness	要设置的亮度值。1-255;
     */
    public void setBrightness(int brightness) {
        // Clamps before storing, e.g. 300 becomes 255, and 0 or any negative value becomes 1; no
        // command is sent.
        this.brightness = NumberClamp.clamp(brightness, 1, 255);
    }

    /**
     * 开启白色灯
     * 
     * @param callback 请求结果回调
     */
    public void open(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                // Sends the "open" action with empty content; the cached switch status becomes ON
                // only after a successful result, not on network or device errors.
                CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "open", 
                        "", getAddr(), getId(), getProductCode());
                // Availability is updated from the return code before any callback fires, on every
                // outcome including network errors.
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else {
                    if (result.isSuccess()) {
                        setSwitchStatus(SwitchStatus.ON);

                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.code, result.message);
                        }
                    }

                }
            }
        });
    }

    /**
     * 关闭白色灯
     * 
     * @param callback 请求结果回调
     */
    public void close(final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                // Same flow as open with the "close" action; only a successful result caches OFF.
                CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "close", 
                        "", getAddr(), getId(), getProductCode());
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else {
                    if (result.isSuccess()) {
                        setSwitchStatus(SwitchStatus.OFF);

                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.code, result.message);
                        }
                    }

                }
            }
        });
    }

    /**
     * 设置白色灯亮度。当值介于1和255之间。若亮度大于255，则取255；若亮度小于1，则取1。
     * 
     * @param brightness 要设置的亮度值
     * @param callback 请求结果回调
     */
    public void setBrightness(final int brightness, final BrandCallback callback) {
        // Clamped once up front so the same value is both sent and cached, e.g. 400 is sent as
        // "255" and stored as 255.
        final int finalBrightness = NumberClamp.clamp(brightness, 1, 255);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "adjust", 
                        String.valueOf(finalBrightness), getAddr(), getId(), getProductCode());
                setAvailableByRetCode(result.code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                } else {
                    if (result.isSuccess()) {
                        // Calls the one-argument overload, whose second clamp leaves an already
                        // clamped value unchanged.
                        setBrightness(finalBrightness);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.code, result.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加LED的模式
     *
     * @param modeName LED模式的名称
     * @param brightness 模式亮度
     * @param callback 请求结果回调
     */
    public void addMode(String modeName, int brightness, BrandCallback callback) {
        // Delegates to the inherited seven-argument addMode, passing the given brightness and
        // fixing every other numeric argument at 1.
        addMode(modeName, 1, 1, 1, brightness, 1, callback);
    }

    /**
     * Queries the device and hands the reply to setLedStatus; network, device and parse errors
     * each end in onError without onComplete.
     */
    @Override
    public void queryStatus(final BrandCallback callback){
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onStart();
                }
                String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
                CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "query", 
                        "", getAddr(), getId(), getProductCode());
                setAvailableByRetCode(result.code);
                if(result.isNetworkError()){
                    if(callback != null){
                        callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
                    }
                }else{
                    if(!result.isSuccess()){
                        if(callback != null){
                            callback.onError(result.code, result.message);
                        }
                    }else{
                        try {
                            JSONObject jsonObj = (JSONObject) result.data;
                            setLedStatus(jsonObj);
                        } catch (Exception ex) {
                            if(callback != null){
                                // A parse failure reports code 600; fields already assigned in
                                // setLedStatus before the failure keep their new values.
                                callback.onError(600, "查询LED灯状态解析出错");
                            }
                            return;
                        }
                        
                        if(callback != null){
                            callback.onComplete();
                        }
                    }
                    
                }
            }
        });
    }
    
    /**
     * Reads w before status, so a reply that has w but no status updates brightness and then
     * throws.
     */
    @Override
    public void setLedStatus(JSONObject ledJsonObj) throws JSONException{
        this.brightness = ledJsonObj.getInt("w");
        int status = ledJsonObj.getInt("status");
        // A status of 0 caches OFF and 1 caches ON; any other code caches OFF and also marks the
        // device unavailable.
        switch (status) {
            case 0://关
                setSwitchStatus(SwitchStatus.OFF);
                break;
            case 1://开
                setSwitchStatus(SwitchStatus.ON);
                break;
            default://在线但不可用
                setSwitchStatus(SwitchStatus.OFF);
                setAvailable(false);
                break;
        }
    }

    /**
     * Reads only getBrightness from the mode and forwards it with the callback to setBrightness,
     * which clamps the value and sends an adjust command.
     */
    @Override
    public void applyMode(LEDMode mode, BrandCallback callback) {
        this.setBrightness(mode.getBrightness(), callback);
    }
}
