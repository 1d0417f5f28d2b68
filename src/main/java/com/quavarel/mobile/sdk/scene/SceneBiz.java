/*
 * Asks the cloud to run one scene. It posts the scene id to the exec.scene event on ServiceBiz's
 * URL, logs the exchange and returns the raw CommandResult.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;

import org.json.JSONObject;

/**
 * 让云端执行一个情景（云端按情景脚本向 HUB 下发各动作）
 */
public class SceneBiz {
	private static final String TAG = "SceneBiz";

	public static CommandResult execute(Scene scene) {
		String url = ServiceBiz.url("exec.scene");
		JSONObject payload = new JSONObject();
		try {
			payload.put("scene_id", scene.getId());
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, "execute", url, payload, result);
		return result;
	}
}
