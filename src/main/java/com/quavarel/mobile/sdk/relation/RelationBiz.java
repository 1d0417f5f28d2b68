package com.quavarel.mobile.sdk.relation;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;

import org.json.JSONObject;

/**
 * 一点多控（面板按键联动）的云端接口：app/v2/svc_multi_switch.php
 */
public class RelationBiz {
	private static final String TAG = "RelationBiz";

	private static CommandResult post(String method, String eventId, JSONObject payload) {
		UserInfo userInfo = UserSession.getUserInfo();
		String url = AppEnv.SVC_MULTI_SWITCH_URL + "?eventID=" + eventId
				+ "&MOBILE=" + userInfo.getMobile()
				+ "&HOME_ID=" + userInfo.getHomeId()
				+ "&APP_ID=" + AppEnv.APP_ID
				+ "&SID=" + userInfo.getSessionId()
				+ "&CID=" + AppEnv.CHANNEL_ID;
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, method, url, payload, result);
		return result;
	}

	/**
	 * 按键联动一个设备（uc_cate 1），cmd 为按下时给目标设备的命令
	 */
	public static CommandResult setDevRelation(String devId, String channel, String ucId, String cmd) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", devId);
			payload.put("dev_channel", channel);
			payload.put("uc_cate", 1);
			payload.put("uc_id", ucId);
			payload.put("cmd", cmd);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("setDevRelation", "set.relation", payload);
	}

	/**
	 * 按键联动一个服务（情景、安防、家庭天气，uc_cate 2）
	 */
	public static CommandResult setServiceRelation(String devId, String devAddr, String channel, String ucId,
			String ucAddr, String ucSceneId, String cmd) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", devId);
			payload.put("dev_addr", devAddr);
			payload.put("dev_channel", channel);
			payload.put("uc_cate", 2);
			payload.put("uc_id", ucId);
			payload.put("uc_addr", ucAddr);
			payload.put("uc_scene_id", ucSceneId);
			payload.put("cmd", cmd);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("setServiceRelation", "set.relation", payload);
	}

	public static CommandResult deleteRelation(String devId, String channel) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", devId);
			payload.put("dev_channel", channel);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("deleteRelation", "del.relation", payload);
	}
}
