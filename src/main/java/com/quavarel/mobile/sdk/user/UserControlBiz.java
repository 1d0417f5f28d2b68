/*
 * Calls the cloud endpoint that binds health-device channels to family members. Every URL is built
 * from the UserInfo passed in rather than read from the session. The query uses GET and turns the
 * binds array into UserControlDev objects. Set and delete POST a body of dev_id, dev_channel and
 * user_id.
 */
package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 健康设备通道与家庭成员绑定的云端接口：health/svc_dev_user_bind.php
 */
public class UserControlBiz {
	private static final String TAG = "UserControlBiz";

	/**
	 * Unlike SecurityBiz, the user is a parameter, so the caller decides which session id and home
	 * the request uses.
	 */
	private static String url(UserInfo user, String eventId) {
		return AppEnv.HEALTH_DEV_DING_URL + "?eventID=" + eventId
				+ "&MOBILE=" + user.getMobile()
				+ "&HOME_ID=" + user.getHomeId()
				+ "&APP_ID=" + AppEnv.APP_ID
				+ "&SID=" + user.getSessionId()
				+ "&CID=" + AppEnv.CHANNEL_ID;
	}

	/**
	 * 成功时 data 为家庭全部的绑定 List&lt;UserControlDev&gt;
	 */
	public static CommandResult queryRelatedUsers(UserInfo user) {
		String url = url(user, "qry.bind");
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "queryRelatedUsers", url, null, result);
		if (result.isSuccess()) {
			// A missing binds array gives an empty list; missing dev_id or dev_channel values read
			// as 0 and a missing user_id as an empty string.
			JSONArray arr = ((JSONObject) result.data).optJSONArray("binds");
			// Uses the same copy-on-write list type as UserCache.relatedUsers.
			List<UserControlDev> list = new CopyOnWriteArrayList<UserControlDev>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject json = arr.optJSONObject(i);
				UserControlDev bind = new UserControlDev();
				bind.dev_id = json.optInt("dev_id");
				bind.dev_channel = json.optInt("dev_channel");
				bind.user_id = json.optString("user_id");
				list.add(bind);
			}
			result.data = list;
		}
		return result;
	}

	public static CommandResult deleteRelatedUser(UserInfo user, UserControlDev bind) {
		// dev_id is an int in the binding but is sent as a string, so 12 becomes "12", the same
		// form addOrUpdateRelatedUser sends.
		return post(user, "deleteRelatedUser", "del.bind", String.valueOf(bind.dev_id), bind.dev_channel, bind.user_id);
	}

	/**
	 * 把设备的 channel 通道绑定到成员 uid（已绑定别人时改绑）
	 */
	public static CommandResult addOrUpdateRelatedUser(UserInfo user, String uid, String devId, int channel) {
		// Reorders the arguments into post's order of devId, channel, uid.
		return post(user, "addOrUpdateRelatedUser", "set.bind", devId, channel, uid);
	}

	/**
	 * A failed put is logged and the partial body is still posted; the result is logged with the
	 * body.
	 */
	private static CommandResult post(UserInfo user, String method, String eventId, String devId, int channel, String uid) {
		String url = url(user, eventId);
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", devId);
			payload.put("dev_channel", channel);
			payload.put("user_id", uid);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, method, url, payload, result);
		return result;
	}
}
