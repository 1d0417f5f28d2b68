/*
 * Talks to the home scene service for scenes, home weather and security. url builds the session
 * query string shared with SceneBiz, getServiceList fetches and parses the list, and the save,
 * modify and delete calls each send one service. Parsing decrypts each entry's script with
 * CryptoUtils, picks the subclass by scene_type and fills the common fields last. The JSON keys
 * here must therefore stay in step with the cloud format.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭服务（情景、家庭天气、安防）的云端接口：home_scene.php
 */
public class ServiceBiz {
	private static final String TAG = "ServiceBiz";

	/**
	 * Package-private so SceneBiz can reuse the same query. It reads UserSession on every call, so
	 * a user session must exist first.
	 */
	static String url(String eventId) {
		UserInfo userInfo = UserSession.getUserInfo();
		return AppEnv.SCENE_URL + "?eventID=" + eventId
				+ "&MOBILE=" + userInfo.getMobile()
				+ "&HOME_ID=" + userInfo.getHomeId()
				+ "&APP_ID=" + AppEnv.APP_ID
				+ "&SID=" + userInfo.getSessionId()
				+ "&CID=" + AppEnv.CHANNEL_ID;
	}

	/**
	 * 查询家庭的服务列表；成功时 data 为 List&lt;Service&gt;（NormalScene、HomeWeather、SecurityService）
	 *
	 * @param withScript "1" 时应答带各服务的脚本（动作、阈值）
	 * @param sceneId    只查这一个服务，"" 为全部
	 */
	public static CommandResult getServiceList(String withScript, String sceneId) {
		// withScript and sceneId are appended as given; for example, ("1", "") gives
		// &WITH_SCRIPT=1&SCENE_ID= and asks for every service with its script.
		String url = url("qry.scene") + "&WITH_SCRIPT=" + withScript + "&SCENE_ID=" + sceneId;
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "getServiceList", url, null, result);
		// Failure results are returned untouched, with data still holding the reply object or
		// null.
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONArray arr = ((JSONObject) result.data).optJSONArray("scenes");
			List<Service> services = new ArrayList<Service>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				// A non-object element, or a script that fails to decrypt or parse, throws. That
				// aborts the whole list: the result becomes CODE_DATA_ERROR and data stays the raw
				// reply.
				Service service = parseService(arr.getJSONObject(i));
				if (service != null) {
					services.add(service);
				}
			}
			result.data = services;
		} catch (Exception e) {
			LogManager.error(TAG, e);
			result.code = CommandResult.CODE_DATA_ERROR;
		}
		return result;
	}

	private static Service parseService(JSONObject json) throws Exception {
		String type = json.optString("scene_type");
		String script = json.optString("scene_script");
		// An empty script yields an empty content object, so every type still parses, with default
		// values.
		JSONObject content = TextUtils.isEmpty(script) ? new JSONObject() : new JSONObject(CryptoUtils.decrypt(script));
		Service service;
		if ("1".equals(type)) {
			NormalScene scene = new NormalScene();
			// reverse 1 turns reverse on; any other or missing value leaves it off.
			scene.setReverseOn(content.optInt("reverse") == 1);
			JSONArray actions = content.optJSONArray("actions");
			for (int i = 0; actions != null && i < actions.length(); i++) {
				JSONObject a = actions.getJSONObject(i);
				// Each element becomes an action through ActionFactory, with missing numbers read
				// as 0. Unsupported device kinds give null and are skipped, and the remaining
				// actions are kept.
				Action action = ActionFactory.create(a.optString("dev_id"), DeviceType.get(a.optInt("dev_type")),
						a.optString("addr"), a.optString("cmd"), a.optString("cmd_type"), a.optString("cmd_content"),
						a.optInt("index"), a.optInt("product_code"));
				if (action != null) {
					scene.addDevAction(action);
				}
			}
			JSONArray deps = json.optJSONArray("depend_dev_list");
			List<String> ids = new ArrayList<String>();
			for (int i = 0; deps != null && i < deps.length(); i++) {
				JSONObject dep = deps.getJSONObject(i);
				ids.add(dep.optString("dev_id"));
				// Every dependent device id is collected. One flagged main_flag "1" also becomes
				// the main device, and if several are flagged the last one wins.
				if ("1".equals(dep.optString("main_flag"))) {
					scene.setMainDeviceId(dep.optString("dev_id"));
				}
			}
			scene.setDeviceIds(ids);
			service = scene;
		} else if ("3".equals(type)) {
			HomeWeather weather = new HomeWeather();
			JSONObject limits = content.optJSONObject("scene_content");
			// Without scene_content the limits stay unset; within it, each absent key reads as 0.
			if (limits != null) {
				weather.setTemperatureLow(limits.optInt("temp_low"));
				weather.setTemperatureHigh(limits.optInt("temp_high"));
				weather.setHumidityLow(limits.optInt("humi_low"));
				weather.setHumidityHigh(limits.optInt("humi_high"));
			}
			JSONObject module = content.optJSONObject("module");
			if (module != null) {
				weather.setConstantTempHumDevId(module.optString("dev_id"));
				weather.setConstantTempHumDevAddr(module.optString("dev_addr"));
			}
			service = weather;
		} else if ("9".equals(type)) {
			// Security services carry no script fields; only the common fields below are filled.
			service = new SecurityService();
		} else {
			// Unknown types return null and are left out of the list rather than failing it.
			return null;
		}
		// Common fields are set after the type branch, so all types share one mapping.
		// scene_status and is_default count as true only when equal to 1.
		service.setId(json.optString("scene_id"));
		service.setName(json.optString("scene_name"));
		service.setLogo(json.optString("scene_logo"));
		service.setStatus(json.optInt("scene_status") == 1);
		service.setIsDefault(json.optInt("is_default") == 1);
		service.setExecMode(json.optString("exec_mode"));
		service.setNotifyUrl(json.optString("notify_url"));
		return service;
	}

	/**
	 * 新建情景；成功时云端分配的 id 写回 scene
	 */
	public static CommandResult saveNewSceneInfo(Scene scene, TriggerTime triggerTime) {
		String url = url("add.scene");
		// The scene's own toJson builds the payload for the current user's mobile; the crontab is
		// added only when a trigger time is given.
		JSONObject payload = scene.toJson(UserSession.getUserInfo().getMobile());
		try {
			if (triggerTime != null) {
				payload.put("crontab", triggerTime.getCrontab());
			}
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, "saveNewSceneInfo", url, payload, result);
		if (result.isSuccess()) {
			// The id from the reply is written back only on success, so a failed save leaves the
			// scene's id unchanged.
			scene.setId(((JSONObject) result.data).optString("scene_id"));
		}
		return result;
	}

	public static CommandResult setService(Service service) {
		String url = url("modify.scene");
		// Uses the subclass's toJson, so the same call modifies a scene, a weather service or a
		// security service.
		JSONObject payload = service.toJson(UserSession.getUserInfo().getMobile());
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, "setService", url, payload, result);
		return result;
	}

	public static CommandResult delService(String sceneId) {
		// Deletion is a GET with the id in the query string rather than a POST body.
		String url = url("del.scene") + "&SCENE_ID=" + sceneId;
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "delService", url, null, result);
		return result;
	}
}
