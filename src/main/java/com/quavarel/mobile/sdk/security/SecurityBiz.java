/*
 * Wraps the home-security cloud calls. Each method builds a URL from an endpoint, an eventID and
 * the session user's mobile, home id and session id plus the app and channel ids. It then sends
 * the request through HttpClient and logs the request together with its result. On success the raw
 * JSONObject in result.data is replaced by SDK objects; on failure the result is returned
 * untouched. queryOpenStatus is the only call that also stores state, in SecurityDataCenter.
 */
package com.quavarel.mobile.sdk.security;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * 家庭安防的云端接口：布防/撤防（sensor_control.php）、安防设备的状态与触发记录、
 * 智能门锁的记录与临时密码（app/v2/svc_smart_lock.php）、网络摄像机（svc_9an_camera4.php）。
 */
public class SecurityBiz {
	private static final String TAG = "SecurityBiz";

	/**
	 * Reads the user from UserSession on every call, so each request carries the current session
	 * id. Values are concatenated as they are, for example
	 * base?eventID=qry.security&MOBILE=...&HOME_ID=...&APP_ID=...&SID=...&CID=....
	 */
	private static String url(String base, String eventId) {
		UserInfo userInfo = UserSession.getUserInfo();
		return base + "?eventID=" + eventId
				+ "&MOBILE=" + userInfo.getMobile()
				+ "&HOME_ID=" + userInfo.getHomeId()
				+ "&APP_ID=" + AppEnv.APP_ID
				+ "&SID=" + userInfo.getSessionId()
				+ "&CID=" + AppEnv.CHANNEL_ID;
	}

	/**
	 * Every GET in this class passes through here, so the method name, URL and outcome are logged
	 * together. The payload slot is null.
	 */
	private static CommandResult get(String method, String url) {
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, method, url, null, result);
		return result;
	}

	/**
	 * POST counterpart of get; the JSON body is logged alongside the result.
	 */
	private static CommandResult post(String method, String url, JSONObject payload) {
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, method, url, payload, result);
		return result;
	}

	/**
	 * 查询布防状态，并记入 SecurityDataCenter
	 */
	public static CommandResult queryOpenStatus() {
		// Assumes that a successful result carries a JSONObject. A security_status of 1 stores
		// armed; any other value, or a missing key that optInt reads as 0, stores disarmed.
		CommandResult result = get("queryOpenStatus", url(AppEnv.SENSOR_CONTROL_URL, "qry.security"));
		if (result.isSuccess()) {
			SecurityDataCenter.setSecurityOpen(((JSONObject) result.data).optInt("security_status") == 1);
		}
		return result;
	}

	public static CommandResult openSecurity() {
		// Unlike queryOpenStatus, this and closeSecurity leave SecurityDataCenter unchanged; the
		// stored state updates only on the next query.
		return get("openSecurity", url(AppEnv.SENSOR_CONTROL_URL, "open.security"));
	}

	public static CommandResult closeSecurity() {
		return get("closeSecurity", url(AppEnv.SENSOR_CONTROL_URL, "close.security"));
	}

	/**
	 * 成功时 data 为 SecurityDevInfo
	 */
	public static CommandResult querySecurityDevInfo(String devId) {
		// The device id goes in as an extra DEV_ID parameter after the common ones.
		CommandResult result = get("querySecurityDevInfo", url(AppEnv.SENSOR_CONTROL_URL, "qry.dev_info") + "&DEV_ID=" + devId);
		if (result.isSuccess()) {
			// data changes type from JSONObject to SecurityDevInfo, so callers must check
			// isSuccess before casting.
			result.data = parseDevInfo((JSONObject) result.data);
		}
		return result;
	}

	/**
	 * 成功时 data 为 List&lt;SecurityDevInfo&gt;
	 */
	public static CommandResult querySecurityDevInfoList() {
		CommandResult result = get("querySecurityDevInfoList", url(AppEnv.SENSOR_CONTROL_URL, "qry.dev_info_list"));
		if (result.isSuccess()) {
			// A missing devices array gives an empty list rather than a failure; the loop
			// condition guards against the null array.
			JSONArray arr = ((JSONObject) result.data).optJSONArray("devices");
			ArrayList<SecurityDevInfo> list = new ArrayList<SecurityDevInfo>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				list.add(parseDevInfo(arr.optJSONObject(i)));
			}
			result.data = list;
		}
		return result;
	}

	/**
	 * Missing keys fall back to the org.json defaults: dev_id becomes an empty string, alarm
	 * becomes false because only 1 counts, and last_alarm_time is parsed from an empty string.
	 */
	private static SecurityDevInfo parseDevInfo(JSONObject json) {
		SecurityDevInfo info = new SecurityDevInfo();
		info.setDevId(json.optString("dev_id"));
		info.setAlarm(json.optInt("alarm") == 1);
		info.setLastAlarmTime(DeviceInfo.parseDate(json.optString("last_alarm_time")));
		return info;
	}

	public static CommandResult clearSensorDevAlarm(String devId) {
		return get("clearSensorDevAlarm", url(AppEnv.SENSOR_CONTROL_URL, "clear.alarm") + "&DEV_ID=" + devId);
	}

	/**
	 * 成功时 data 为 ArrayList&lt;SensorDevTriggerRecord&gt;，按时间先后
	 */
	public static CommandResult querySensorDevTriggerRecordList(String devId) {
		CommandResult result = get("querySensorDevTriggerRecordList",
				url(AppEnv.SENSOR_CONTROL_URL, "qry.trigger_record") + "&DEV_ID=" + devId);
		if (result.isSuccess()) {
			JSONArray arr = ((JSONObject) result.data).optJSONArray("records");
			ArrayList<SensorDevTriggerRecord> list = new ArrayList<SensorDevTriggerRecord>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject json = arr.optJSONObject(i);
				SensorDevTriggerRecord record = new SensorDevTriggerRecord();
				// The server records carry no device id, so each record is stamped with the id
				// that was queried.
				record.setDevId(devId);
				record.setTitle(json.optString("title"));
				record.setContent(json.optString("content"));
				record.setTime(DeviceInfo.parseDate(json.optString("time")));
				list.add(record);
			}
			result.data = list;
		}
		return result;
	}

	public static CommandResult clearLockAlarm(String devId) {
		// Uses the same clear.alarm event as the sensor version, but sent to the smart-lock
		// endpoint.
		return get("clearLockAlarm", url(AppEnv.SVC_SMART_LOCK_URL, "clear.alarm") + "&DEV_ID=" + devId);
	}

	/**
	 * 成功时 data 为 ArrayList&lt;LockRecord&gt;
	 */
	public static CommandResult queryLockOpenRecordList(String devId) {
		return queryLockRecords("queryLockOpenRecordList", "qry.open_record", devId);
	}

	public static CommandResult queryLockAlertRecordList(String devId) {
		return queryLockRecords("queryLockAlertRecordList", "qry.alert_record", devId);
	}

	/**
	 * Shared by the open-record and alert-record queries, which differ only in eventID. Each
	 * element's type and create_time become one LockRecord, and a missing records array gives an
	 * empty list.
	 */
	private static CommandResult queryLockRecords(String method, String eventId, String devId) {
		CommandResult result = get(method, url(AppEnv.SVC_SMART_LOCK_URL, eventId) + "&DEV_ID=" + devId);
		if (result.isSuccess()) {
			JSONArray arr = ((JSONObject) result.data).optJSONArray("records");
			ArrayList<LockRecord> list = new ArrayList<LockRecord>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject json = arr.optJSONObject(i);
				Date time = DeviceInfo.parseDate(json.optString("create_time"));
				list.add(new LockRecord(json.optString("type"), time));
			}
			result.data = list;
		}
		return result;
	}

	/**
	 * 设置门锁的临时密码：validMinutes 分钟内可用 count 次
	 */
	public static CommandResult setLockTempPassword(DumbDevice lock, String password, int validMinutes, int count) {
		// The lock id, password, validity and count travel in the JSON body, not the URL. For
		// example, 60 minutes and 3 uses send valid_minutes 60 and count 3. A failed put is
		// logged, and the partly built body is posted anyway.
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", lock.getId());
			payload.put("password", password);
			payload.put("valid_minutes", validMinutes);
			payload.put("count", count);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("setLockTempPassword", url(AppEnv.SVC_SMART_LOCK_URL, "set.temp_pwd"), payload);
	}

	/**
	 * 成功时 data 为 LockTempPwd，没有可用的临时密码时为 null
	 */
	public static CommandResult queryLockTempPassword(DumbDevice lock) {
		CommandResult result = get("queryLockTempPassword",
				url(AppEnv.SVC_SMART_LOCK_URL, "qry.temp_pwd") + "&DEV_ID=" + lock.getId());
		if (result.isSuccess()) {
			// A missing or non-object temp_pwd means the lock has no active password: data becomes
			// null while the result still reports success. Missing inner fields read as an empty
			// string or 0.
			JSONObject pwd = ((JSONObject) result.data).optJSONObject("temp_pwd");
			result.data = pwd == null ? null
					: new LockTempPwd(pwd.optString("password"), pwd.optLong("left_minutes"), pwd.optInt("left_count"));
		}
		return result;
	}

	public static CommandResult cancelLockTempPassword(DumbDevice lock) {
		return get("cancelLockTempPassword", url(AppEnv.SVC_SMART_LOCK_URL, "cancel.temp_pwd") + "&DEV_ID=" + lock.getId());
	}

	/**
	 * 成功时 data 为 List&lt;LejiaCamera&gt;
	 */
	public static CommandResult queryLejiaCameraInfoList() {
		CommandResult result = get("queryLejiaCameraInfoList", url(AppEnv.LEJIA_CAMERA_LIST_URL, "qry.camera"));
		if (result.isSuccess()) {
			// camera_user and camera_pwd fill the LejiaCamera user name and password; a missing
			// cameras array gives an empty list.
			JSONArray arr = ((JSONObject) result.data).optJSONArray("cameras");
			ArrayList<LejiaCamera> list = new ArrayList<LejiaCamera>();
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject json = arr.optJSONObject(i);
				list.add(new LejiaCamera(json.optString("camera_id"), json.optString("dev_name"),
						json.optString("camera_user"), json.optString("camera_pwd")));
			}
			result.data = list;
		}
		return result;
	}

	public static CommandResult addLejiaCamera(String cameraID, String devName, String cameraUser, String cameraPwd) {
		return post("addLejiaCamera", url(AppEnv.LEJIA_CAMERA_LIST_URL, "add.camera"),
				camera(cameraID, devName, cameraUser, cameraPwd));
	}

	/**
	 * Sends the same body as addLejiaCamera and differs only in the modify.camera eventID.
	 */
	public static CommandResult modifyLejiaCamera(String cameraID, String devName, String cameraUser, String cameraPwd) {
		return post("modifyLejiaCamera", url(AppEnv.LEJIA_CAMERA_LIST_URL, "modify.camera"),
				camera(cameraID, devName, cameraUser, cameraPwd));
	}

	public static CommandResult delLejiaCamera(String cameraID) {
		// Deletion goes by GET, with the id in a CAMERA_ID parameter instead of a body.
		return get("delLejiaCamera", url(AppEnv.LEJIA_CAMERA_LIST_URL, "del.camera") + "&CAMERA_ID=" + cameraID);
	}

	/**
	 * Builds the four-field body shared by add and modify; a put failure is logged and the partial
	 * object is returned.
	 */
	private static JSONObject camera(String cameraID, String devName, String cameraUser, String cameraPwd) {
		JSONObject json = new JSONObject();
		try {
			json.put("camera_id", cameraID);
			json.put("dev_name", devName);
			json.put("camera_user", cameraUser);
			json.put("camera_pwd", cameraPwd);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return json;
	}
}
