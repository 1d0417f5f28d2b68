/*
 * Calls the multi-switch cloud service for key bindings. Every method builds a JSON payload, and
 * the private post adds the session query string, sends the payload through HttpClient and logs
 * the exchange. queryRelations then replaces the reply object in data with a list of DevRelation
 * records, while the set and delete calls return the raw result.
 */
package com.quavarel.mobile.sdk.relation;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一点多控（面板按键联动）的云端接口：app/v2/svc_multi_switch.php
 */
public class RelationBiz {
	private static final String TAG = "RelationBiz";

	/**
	 * Reads the current UserInfo on each call, so a session must exist before any request. The
	 * method argument serves only as the log label.
	 */
	private static CommandResult post(String method, String eventId, JSONObject payload) {
		UserInfo userInfo = UserSession.getUserInfo();
		// eventId selects the server operation; for example, both kinds of binding use
		// "set.relation".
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
			// uc_cate 1 marks a device target; setServiceRelation sends 2 for the same event.
			payload.put("uc_cate", 1);
			payload.put("uc_id", ucId);
			payload.put("cmd", cmd);
		} catch (Exception e) {
			// A failure is logged and the payload built so far is still posted.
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

	/**
	 * 查询家庭全部的按键联动；成功时 data 为 List&lt;DevRelation&gt;
	 */
	public static CommandResult queryRelations() {
		CommandResult result = post("queryRelations", "qry.relation", new JSONObject());
		if (result.isSuccess()) {
			// On success data is the JSONObject from HttpClient; a missing "relations" array gives
			// an empty list.
			JSONArray arr = ((JSONObject) result.data).optJSONArray("relations");
			List<DevRelation> list = new ArrayList<DevRelation>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject json = arr.optJSONObject(i);
				DevRelation rel = new DevRelation();
				// Only the id, address, channel, category, target id and scene fields are read.
				// Channel and category default to 0 when absent.
				rel.dev_id = json.optString("dev_id");
				rel.dev_addr = json.optString("dev_addr");
				rel.dev_channel = json.optInt("dev_channel");
				rel.uc_cate = json.optInt("uc_cate");
				rel.uc_id = json.optString("uc_id");
				rel.uc_addr = json.optString("uc_addr");
				rel.uc_scene_id = json.optString("uc_scene_id");
				list.add(rel);
			}
			result.data = list;
		}
		return result;
	}

	/**
	 * Unbinds the key identified by device id and channel, using event del.relation.
	 */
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
