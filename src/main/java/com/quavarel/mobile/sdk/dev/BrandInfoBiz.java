/*
 * Calls the cloud's infrared code-library service. One request lists a brand's code files for an
 * appliance type and turns the JSON reply into IrcFileInfo objects placed in the result's data.
 * The other asks a remote control to send one key with a chosen file, so the user can see whether
 * the appliance reacts. Every URL carries the session query string built by DumbDeviceBiz.url, and
 * every request is logged.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.bean.IrcFileInfo;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外码库的云端接口（svc_irc.php）：查询品牌的码库文件，用某个码库试发一个按键验证
 */
public class BrandInfoBiz {
	private static final String TAG = "BrandInfoBiz";

	/**
	 * 成功时 data 为 List&lt;IrcFileInfo&gt;
	 *
	 * @param type 1 电视，2 空调
	 */
	public static CommandResult queryIrcFileList(int type, BrandInfo brandInfo) {
		String url = DumbDeviceBiz.url(AppEnv.IRC_URL, "qry.irc_file") + "&TYPE=" + type + "&BRAND_ID=" + brandInfo.getId();
		CommandResult result = HttpClient.get(url);
		LogManager.logRequest(TAG, "queryIrcFileList", url, null, result);
		if (result.isSuccess()) {
			JSONArray arr = ((JSONObject) result.data).optJSONArray("files");
			List<IrcFileInfo> list = new ArrayList<IrcFileInfo>();
			// A reply with no "files" array gives an empty list, not a failure.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject json = arr.optJSONObject(i);
				IrcFileInfo info = new IrcFileInfo();
				info.irc_id = json.optString("irc_id");
				info.brand_id = json.optString("brand_id");
				info.model = json.optString("model");
				list.add(info);
			}
			// Data is replaced only on success, so callers should cast it to List<IrcFileInfo>
			// only after isSuccess().
			result.data = list;
		}
		return result;
	}

	public static CommandResult verifyTvIrcFile(String rcId, String rcAddr, IrcFileInfo ircFile, String key) {
		// Type 1 means TV and type 2 means air conditioner, the same codes queryIrcFileList takes.
		return verify("verifyTvIrcFile", 1, rcId, rcAddr, ircFile, key);
	}

	public static CommandResult verifyAcIrcFile(String rcId, String rcAddr, IrcFileInfo ircFile, String key) {
		return verify("verifyAcIrcFile", 2, rcId, rcAddr, ircFile, key);
	}

	/**
	 * 让遥控器用这个码库发出 key 键的红外码，用户看家电是否响应
	 */
	private static CommandResult verify(String method, int type, String rcId, String rcAddr, IrcFileInfo ircFile, String key) {
		String url = DumbDeviceBiz.url(AppEnv.IRC_URL, "verify.irc_file");
		JSONObject payload = new JSONObject();
		// If a put fails, the error is logged and the partly filled payload is still posted.
		try {
			payload.put("type", type);
			payload.put("rc_id", rcId);
			payload.put("rc_addr", rcAddr);
			payload.put("irc_id", ircFile.irc_id);
			payload.put("key", key);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, method, url, payload, result);
		return result;
	}
}
