/*
 * Helpers for the signed-in user's share messages. The last-received time is kept per mobile
 * number in a private SharedPreferences file, and normalizeTime cuts times to 19 characters so
 * that stored values compare and parse alike. queryMissingMsgs fetches one page of messages after
 * a given time and reshapes the reply into a HashMap, saveMsg inserts a message into ShareMsgDao
 * only once per user, and isOverdue ages pending confirmations against a 24-hour limit.
 */
package com.quavarel.mobile.sdk.msg;

import android.content.Context;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.db.ShareMsgDao;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.DeviceInfo;
import com.quavarel.mobile.sdk.video.ShareMsg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享消息的辅助方法：遗漏消息的查询、保存，以及最后一条消息时间的记录。
 */
public class ShareMsgUtil {
	private static final String TAG = "ShareMsgUtil";
	private static final String SP_NAME = "Cy_Share_Msg_Sp";
	/** 每页最多条数，与 ShareMsgDataCenter 的分页上限一致 */
	private static final int PAGE_SIZE = 20;
	/** 待确认的测量消息（bp.confirm、weight.confirm）的有效期：24 小时 */
	private static final long CONFIRM_VALID_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 记录当前用户收到的最后一条消息的时间，只会向后推进
	 */
	public static void saveLastMsgTime(String time) {
		// The time is keyed by the session user's mobile number, so each account on the device
		// keeps its own time; a session user must exist.
		String mobile = UserSession.getUserInfo().getMobile();
		// DeviceInfo.latestTime chooses between the new time, cut to 19 characters, and the stored
		// one, which is "" when nothing has been saved yet.
		String latest = DeviceInfo.latestTime(new String[] {normalizeTime(time), getLastMsgTime(mobile)});
		// commit writes synchronously, so the value is on disk by the time the method returns.
		prefs().edit().putString(mobile, latest).commit();
	}

	public static String getLastMsgTime(String mobile) {
		return prefs().getString(mobile, "");
	}

	/**
	 * A server or database time cut to "yyyy-MM-dd HH:mm:ss" (e.g. a trailing ".0" dropped); null
	 * gives "".
	 */
	public static String normalizeTime(String time) {
		if (time == null) {
			return "";
		}
		time = time.trim();
		// For example, a 21-character value ending in ".0" keeps its first 19 characters, while
		// shorter values are returned only trimmed.
		return time.length() > 19 ? time.substring(0, 19) : time;
	}

	/**
	 * Whether a measurement waiting for the user's confirmation is older than 24 hours.
	 */
	public static boolean isOverdue(ShareMsg msg) {
		long t = DeviceInfo.parseTime(normalizeTime(msg.send_time));
		// A parsed time of 0 is never overdue; for example, a message sent 25 hours ago gives
		// 90000000 ms, which exceeds 86400000, so it is overdue.
		return t != 0 && DeviceInfo.currentTime() - t > CONFIRM_VALID_MILLIS;
	}

	/**
	 * Stores the message for the user unless the user already has one with that msg_id.
	 */
	public static void saveMsg(ShareMsg msg, UserInfo user) {
		ShareMsgDao dao = ShareMsgDao.getInstance();
		// The duplicate check is made per mobile number, so the same msg_id can be stored once for
		// each account.
		if (!dao.hasMsg(msg.msg_id, user.getMobile())) {
			dao.insertMsg(msg, user);
		}
	}

	/**
	 * 查询 fromTime 之后的遗漏消息（一页）。成功时 data 为 HashMap：share_msg（ArrayList&lt;ShareMsg&gt;）、
	 * msg_count、sys_count（Integer）、last_time、last_share_msg_id（String）。
	 */
	public static CommandResult queryMissingMsgs(String fromTime) {
		UserInfo user = UserSession.getUserInfo();
		// Values go into the query string without encoding; from_time and the page size travel in
		// the POST body instead.
		String url = AppEnv.MOBILE_QUERY_URL + "?eventID=qry.missing_msg"
				+ "&MOBILE=" + user.getMobile()
				+ "&HOME_ID=" + user.getHomeId()
				+ "&APP_ID=" + AppEnv.APP_ID
				+ "&SID=" + user.getSessionId()
				+ "&CID=" + AppEnv.CHANNEL_ID;
		JSONObject payload = new JSONObject();
		try {
			payload.put("from_time", fromTime);
			payload.put("limit", PAGE_SIZE);
		} catch (Exception e) {
			LogManager.error(TAG, e);
		}
		CommandResult result = HttpClient.post(url, payload);
		LogManager.logRequest(TAG, "queryMissingMsgs", url, payload, result);
		if (!result.isSuccess()) {
			// On failure the result is returned as is, with its data untouched.
			return result;
		}
		try {
			JSONObject reply = (JSONObject) result.data;
			ArrayList<ShareMsg> msgs = new ArrayList<ShareMsg>();
			JSONArray arr = reply.optJSONArray("share_msg");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				// getJSONObject throws on a non-object item, and the catch below turns that into
				// CODE_DATA_ERROR for the whole page.
				msgs.add(parse(arr.getJSONObject(i)));
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("share_msg", msgs);
			// optInt and optString return 0 and "" for missing keys, so an absent key reads as a
			// zero count or an empty id.
			data.put("msg_count", reply.optInt("msg_count"));
			data.put("sys_count", reply.optInt("sys_count"));
			data.put("last_time", reply.optString("last_time"));
			data.put("last_share_msg_id", reply.optString("last_share_msg_id"));
			result.data = data;
		} catch (Exception e) {
			LogManager.error(TAG, e);
			// result.data still holds the reply JSONObject, because it is replaced only after
			// every step has succeeded.
			result.code = CommandResult.CODE_DATA_ERROR;
		}
		return result;
	}

	/**
	 * Fills the message's text and number fields from the keys of the same name; a missing text
	 * is "" (the database stores no null).
	 */
	private static ShareMsg parse(JSONObject json) throws IllegalAccessException {
		ShareMsg msg = new ShareMsg();
		// getFields visits public fields only, inherited ones included; for example, a public
		// String msg_id takes json "msg_id", and fields of other types keep their defaults.
		for (Field f : ShareMsg.class.getFields()) {
			if (f.getType() == String.class) {
				f.set(msg, json.optString(f.getName()));
			} else if (f.getType() == int.class) {
				// A missing or non-numeric int key becomes 0.
				f.setInt(msg, json.optInt(f.getName()));
			}
		}
		return msg;
	}

	private static android.content.SharedPreferences prefs() {
		// Uses the SDK's stored context, so SdkManager must hold one before any of these helpers
		// run.
		return SdkManager.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
}
