/*
 * Holds one named channel of a multi-key switch and keeps these names in sync with a server and
 * with push messages. modifyName posts a rename, and querySwitchKeyInfos loads every channel into
 * a TouchSwitch or WisePanel. Both run on a background executor and build URLs from UserSession
 * and AppEnv. updateSwitchKeys merges a single channel change into an existing array;
 * updateSwitchKeysByPushMsg uses it to apply edit.switch pushes to the device found in DeviceMgr.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchKey implements Serializable {

	private static final String TAG = "SwitchKey";

	/**
	 * Channel numbers start at 1: querySwitchKeyInfos stores the key for channel n at array index
	 * n-1.
	 */
	public int channel;

	public String name;

	public SwitchKey(int channel, String name) {
		super();
		this.channel = channel;
		this.name = name;
	}

	public void modifyName(final DumbDevice dev, final String name, BrandCallback callback) {
		// For devices other than TouchSwitch or WisePanel the method returns at once, without
		// calling onStart or any other callback method.
		if (!TouchSwitch.class.isInstance(dev)
				&& !WisePanel.class.isInstance(dev)) {
			return;
		}

		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				final UserInfo userInfo = UserSession.getUserInfo();

				String url = AppEnv.SVC_MULTI_SWITCH_URL + "?eventID=edit.switch"
						+ "&MOBILE=" + userInfo.getMobile()
						+ "&APP_ID=" + AppEnv.APP_ID
						+ "&SID=" + userInfo.getSessionId();

				// Only the base URL and the event id are logged; the mobile number and session id
				// appended to url are left out.
				LogManager.debug(TAG, "querySwitchKeyInfos() url=" + AppEnv.SVC_MULTI_SWITCH_URL + "?eventID=edit.switch");

				JSONObject param = new JSONObject();

				try {
					param.put("dev_id", dev.getId());
					param.put("dev_channel", channel);
					param.put("name", name);
				} catch (JSONException e1) {
					// A failure while building the JSON parameters reports code 601 and stops
					// before any request is sent.
					LogManager.error(TAG, e1);

					if (bcall != null) {
						bcall.onError(601, "请求参数拼接出错");
					}

					return;
				}

				CommandResult rt = HttpClient.post(url, param);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				// The local name changes only after the server accepts the edit.
				SwitchKey.this.name = name;

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});
	}

	public static void querySwitchKeyInfos(final DumbDevice dev, BrandCallback callback) {
		if (!TouchSwitch.class.isInstance(dev)
				&& !WisePanel.class.isInstance(dev)) {
			return;
		}

		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				final UserInfo userInfo = UserSession.getUserInfo();

				String url = AppEnv.SVC_MULTI_SWITCH_URL + "?eventID=qry.switch"
						+ "&MOBILE=" + userInfo.getMobile()
						+ "&DEV_ID=" + dev.getId()
						+ "&APP_ID=" + AppEnv.APP_ID
						+ "&SID=" + userInfo.getSessionId();

				LogManager.debug(TAG, "querySwitchKeyInfos() url=" + AppEnv.SVC_MULTI_SWITCH_URL + "?eventID=qry.switch"
						+ "&DEV_ID=" + dev.getId());

				CommandResult rt = HttpClient.get(url);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				try {
					JSONObject obj = (JSONObject) rt.data;
					// count sets the array size and bounds the loop, and each entry is placed by
					// its own dev_channel. For example, channel 3 goes to index 2. A channel below
					// 1 or above count, or fewer list entries than count, throws and ends in the
					// code-600 error below. Channels missing from the list stay null.
					int count = obj.getInt("count");

					SwitchKey[] keys = new SwitchKey[count];
					JSONArray arr = obj.getJSONArray("switch_list");

					for (int i=0; i<count; ++i) {
						JSONObject sk = arr.getJSONObject(i);

						int channel = sk.getInt("dev_channel");
						keys[channel-1] = new SwitchKey(channel, sk.getString("name"));
					}

					// The device's switchKeys is replaced only after every entry has parsed.
					if (TouchSwitch.class.isInstance(dev)) {
						((TouchSwitch) dev).switchKeys = keys;
					} else if (WisePanel.class.isInstance(dev)) {
						((WisePanel) dev).switchKeys = keys;
					}

				} catch (Exception e) {
					if (bcall != null) {
						bcall.onError(600, "查询触摸开关的状态解析出错");
					}

					return;
				}

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});
	}

	/**
	 * Renames the key with a matching channel in place. Otherwise it fills the first null slot, or
	 * else grows the array by one, and then sorts by channel. Example: [1, null, 3] with channel 2
	 * fills index 1 and sorts to [1, 2, 3]. [1, 3] with channel 2 grows to [1, 3, 2] and then
	 * sorts to [1, 2, 3]. The passed array is changed and returned unless it had to grow. A null
	 * input yields a one-element array.
	 */
	public static SwitchKey[] updateSwitchKeys(SwitchKey[] keys, int channel, String name) {

		if (keys == null) {
			return new SwitchKey[]{new SwitchKey(channel, name)};
		}

		boolean isAdd = true;
		int firstNull = -1;

		for (int i=0; i<keys.length; ++i) {
			SwitchKey sk = keys[i];

			if (sk == null) {
				if (firstNull < 0) {
					firstNull = i;
				}
				continue;
			}

			if (sk.channel == channel) {
				sk.name = name;
				isAdd = false;
				break;
			}
		}

		if (isAdd && firstNull >= 0) {
			keys[firstNull] = new SwitchKey(channel, name);
			isAdd = false;
		}

		if (isAdd) { // 如果是新建的通道
			SwitchKey[] newKeys = new SwitchKey[keys.length+1];
			System.arraycopy(keys, 0, newKeys, 0, keys.length);
			newKeys[newKeys.length-1] = new SwitchKey(channel, name);
			keys = newKeys;
		}

		Arrays.sort(keys, new Comparator<SwitchKey>() {
			@Override
			public int compare(SwitchKey lhs, SwitchKey rhs) {
				// A null on either side compares as equal, so the comparator never dereferences a
				// null slot.
				if (lhs == null || rhs == null) {
					return 0;
				}

				return lhs.channel - rhs.channel;
			}
		});

		return keys;

	}

	public static void updateSwitchKeysByPushMsg(JSONObject pushObj) {
		String cmd = pushObj.optString("cmd");

		// Only edit.switch pushes are handled; any other cmd, or a missing cmd_content, is
		// ignored.
		if (!"edit.switch".equals(cmd)) {
			return;
		}

		JSONObject content = pushObj.optJSONObject("cmd_content");

		if (null == content) {
			return;
		}

		try {
			int devId = content.getInt("dev_id");
			int channel = content.getInt("dev_channel");
			String name = content.getString("name");

			Device dev = DeviceMgr.getDeviceById(String.valueOf(devId));

			// When the device id is unknown, device-list listeners are notified and no keys are
			// updated.
			if (dev == null) {
				DeviceMgr.notifyDevListDataChangedListener();
				return;
			}

			// Only SwitchKeyAble devices get the change, merged into their current keys via
			// updateSwitchKeys.
			if (dev instanceof SwitchKeyAble) {
				SwitchKeyAble skAble = (SwitchKeyAble) dev;
				skAble.setSwitchKeys(updateSwitchKeys(skAble.getSwitchKeys(), channel, name));
			}
		} catch (Exception e) {
			// A missing or mistyped field throws from getInt or getString; the exception is
			// printed and otherwise ignored.
			e.printStackTrace();
		}
	}
}
