/*
 * Static calls to the LED mode endpoint under AppEnv.MOBILE_LED_URL, which query, add and delete
 * the modes of one device. Each call builds its URL through DumbDeviceBiz.url with an event id,
 * sends it with HttpClient, logs the exchange with LogManager.logRequest and returns the
 * CommandResult. On success the query call replaces the reply JSON in data with parsed modes, and
 * the add call writes reply values back into the caller's mode.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * LED 灯模式的云端接口（svc_led.php）
 */
public class LEDModeBiz {
	private static final String TAG = "LEDModeBiz";

	/**
	 * 成功时 data 为 List&lt;LEDMode&gt;，每个模式带它的 id 和是否为默认模式
	 */
	public static CommandResult queryLEDLightModes(String devId) {
		// DEV_ID is appended exactly as given, with no URL encoding.
		String url = DumbDeviceBiz.url(AppEnv.MOBILE_LED_URL, "qry.mode") + "&DEV_ID=" + devId;
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "queryLEDLightModes", url, null, result);
		if (result.isSuccess()) {
			// On success, data is read as a JSONObject; if the "modes" key is missing, arr is null
			// and is passed to parseLedModeJsonArray unchanged.
			JSONArray arr = ((JSONObject) result.data).optJSONArray("modes");
			List<LEDMode> modes = LEDLight.parseLedModeJsonArray(arr);
			// parseLedModeJsonArray skips malformed entries, so ids are matched by position only
			// while no entry was skipped.
			if (arr != null && modes.size() == arr.length()) {
				for (int i = 0; i < modes.size(); i++) {
					modes.get(i).setId(arr.optJSONObject(i).optString("led_id"));
					// For example, is_default 1 marks the mode as the default, while 0 or a
					// missing key gives false.
					modes.get(i).setDefault(arr.optJSONObject(i).optInt("is_default") == 1);
				}
			}
			result.data = modes;
		}
		return result;
	}

	/**
	 * 成功时云端分配的 id 写回 mode
	 */
	public static CommandResult addLEDLightMode(int devId, LEDMode mode) {
		String url = DumbDeviceBiz.url(AppEnv.MOBILE_LED_URL, "add.mode");
		JSONObject payload = new JSONObject();
		// If a put throws, the exception is only logged, and the partly filled payload is still
		// posted.
		try {
			JSONObject pattern = new JSONObject();
			pattern.put("r", mode.getRed());
			pattern.put("g", mode.getGreen());
			pattern.put("b", mode.getBlue());
			// In the pattern, w carries brightness and ww carries colour temperature; the pattern
			// travels as a JSON string inside led_pattern.
			pattern.put("w", mode.getBrightness());
			pattern.put("ww", mode.getColorTemperature());
			payload.put("dev_id", String.valueOf(devId));
			payload.put("led_name", mode.getName());
			payload.put("led_pattern", pattern.toString());
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, "addLEDLightMode", url, payload, result);
		if (result.isSuccess()) {
			// The cloud-assigned led_id and the device id are written into the caller's mode
			// object, so the caller's mode is changed in place.
			mode.setId(((JSONObject) result.data).optString("led_id"));
			mode.dev_id = String.valueOf(devId);
		}
		return result;
	}

	public static CommandResult delLEDLightMode(String devId, String modeId) {
		// Both ids go into the query string exactly as given.
		String url = DumbDeviceBiz.url(AppEnv.MOBILE_LED_URL, "del.mode") + "&DEV_ID=" + devId + "&LED_ID=" + modeId;
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "delLEDLightMode", url, null, result);
		return result;
	}
}
