/*
 * Wraps the cloud requests for devices attached to the home hub: confirming a newly found device,
 * renaming or relocating one, changing an infrared-controlled appliance's details, deleting,
 * listing, and reading which user each remote-control key is bound to. Each URL carries the event
 * id, the current user's mobile, home id and session id, and the app and channel ids. Changes are
 * POSTed as JSON, while reads and deletes use GET, and every request is logged. The list query
 * builds a typed DumbDevice for each JSON entry through DeviceFactory. The bind query stores its
 * key-to-mobile map in DeviceDataCenter.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挂在家庭主机（HUB）下的设备（哑设备）的云端接口：确认新设备、修改、删除、查询列表，以及遥控器按键绑定的用户。
 */
public class DumbDeviceBiz {
	private static final String TAG = "DumbDeviceBiz";

	/**
	 * Package-private so that BrandInfoBiz builds its URLs the same way. UserSession is read on
	 * every call, so a new session id takes effect on the next request. For example, "qry.dev"
	 * gives base?eventID=qry.dev&MOBILE=…&HOME_ID=…&APP_ID=…&SID=…&CID=….
	 */
	static String url(String base, String eventId) {
		UserInfo userInfo = UserSession.getUserInfo();
		return base + "?eventID=" + eventId
				+ "&MOBILE=" + userInfo.getMobile()
				+ "&HOME_ID=" + userInfo.getHomeId()
				+ "&APP_ID=" + AppEnv.APP_ID
				+ "&SID=" + userInfo.getSessionId()
				+ "&CID=" + AppEnv.CHANNEL_ID;
	}

	private static CommandResult post(String method, String url, JSONObject payload) {
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, method, url, payload, result);
		return result;
	}

	/**
	 * 确认添加新发现的哑设备；成功时 data 为应答（dev_id, dev_addr, dev_name）
	 */
	public static CommandResult confirmNewDumbDevice(String chipId, String devLocate, String devName) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("chip_id", chipId);
			payload.put("dev_locate", devLocate);
			payload.put("dev_name", devName);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("confirmNewDumbDevice", url(AppEnv.NEW_DEV_URL, "device.confirm"), payload);
	}

	public static CommandResult modDumbDevice(DumbDevice device, String devName, String devLocate) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", device.getId());
			payload.put("dev_name", devName);
			payload.put("dev_locate", devLocate);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("modDumbDevice", url(AppEnv.DUMP_DEV_URL, "modify.dev"), payload);
	}

	/**
	 * 修改红外遥控学习的家电（类型、品牌、型号、遥控器型号）
	 */
	public static CommandResult modInfraredCtledDumbDevice(int devId, String devName, String devLocate, String type,
			String factory, String model, String rcModel) {
		JSONObject payload = new JSONObject();
		try {
			// The id is sent here as a string, while modDumbDevice sends whatever getId returns.
			payload.put("dev_id", String.valueOf(devId));
			payload.put("dev_name", devName);
			payload.put("dev_locate", devLocate);
			payload.put("ctl_type", type);
			payload.put("dev_factory", factory);
			payload.put("dev_model", model);
			payload.put("rc_model", rcModel);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		return post("modInfraredCtledDumbDevice", url(AppEnv.DUMP_DEV_URL, "modify.dev"), payload);
	}

	public static CommandResult delDumbDevice(String devId) {
		String url = url(AppEnv.DUMP_DEV_URL, "del.dev") + "&DEV_ID=" + devId;
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "delDumbDevice", url, null, result);
		return result;
	}

	/**
	 * 查询家庭的哑设备列表；成功时 data 为 List&lt;DumbDevice&gt;。无法识别的设备类型跳过。
	 */
	public static CommandResult queryDumbDeviceList() {
		String url = url(AppEnv.DUMP_DEV_URL, "qry.dev");
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "queryDumbDeviceList", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONArray devices = ((JSONObject) result.data).optJSONArray("devices");
			List<DumbDevice> list = new ArrayList<DumbDevice>();
			for (int i = 0; devices != null && i < devices.length(); i++) {
				JSONObject json = devices.getJSONObject(i);
				// The null default passes an unrecognised code on as null rather than as UNKNOWN.
				DeviceType type = DeviceType.get(json.getInt("dev_type"), null);
				// Devices with code 51 are built as remote controls.
				if (type == DeviceType.CONSTANT_TEMP_HUM) {
					type = DeviceType.REMOTE_CONTROL;
				}
				Device dev;
				try {
					dev = DeviceFactory.create(type);
				} catch (RuntimeException e) {
					LogManager.debug(TAG, "queryDumbDeviceList() unknown type, dev json=" + json);
					continue;
				}
				// Only DumbDevice kinds go into this list; other device kinds are dropped.
				if (!(dev instanceof DumbDevice)) {
					continue;
				}
				DumbDevice dumb = (DumbDevice) dev;
				// getString and getInt throw when dev_id or dev_type is missing, and the outer
				// catch then fails the whole list. The other fields fall back to opt* defaults.
				dumb.setId(json.getString("dev_id"));
				dumb.setAddr(json.optString("dev_addr"));
				dumb.setChipId(json.optString("chip_id"));
				dumb.setName(json.optString("dev_name"));
				dumb.setLocation(Device.Location.get(json.optString("dev_locate")));
				dumb.setModel(json.optString("dev_model"));
				dumb.setFactory(json.optString("dev_factory"));
				dumb.setProductCode(json.optInt("product_code"));
				dumb.setCtl_type(json.optString("ctl_type"));
				// A missing "online" field counts as online, because the optInt default is 1.
				dumb.setAvailable(json.optInt("online", 1) == 1);
				dumb.setSwitchStatus(DumbDevice.SwitchStatus.get(json.optInt("status")));
				if (dumb instanceof InfraredControlledDevice) {
					((InfraredControlledDevice) dumb).setRcModel(json.optString("rc_model"));
				}
				list.add(dumb);
			}
			result.data = list;
		} catch (Exception e) {
			LogManager.error(TAG, e);
			// After a parse failure, data still holds the raw JSON reply, so callers must check
			// the code before casting data.
			result.code = CommandResult.CODE_DATA_ERROR;
		}
		return result;
	}

	/**
	 * 读取遥控器按键绑定的用户（按键编号 - 手机号）并存入 DeviceDataCenter
	 */
	public static void loadRcBindUserInfo() {
		String url = url(AppEnv.DUMP_DEV_URL, "qry.rc_bind");
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "loadRcBindUserInfo", url, null, result);
		if (!result.isSuccess()) {
			// On failure DeviceDataCenter is not touched, so the map it already holds stays in
			// place.
			return;
		}
		JSONArray binds = ((JSONObject) result.data).optJSONArray("binds");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; binds != null && i < binds.length(); i++) {
			JSONObject bind = binds.optJSONObject(i);
			if (bind != null) {
				// A repeated key keeps the last mobile, and a missing key or mobile is stored as
				// the empty string that optString returns.
				map.put(bind.optString("key"), bind.optString("mobile"));
			}
		}
		DeviceDataCenter.setRcBindUserInfo(map);
	}
}
