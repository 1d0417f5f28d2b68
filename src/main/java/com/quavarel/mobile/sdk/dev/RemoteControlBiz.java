/*
 * Registers an appliance learned by an infrared remote with the cloud. addDevice posts the remote
 * id, location, name, control type, maker, model and remote model to the add.ir_dev event under
 * AppEnv.DUMP_DEV_URL, logs the exchange and returns the CommandResult unchanged.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;

import org.json.JSONObject;

/**
 * 在红外遥控器上添加学习的家电（电视、空调）
 */
public class RemoteControlBiz {
	private static final String TAG = "RemoteControlBiz";

	/**
	 * 成功时 data 为应答，其中 dev_id 是新设备的 id
	 */
	public static CommandResult addDevice(String rcId, String devLocate, String devName, String brandType,
			String brandFactory, String model, String rcModel) {
		String url = DumbDeviceBiz.url(AppEnv.DUMP_DEV_URL, "add.ir_dev");
		JSONObject payload = new JSONObject();
		try {
			payload.put("rc_id", rcId);
			payload.put("dev_locate", devLocate);
			payload.put("dev_name", devName);
			// brandType is sent under the key ctl_type, and brandFactory under dev_factory.
			payload.put("ctl_type", brandType);
			payload.put("dev_factory", brandFactory);
			payload.put("dev_model", model);
			payload.put("rc_model", rcModel);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, "addDevice", url, payload, result);
		return result;
	}
}
