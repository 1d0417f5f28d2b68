/*
 * Controls a ceiling LED through the hub, keeping its brightness locally and its on/off state
 * through the LEDLight base. queryStatus fetches the device's JSON status and feeds it to
 * setLedStatus, while setBrightness and applyMode send an adjust command. Both run on
 * AsyncExecutor and report onStart, then onError or onComplete, to an optional callback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吸顶灯
 */
public class CeilingLED extends LEDLight {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 当前灯亮度： 最小值为1 ， 最大值为255
	 */
	private int brightness;
	
	public CeilingLED() {
        super();
        setType(DeviceType.CEILIING_LED);
    }

	public int getBrightness() {
		return brightness;
	}

	/**
	 * 设置当前灯亮度
	 * @param brightness 范围 [1,255]，多余范围则会修正到边界值
	 */
	public void setBrightness(int brightness) {
		// Changes only the local value; no command is sent, unlike the two-argument overload
		// below.
		this.brightness = NumberClamp.clamp(brightness, 1, 255);
	}

	/**
	 * Adds a preset that varies only brightness; the other mode values passed to the base addMode
	 * are fixed at 1.
	 */
	public void addMode(String name, int brightness, BrandCallback callback) {
		addMode(name, 1, 1, 1, brightness, 1, callback);
	}

	@Override
	public void queryStatus(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				String deviceKey = DeviceCommander.getProtocol(getType(), getProductCode());
				// A query carries an empty parameter string; the reply's data is expected to be a
				// JSON object with "w" and "status" fields.
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), deviceKey,
						"query", "", getAddr(), getId(), getProductCode());
				// Updated from the return code before any error check, so a failed query can still
				// change availability.
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code,
								ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				// Any parse failure, such as a missing key or data that is not a JSONObject, is
				// reported as code 600 rather than thrown. A field already read before the
				// failure, such as brightness, keeps its new value.
				try {
					JSONObject jsonResult = (JSONObject)result.data;
					setLedStatus(jsonResult);
				}
				catch (Exception e) {
					if (callback != null) {
						callback.onError(600, "查询LED灯状态解析出错");
					}
					return;
				}

				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	@Override
	public void setLedStatus(JSONObject jsonResult) throws JSONException {
		// Taken straight from the reply, without the [1,255] clamp that setBrightness applies.
		brightness = jsonResult.getInt("w");

		int curRunningSwitch = jsonResult.getInt("status");
		switch (curRunningSwitch) {
		case 0:
			setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			break;
		case 1:
			setSwitchStatus(DumbDevice.SwitchStatus.ON);
			break;
		// An unexpected status, e.g. 2, is treated as off and marks the light unavailable.
		default:
			setSwitchStatus(DumbDevice.SwitchStatus.OFF);
			setAvailable(false);
			break;
		}
	}

	@Override
	public void applyMode(LEDMode mode, BrandCallback callback) {
		// Only the mode's brightness is applied; its other values are ignored for this light.
		setBrightness(mode.getBrightness(), callback);
	}

	/**
	 * 设置当前灯亮度
	 * @param brightness 范围 [1,255]，多余范围则会修正到边界值
	 */
	public void setBrightness(int brightness, final BrandCallback callback) {
		// Clamped, e.g. 0 gives 1 and 300 gives 255, then sent as a decimal string. The local
		// brightness field is updated only on success.
		final int fbrightness = NumberClamp.clamp(brightness, 1, 255);
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				String deviceKey = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), deviceKey,
						"adjust", String.valueOf(fbrightness), getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code,
								ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				CeilingLED.this.brightness = fbrightness;

				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

}
