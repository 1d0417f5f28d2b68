/*
 * Static HTTP helpers for the server's smart-device records. Each builds a query URL from an
 * AppEnv base and an eventID, appending the logged-in user's mobile, usually home id, session id,
 * and the app and channel ids. It then POSTs a JSON payload or sends a GET, logs the exchange with
 * LogManager.logRequest, and returns the CommandResult. UserSession.getUserInfo is dereferenced
 * directly, so a user must be in session before any call. Local failures are folded into result
 * codes instead of thrown: 601 while building or sending in confirm and modify, 600 when parsing
 * the device list, and 130 for any wifi query error.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.util.CryptoUtils;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WiseDeviceBiz {
	private static final String TAG = "WiseDeviceBiz";

	/**
	 * 处理智能设备新增请求
	 * 
	 * @param bind_id
	 *            绑定请求id
	 * @param devLocate
	 *            设备位置
	 * @param devName
	 *            设备名称
	 * @return
	 */
	public static CommandResult confirmNewWiseDevice(String bind_id, String devLocate, String devName) {
		UserInfo userInfo = UserSession.getUserInfo();

		StringBuilder sb = new StringBuilder();
		sb.append(AppEnv.NEW_WISE_DEV_URL).append("?eventID=device_addr.confirm");
		sb.append("&MOBILE=").append(userInfo.getMobile());
		sb.append("&APP_ID=").append(AppEnv.APP_ID);
		sb.append("&SID=").append(userInfo.getSessionId());
		sb.append("&CID=").append(AppEnv.CHANNEL_ID);
		String url = sb.toString();

		CommandResult result = new CommandResult();
		JSONObject payload = new JSONObject();
		try {
			payload.put("trans_id", bind_id);

			payload.put("dev_locate", devLocate);
			payload.put("dev_name", devName);

			result = HttpClient.post(url, payload);
		} catch (Exception e) {
			// If JSON building or the POST throws, the fresh CommandResult is returned carrying
			// only code 601.
			result.code = 601;
		}

		// The request is logged whatever the outcome, including after a caught exception.
		LogManager.logRequest(TAG, "confirmNewWiseDevice", url, payload, result);
		return result;
	}

	/**
	 * 修改智能设备各类信息
	 * 
	 * @param devId
	 * @param devName
	 *            设备的自定义名称
	 * @param devLocate
	 *            设备在房间内的位置
	 * @return
	 */
	public static CommandResult modWiseDevice(String devId, String devName, String devLocate) {
		UserInfo userInfo = UserSession.getUserInfo();

		StringBuilder sb = new StringBuilder();
		sb.append(AppEnv.WISE_DEV_URL).append("?eventID=modify.dev");
		sb.append("&MOBILE=").append(userInfo.getMobile());
		sb.append("&HOME_ID=").append(userInfo.getHomeId());
		sb.append("&APP_ID=").append(AppEnv.APP_ID);
		sb.append("&SID=").append(userInfo.getSessionId());
		sb.append("&CID=").append(AppEnv.CHANNEL_ID);
		String url = sb.toString();

		CommandResult result = new CommandResult();
		JSONObject payload = new JSONObject();
		try {
			payload.put("dev_id", devId);

			payload.put("dev_name", devName);
			payload.put("dev_locate", devLocate);

			result = HttpClient.post(url, payload);
		} catch (Exception e) {
			result.code = 601;
		}

		LogManager.logRequest(TAG, "modWiseDevice", url, payload, result);
		return result;
	}

	/**
	 * 删除智能设备
	 * 
	 * @param devId
	 * @return
	 */
	public static CommandResult delWiseDevice(String devId) {
		UserInfo userInfo = UserSession.getUserInfo();

		StringBuilder sb = new StringBuilder();
		sb.append(AppEnv.WISE_DEV_URL).append("?eventID=del.dev");
		// Deletion passes the device id in the query string via GET, so there is no body to log.
		sb.append("&DEV_ID=").append(devId);
		sb.append("&MOBILE=").append(userInfo.getMobile());
		sb.append("&HOME_ID=").append(userInfo.getHomeId());
		sb.append("&APP_ID=").append(AppEnv.APP_ID);
		sb.append("&SID=").append(userInfo.getSessionId());
		sb.append("&CID=").append(AppEnv.CHANNEL_ID);
		String url = sb.toString();

		CommandResult result = HttpClient.get(url);

		LogManager.logRequest(TAG, "delWiseDevice", url, null, result);
		return result;
	}

	/**
	 * 查询家庭的智能设备列表
	 * 
	 * @return
	 */
	public static CommandResult queryWiseDeviceList() {
		UserInfo userInfo = UserSession.getUserInfo();

		StringBuilder sb = new StringBuilder();
		sb.append(AppEnv.WISE_DEV_URL).append("?eventID=qry.dev");
		sb.append("&MOBILE=").append(userInfo.getMobile());
		sb.append("&HOME_ID=").append(userInfo.getHomeId());
		sb.append("&APP_ID=").append(AppEnv.APP_ID);
		sb.append("&SID=").append(userInfo.getSessionId());
		sb.append("&CID=").append(AppEnv.CHANNEL_ID);
		String url = sb.toString();

		CommandResult result = HttpClient.get(url);

		LogManager.logRequest(TAG, "queryWiseDeviceList", url, null, result);
		// A failed request is returned as is, with data still the raw server response.
		if (!result.isSuccess())
			return result;

		try {
			JSONObject data = (JSONObject) result.data;
			List<Device> deviceList = new ArrayList<Device>();

			int count = data.getInt("count");
			// A count of 0 yields an empty list without reading "devices"; otherwise the loop runs
			// over the array's own length, not count.
			if (count == 0) {
				result.data = deviceList;
				return result;
			}

			JSONArray devices = data.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject payload = devices.getJSONObject(i);

				// The dev_type code picks the class via DeviceFactory. Entries that do not produce
				// a WiseDevice are logged and skipped, so the list can be shorter than the array.
				Device dev = DeviceFactory.create(DeviceType.get(payload.getInt("dev_type")));
				if (!(dev instanceof WiseDevice)) {
					LogManager.debug(TAG, "queryWiseDeviceList() NOT WiseDevice, dev json=" + payload.toString());
					continue;
				}
				WiseDevice wiseDevice = (WiseDevice) dev;

				// 比较特殊，需要单独处理
				if (wiseDevice instanceof Speaker) {
					Speaker speaker = (Speaker) wiseDevice;
					// Status 0, 1 and 2 map to IDLE, PLAYING and PAUSE; any other value leaves the
					// speaker's play state as created.
					switch (payload.getInt("status")) {
					case 0:
						speaker.setPlayState(AbsSpeaker.PlayState.IDLE);
						break;
					case 1:
						speaker.setPlayState(AbsSpeaker.PlayState.PLAYING);
						break;
					case 2:
						speaker.setPlayState(AbsSpeaker.PlayState.PAUSE);
						break;
					}
				}

				wiseDevice.setId(payload.getString("dev_id"));
				wiseDevice.setAddr(payload.getString("dev_addr"));
				wiseDevice.setChipId(payload.getString("chip_id"));

				int cc = payload.getInt("center_control");
				// Flag fields count as true only when exactly 1; 0, 2 or any other value gives
				// false.
				wiseDevice.setHubDev(cc == 1 ? true : false);
				wiseDevice.setName(payload.getString("dev_name"));
				wiseDevice.setLocation(Device.Location.get(payload.getString("dev_locate")));

				wiseDevice.setModel(payload.getString("dev_model"));
				wiseDevice.setFactory(payload.getString("dev_factory"));

				wiseDevice.setOnline(payload.getInt("online") == 1 ? true : false);
				wiseDevice.setSessionId(payload.getString("session_id"));

				wiseDevice.setInternalIP(payload.getString("internal_ip"));
				wiseDevice.setSameLAN(payload.getInt("same_ip_flag") == 1 ? true : false);
				// Only product_code is optional, giving 0 when absent. Every other key uses a get
				// call, so one missing field fails the whole list.
				wiseDevice.setProductCode(payload.optInt("product_code"));

				int usability = payload.getInt("usability_status");
				wiseDevice.setUsability(usability == 1 ? true : false);
				deviceList.add(wiseDevice);
			}
			result.data = deviceList;
		} catch (Exception e) {
			LogManager.error(TAG, e);
			// On any parse error the partial list is dropped, result.data keeps the raw JSON, and
			// the code becomes 600.
			result.code = 600;
		}
		return result;
	}

	/**
	 * 查询智能设备的wifi状态
	 * 
	 * @return
	 */
	public static CommandResult queryWifiState(WiseDevice device) {
		UserInfo userInfo = UserSession.getUserInfo();

		StringBuilder sb = new StringBuilder();
		sb.append(AppEnv.MOBILE_CMD_URL).append("?eventID=ctl.cmd");
		sb.append("&MOBILE=").append(userInfo.getMobile());
		sb.append("&HOME_ID=").append(userInfo.getHomeId());
		// DEVICE_ID is the hub's id; the queried device itself is identified by addr and
		// product_code inside the payload.
		sb.append("&DEVICE_ID=").append(DeviceDataCenter.getHubDeviceId());
		sb.append("&APP_ID=").append(AppEnv.APP_ID);
		sb.append("&SID=").append(userInfo.getSessionId());
		sb.append("&CID=").append(AppEnv.CHANNEL_ID);
		String url = sb.toString();

		CommandResult result = new CommandResult();
		JSONObject payload = new JSONObject();
		try {
			payload.put("cmd_type", "wifi");
			payload.put("cmd", "get_dev_wifi");
			payload.put("cmd_content", "");

			payload.put("addr", device.getAddr());
			payload.put("product_code", device.getProductCode());

			payload.put("mobile", userInfo.getMobile());
			payload.put("cid", AppEnv.CHANNEL_ID);

			// The whole payload is encrypted into one string and sent wrapped as the json_data
			// field.
			String data = CryptoUtils.encrypt(payload.toString());

			JSONObject postData = new JSONObject();
			postData.put("json_data", data);

			result = HttpClient.post(url, postData);

			if (result.isSuccess()) {
				JSONObject json_data = (JSONObject) result.data;

				// On success the reply's json_data is decrypted and parsed, and the resulting
				// JSONObject replaces result.data.
				String decrypt_data = CryptoUtils.decrypt(json_data.getString("json_data"));

				result.data = new JSONObject(decrypt_data);
			}

		} catch (Exception e) {
			// Any failure, in encryption, the POST, or decrypting or parsing the reply, sets code
			// 130 on whichever result object exists at that point.
			result.code = 130;
		}

		LogManager.logRequest(TAG, "queryWifiState", url, payload, result);
		return result;
	}

}
