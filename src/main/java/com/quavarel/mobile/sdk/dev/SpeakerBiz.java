/*
 * Asks the cloud, through the config.wifi event under AppEnv.VO_SPEAKER_URL, to join a speaker to
 * a Wi-Fi network by posting its id, SSID and password.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;

import org.json.JSONObject;

/**
 * 音箱的云端接口
 */
public class SpeakerBiz {
	private static final String TAG = "SpeakerBiz";

	/**
	 * 让音箱连接到指定的 Wi-Fi
	 */
	public static CommandResult configWifi(Speaker speaker, String ssid, String password) {
		String url = DumbDeviceBiz.url(AppEnv.VO_SPEAKER_URL, "config.wifi");
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", speaker.getId());
			payload.put("ssid", ssid);
			payload.put("pwd", password);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		// The log call gets null instead of the payload, so the password is not handed to the
		// logger.
		LogManager.logRequest(TAG, "configWifi", url, null, result);
		return result;
	}
}
