/*
 * Keeps a local cache of LED modes in step with the server. loadLEDModes replaces the cache with
 * the server's list, while addMode and deleteMode change the cache only after LEDModeBiz confirms.
 * The getters return copies split by the isDefault flag. Every method that reads or changes the
 * list synchronizes on the list object, so caller threads and the async Runnables can share it.
 * parseLedModeJsonArray turns a server JSON array into LEDMode objects.
 */
package com.quavarel.mobile.sdk.dev;

import android.util.Log;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.NumberClamp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LED灯
 */
public abstract class LEDLight extends DumbDevice {

    private static final long serialVersionUID = 1L;

    /**
     * This list object is also the lock for all access below, so it has to remain the same
     * instance.
     */
    private List<LEDMode> ledModeList = new ArrayList<LEDMode>();

    /**
     * 设置LED灯模式列表
     */
    public void setLEDModeList(List<LEDMode> list) {
        synchronized (ledModeList) {
            // Clearing before copying means a null or empty argument leaves the cache empty, and
            // later changes to the caller's list do not reach the cache.
            ledModeList.clear();
            if (list != null && list.isEmpty() == false) {
                ledModeList.addAll(list);
            }
        }
    }

    /**
     * 获取LED所有模式
     */
    public List<LEDMode> getLEDModeList() {
        synchronized (ledModeList) {
            // Returns a snapshot, so callers can iterate without holding the lock; the LEDMode
            // objects inside are still shared.
            return new ArrayList<LEDMode>(ledModeList);
        }
    }

    /**
     * 获取LED默认所有模式
     */
    public List<LEDMode> getDefaultLEDModeList() {
        synchronized (ledModeList) {
            List<LEDMode> list = new ArrayList<LEDMode>();
            for (LEDMode ledMode : ledModeList) {
                // isDefault splits the cache: default modes go here and all others go to
                // getCustomLEDModeList, so the two lists together cover the cache.
                if (ledMode.isDefault()) {
                    list.add(ledMode);
                }
            }
            return list;
        }
    }

    /**
     * 获取LED自定义所有模式
     */
    public List<LEDMode> getCustomLEDModeList() {
        synchronized (ledModeList) {
            List<LEDMode> list = new ArrayList<LEDMode>();
            for (LEDMode ledMode : ledModeList) {
                if (ledMode.isDefault() == false) {
                    list.add(ledMode);
                }
            }
            return list;
        }
    }

    /**
     * 添加LED模式
     *
     * @param mode LED灯模式
     */
    private void addLEDMode(LEDMode mode) {
        synchronized (ledModeList) {
            ledModeList.add(mode);
        }
    }


    /**
     * 删除LED模式
     *
     * @param mode LED灯模式
     */
    private void delLEDMode(LEDMode mode) {
        synchronized (ledModeList) {
            for (LEDMode ledMode : ledModeList) {
                // Only custom modes with the same name are candidates, so a default mode is never
                // removed here.
                if (ledMode.isDefault() || ledMode.getName().equals(mode.getName()) == false)
                    continue;
                // Matching is by value on all five color fields, not by object or id. The break
                // leaves the for-each loop before its iterator is used again on the changed list,
                // which would throw ConcurrentModificationException.
                if (ledMode.getRed() == mode.getRed()
                        && ledMode.getGreen() == mode.getGreen()
                        && ledMode.getBlue() == mode.getBlue()
                        && ledMode.getBrightness() == mode.getBrightness()
                        && ledMode.getColorTemperature() == mode.getColorTemperature()) {
                    ledModeList.remove(ledMode);
                    break;
                }
            }
        }
    }

    /**
     * 设置LED灯状态
     *
     * @throws JSONException 状态内容有可能有问题
     */
    public abstract void setLedStatus(JSONObject jsonObject) throws JSONException;

    /**
     * 加载LED灯模式列表
     *
     * @param callback 回调函数
     */
    public void loadLEDModes(final DataCallback<List<LEDMode>> callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // getId() is sent as text here, while addMode parses it to an int.
                CommandResult rar = LEDModeBiz.queryLEDLightModes(getId());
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
                    // The cache gets its own copy of the returned list, while the callback gets
                    // rar.data itself.
                    setLEDModeList((List<LEDMode>) rar.data);
                    if (callback != null) {
                        callback.onSuccess((List<LEDMode>) rar.data);
                    }
                }
            }

        });
    }

    /**
     * 保存LED灯模式
     *
     * @param name             模式名
     * @param red              红色灯1~255
     * @param green            绿色灯1~255
     * @param blue             蓝色灯1~255
     * @param brightness       亮度1~255
     * @param colorTemperature 色温1~255
     * @param callback         回调函数
     */
    public void addMode(String name, int red, int green, int blue, int brightness, int colorTemperature, BrandCallback callback) {
        // Each channel passes through NumberClamp.clamp with bounds 1 and 255, the range
        // documented above, before the mode is built.
        red = NumberClamp.clamp(red, 1, 255);
        green = NumberClamp.clamp(green, 1, 255);
        blue = NumberClamp.clamp(blue, 1, 255);
        brightness = NumberClamp.clamp(brightness, 1, 255);
        colorTemperature = NumberClamp.clamp(colorTemperature, 1, 255);
        // This is parsed on the caller's thread, so a non-numeric id throws NumberFormatException
        // here, before onStart.
        final int devId = Integer.parseInt(getId());
        final LEDMode mode = new LEDMode();
        mode.setName(name);
        mode.setRed(red);
        mode.setGreen(green);
        mode.setBlue(blue);
        mode.setBrightness(brightness);
        mode.setColorTemperature(colorTemperature);
        // Modes created here are custom, so they appear in getCustomLEDModeList and deleteMode
        // accepts them.
        mode.setDefault(false);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                CommandResult rar = LEDModeBiz.addLEDLightMode(devId, mode);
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
                    // The same object that was sent to the server is cached, and only after
                    // success.
                    addLEDMode(mode);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

        });

    }

    /**
     * 删除LED灯模式
     *
     * @param ledMode  LED灯模式
     * @param callback 回调函数
     */
    public void deleteMode(final LEDMode ledMode, final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // Default modes are refused locally with code 116 after onStart, and the server is
                // never contacted.
                if (ledMode.isDefault()) {
                    if (callback != null) {
                        callback.onError(116, ResourceUtil.getString(R.string.cy_cannot_del_default_led_mode));
                    }
                    return;
                }
                // The server deletes by the mode's id, while delLEDMode removes from the cache by
                // name and color values.
                CommandResult rar = LEDModeBiz.delLEDLightMode(getId(), ledMode.getId());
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
                    delLEDMode(ledMode);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

        });
    }

    /**
     * 应用LED灯模式
     *
     * @param ledMode  灯模式
     * @param callback 回调函数
     */
    public abstract void applyMode(LEDMode ledMode, BrandCallback callback);


    /**
     * 对结果集进行处理
     */
    public static List<LEDMode> parseLedModeJsonArray(JSONArray arr) {
        List<LEDMode> result = new ArrayList<LEDMode>();
        if (arr != null) {
            int len = arr.length();
            String ledName;
            String devId;
            for (int i = 0; i < len; i++) {
                try {
                    // Each element needs dev_id and led_name as strings and led_pattern as a
                    // string holding a JSON object with integer keys r, g, b, w and ww; w becomes
                    // brightness and ww color temperature.
                    JSONObject jo = arr.getJSONObject(i);
                    devId = jo.getString("dev_id");
                    ledName = jo.getString("led_name");
                    // For a led_pattern of {"r":10,"g":20,"b":30,"w":200,"ww":50}, the mode gets
                    // red 10, green 20, blue 30, brightness 200 and color temperature 50, with no
                    // clamping here.
                    JSONObject ledPattern = new JSONObject(jo.getString("led_pattern"));
                    LEDMode ledMode = new LEDMode();
                    ledMode.dev_id = devId;
                    ledMode.setName(ledName);
                    ledMode.setBlue(ledPattern.getInt("b"));
                    ledMode.setRed(ledPattern.getInt("r"));
                    ledMode.setGreen(ledPattern.getInt("g"));
                    ledMode.setBrightness(ledPattern.getInt("w"));
                    ledMode.setColorTemperature(ledPattern.getInt("ww"));
                    result.add(ledMode);
                } catch (Exception e) {
                    Log.e("LEDLight", "parseLedModeJsonArray() " + e);
                }
            }

        }

        return result;
    }

}
