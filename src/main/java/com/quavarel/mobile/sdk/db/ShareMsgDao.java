/*
 * Keeps a per-device SQLite store of share messages, each filed under the receiving user's mobile
 * number, behind one lazily created shared instance. The constructor opens a writable database
 * whose table comes from ShareMsg, and every method reuses that handle. The query methods map the
 * same 30 selected columns onto ShareMsg objects, then pass each row through resolveMsgContent,
 * which decodes json_data into video or channel details and drops rows whose required payload
 * cannot be parsed. Inserts use a compiled statement; deletes go through the static execSql
 * helpers, which read the database from the singleton field. Database errors are caught and
 * logged, so callers receive an empty or partial list, an empty string, or false.
 */
package com.quavarel.mobile.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.util.CryptoUtils;
import com.quavarel.mobile.sdk.util.IdGenerator;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.video.ChannelInfo;
import com.quavarel.mobile.sdk.video.ShareMsg;
import com.quavarel.mobile.sdk.video.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMsgDao {
	private SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	/**
	 * Declared volatile so the double-checked locking in getInstance never hands another thread a
	 * reference to a partly constructed object.
	 */
	private volatile static ShareMsgDao instance;

	/**
	 * Only the first caller takes the lock; the second null check inside it stops two racing
	 * threads from each building a DAO and opening the database twice.
	 */
	public static ShareMsgDao getInstance() {
		if (instance == null) {
			synchronized (ShareMsgDao.class) {
				if (instance == null) {
					instance = new ShareMsgDao();
				}
			}
		}
		return instance;
	}

	private ShareMsgDao() {
		// SQLiteOpenHelper calls onCreate only when the database file is first created at schema
		// version 1, so the table is built exactly once per install.
		helper = new SQLiteOpenHelper(SdkManager.getContext(), "cy_share_msg.db", null, 1) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(ShareMsg.makeCreateTableSQL());

			}
		};
		// The writable handle is opened once here and shared by every method, including the static
		// execSql helpers through the instance field.
		database = helper.getWritableDatabase();
	}

	/**
	 * 以currentMsg消息为基准，在查询一定范围的更新或更旧的消息
	 */
	public List<ShareMsg> queryMsgsByCurrentMsg(String userMobile, String currentMsgId,
			boolean isQueryAfter, int maxCount) {
		Cursor cursor = null;
		List<ShareMsg> msgList = new LinkedList<ShareMsg>();
		try {
			String sql = "select _id,type,src_mobile,src_user_name,src_user_icon,src_home_id,src_home_name,dest_mobile,dest_home_id,title,desc,user_comment,send_time,url,pic_url,json_data,dev_addr,old_addr,dev_type,product_code,product_name,dev_name,chip_id,trans_id,is_wifi,trigger_type,trigger_src,create_time,msg_id,net_mode from share_msg where dest_mobile=?";
			String[] args;
			
			// With an anchor message, this returns a page on one side of it; without one, it
			// returns the newest messages for the user.
			if (!TextUtils.isEmpty(currentMsgId)) {
				// When isQueryAfter is true, this keeps rows whose _id is above currentMsgId; when
				// false, rows below it. The anchor row itself is never included.
				sql += isQueryAfter ? " and _id > " : " and _id < ";
				sql += "?";
				// The anchored page is read oldest-first (send_time, then _id) and is returned
				// without reordering.
				sql += " order by send_time asc, _id asc";
				args = new String[] { String.valueOf(userMobile), currentMsgId };
			}else {
				// Without an anchor, rows are read newest-first so that the limit keeps the most
				// recent ones, and they are reversed near the end of this method.
				sql += " order by send_time desc, _id desc";
				args = new String[] { String.valueOf(userMobile) };
			}
			
			// A negative maxCount becomes 50 only when there is no anchor. With an anchor, zero or
			// a negative value adds no limit; without one, zero adds none either. Example: 120
			// stored rows, no anchor, maxCount -1 gives the newest 50, which are then returned
			// oldest-first.
			if (TextUtils.isEmpty(currentMsgId) && maxCount < 0) {
				maxCount = 50;
			}
			if (maxCount > 0) {
				sql += " limit " + maxCount;
			}
			sql += ";";
			LogManager.debug("ShareMsgDao", "queryAllMsgByCurrentMsg() sql = " + sql);
			cursor = database.rawQuery(sql, args);
			LogManager.debug("ShareMsgDao", "queryAllMsgAfterCurrentMsg() cursor size = " + cursor.getCount());
			// The column indices below must match the order of the select list above; adding a
			// column means updating both.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShareMsg msg = new ShareMsg();
				msg._id = cursor.getString(0);
				msg.type = cursor.getString(1);
				msg.src_mobile = cursor.getString(2);
				msg.src_user_name = cursor.getString(3);
				msg.src_user_icon = cursor.getString(4);
				msg.src_home_id = cursor.getString(5);
				msg.src_home_name = cursor.getString(6);
				msg.dest_mobile = cursor.getString(7);
				msg.dest_home_id = cursor.getString(8);
				msg.title = cursor.getString(9);
				msg.desc = cursor.getString(10);
				msg.user_comment = cursor.getString(11);
				msg.send_time = cursor.getString(12);
				msg.url = cursor.getString(13);
				msg.pic_url = cursor.getString(14);
				msg.json_data = cursor.getString(15);

				msg.dev_addr = cursor.getString(16);
				msg.old_addr = cursor.getString(17);
				msg.dev_type = cursor.getInt(18);
				msg.product_code = cursor.getString(19);
				msg.product_name = cursor.getString(20);
				msg.dev_name = cursor.getString(21);
				msg.chip_id = cursor.getString(22);
				msg.trans_id = cursor.getString(23);
				msg.is_wifi = cursor.getInt(24);
				msg.trigger_type = cursor.getString(25);
				msg.trigger_src = cursor.getString(26);
				msg.create_time = cursor.getString(27);
				msg.msg_id =  cursor.getString(28);
				msg.net_mode =  cursor.getString(29);
				
				// Rows rejected by resolveMsgContent are skipped, so the list can hold fewer than
				// maxCount items even when more rows exist.
				if (resolveMsgContent(msg)) {
					msgList.add(msg);
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
		// The reversal applies only to the newest-first read, so both branches hand callers an
		// oldest-first list.
		if (TextUtils.isEmpty(currentMsgId)) {
			if (msgList.size() > 0) {
				Collections.reverse(msgList);//反相
			}
		}
		return msgList;
	}

	/**
	 * The type must be non-null, because equals is called on it directly.
	 */
	public static boolean isVideoType(String type) {
		return type.equals("portal_video") || type.equals("user_video") || type.equals("chl_video");
	}

	/**
	 * Returns whether the row should be kept. A portal_video or chl_video row is dropped when its
	 * payload cannot be parsed, a user_video row is kept with an empty VideoInfo whose id comes
	 * from IdGenerator.generate(_id), and any other type passes unchanged.
	 */
	private static boolean resolveMsgContent(ShareMsg msg) {
		if (msg.type.equals("portal_video")) {
			VideoInfo info = parseVideoInfo(msg.json_data);
			if (info != null) {
				msg.video_info = info;
			} else {
				return false;
			}
		} else if (msg.type.equals("user_video")) {
			VideoInfo info = parseVideoInfo(msg.json_data);
			if (info != null) {
				msg.video_info = info;
			} else {
				msg.video_info = new VideoInfo();
				msg.video_info.id = IdGenerator.generate(msg._id);
			}
		} else if (msg.type.equals("chl_video")) {
			ChannelInfo info = parseChannelInfo(msg.json_data);
			if (info != null) {
				msg.channelInfo = info;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 查询指定家庭和用户最新一条分享消息的发送时间
	 */
	public String getLatestSendTime(String curHomeId, String curMobile) {
		// Stays empty when the user has no message for that home.
		String maxTime = "";
		Cursor cursor = null;
		try {
			// Because of limit 1, the loop below runs at most once.
			String sql = "select send_time from share_msg where dest_mobile=?"
					+ " and dest_home_id=?"
					+ " order by send_time desc limit 1";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(curMobile), String.valueOf(curHomeId) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				maxTime = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return maxTime;
	}

	/**
	 * A null or empty payload yields null; otherwise the string is decoded through CryptoUtils
	 * before VideoInfo parses it.
	 */
	private static VideoInfo parseVideoInfo(String json) {
		if (json != null && !json.equals("")) {
			String decodeData = CryptoUtils.decode(json);
			VideoInfo info = VideoInfo.getVideoInfo(decodeData);
			return info;
		} else {
			return null;
		}
	}

	private static ChannelInfo parseChannelInfo(String json) {
		if (json != null && !json.equals("")) {
			json = CryptoUtils.decode(json);
			ChannelInfo chlInfo = null;
			// A JSON parse failure is logged and leaves chlInfo null, which makes
			// resolveMsgContent drop the chl_video row.
			try {
				chlInfo = ChannelInfo.fromJson(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				LogManager.error("ShareMsgDao", e);
			}
			return chlInfo;
		} else {
			return null;
		}
	}

	/**
	 * queryMsgsByTypes(查询出特定类型的消息)
	 * @param userMobile 用户手机号码
	 * @param typeList 分享类型集合
	 * @return List<ShareMsg>    
	 * 	历史分享消息集合
	 */
	public List<ShareMsg> queryMsgsByTypes(String userMobile, List<String> typeList) {
		Cursor cursor = null;
		List<ShareMsg> msgList = new LinkedList<ShareMsg>();
		try {
			// The bind arguments are kept in the same order as the placeholders: dest_mobile
			// first, then one per type.
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(userMobile));
			String types = "";
			if(typeList != null && typeList.size() > 0){
				types += "(";
				// Builds one placeholder per type. For example, ["a","b"] yields "(?,?,?," trimmed
				// to "(?,?)", with args [mobile,"a","b"].
				for (int i = 0; i < typeList.size(); i++) {
					types += "?,";
					args.add(String.valueOf(typeList.get(i)));
				}
				// Cuts the trailing comma that the loop leaves after the last placeholder.
				types = types.substring(0, types.length() - 1) + ")";
			}
			String sql = "select _id,type,src_mobile,src_user_name,src_user_icon,src_home_id,src_home_name,dest_mobile,dest_home_id,title,desc,user_comment,send_time,url,pic_url,json_data,dev_addr,old_addr,dev_type,product_code,product_name,dev_name,chip_id,trans_id,is_wifi,trigger_type,trigger_src,create_time,msg_id,net_mode from share_msg where dest_mobile=?"
					+ " and type in "
					+ types
					+ ";";
			cursor = database.rawQuery(sql, args.toArray(new String[0]));
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShareMsg msg = new ShareMsg();
				msg._id = cursor.getString(0);
				msg.type = cursor.getString(1);
				msg.src_mobile = cursor.getString(2);
				msg.src_user_name = cursor.getString(3);
				msg.src_user_icon = cursor.getString(4);
				msg.src_home_id = cursor.getString(5);
				msg.src_home_name = cursor.getString(6);
				msg.dest_mobile = cursor.getString(7);
				msg.dest_home_id = cursor.getString(8);
				msg.title = cursor.getString(9);
				msg.desc = cursor.getString(10);
				msg.user_comment = cursor.getString(11);
				msg.send_time = cursor.getString(12);
				msg.url = cursor.getString(13);
				msg.pic_url = cursor.getString(14);
				msg.json_data = cursor.getString(15);
				msg.dev_addr = cursor.getString(16);
				msg.old_addr = cursor.getString(17);
				msg.dev_type = cursor.getInt(18);
				msg.product_code = cursor.getString(19);
				msg.product_name = cursor.getString(20);
				msg.dev_name = cursor.getString(21);
				msg.chip_id = cursor.getString(22);
				msg.trans_id = cursor.getString(23);
				msg.is_wifi = cursor.getInt(24);
				msg.trigger_type = cursor.getString(25);
				msg.trigger_src = cursor.getString(26);
				msg.create_time = cursor.getString(27);
				msg.msg_id =  cursor.getString(28);
				msg.net_mode =  cursor.getString(29);
				
				if (resolveMsgContent(msg)) {
					msgList.add(msg);
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		//数据去重
		return dedupeByChipId(msgList);
	}
	
	/**
	 * When two messages share a chip_id, the later one in the input wins and moves to the end. For
	 * example, A(c1), B(c2), C(c1) becomes B, C. The cost is quadratic in the list size.
	 */
	private List<ShareMsg> dedupeByChipId(List<ShareMsg> msgList) {
		List<ShareMsg> result = new ArrayList<ShareMsg>();
		for (int i = 0; i < msgList.size(); i++) {
			ShareMsg insertMsg = msgList.get(i);
			int index = indexOfChipId(result, insertMsg.chip_id);
			if (index < 0) {
				result.add(insertMsg);
			} else {
				result.remove(index);
				result.add(insertMsg);
			}
		}
		return result;
	}
	
	/**
	 * Linear scan that returns the first match or -1. Each chip_id already in the list must be
	 * non-null, since equals is called on it.
	 */
	private int indexOfChipId(List<ShareMsg> list, String chipId) {
		for (int i = 0; i < list.size(); i++) {
			ShareMsg msg = list.get(i);
			if (msg.chip_id.equals(chipId)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 消息去重：判断该用户是否已有此msg_id的消息
	 */
	public boolean hasMsg(String timesType, String userMobile){
		if (TextUtils.isEmpty(timesType)) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) from share_msg where msg_id=?"
					+ " and dest_mobile=?";
			cursor = database.rawQuery(sql, new String[] { timesType, String.valueOf(userMobile) });
			cursor.moveToFirst();
			return cursor.getInt(0) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when the query threw.
		return false;
	}
	
	/**
	 * dest_mobile and dest_home_id come from UserInfo rather than the message. create_time is
	 * filled in by SQLite with local time. bindString rejects null, so any null plain-string field
	 * aborts the insert, which is then logged.
	 */
	public void insertMsg(ShareMsg msg, UserInfo info) {
		
		// The literal "null" is what the binding below stores when trigger_type is null, so this
		// warning flags such a value coming back in.
		if("null".equals(msg.trigger_type)){
			Log.w("test", "数据出错1了");
		}
		SQLiteStatement st = null;
		try {
			st = database
					.compileStatement("INSERT INTO share_msg (TYPE,SRC_MOBILE,SRC_USER_NAME,SRC_USER_ICON,SRC_HOME_ID,SRC_HOME_NAME,DEST_MOBILE,DEST_HOME_ID,"
							+ "  TITLE,DESC,USER_COMMENT, SEND_TIME,URL,PIC_URL,JSON_DATA,DEV_ADDR,OLD_ADDR,DEV_TYPE,PRODUCT_CODE,PRODUCT_NAME,DEV_NAME,CHIP_ID,TRANS_ID,IS_WIFI,TRIGGER_TYPE, TRIGGER_SRC, MSG_ID, NET_MODE, CREATE_TIME) "
							+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,datetime('now', 'localtime'))");
			st.bindString(1, msg.type);
			st.bindString(2, msg.src_mobile);
			st.bindString(3, msg.src_user_name);
			st.bindString(4, msg.src_user_icon);
			st.bindString(5, msg.src_home_id);
			st.bindString(6, msg.src_home_name);
			st.bindString(7, info.getMobile());
			st.bindString(8, info.getHomeId());
			st.bindString(9, msg.title);
			st.bindString(10, msg.desc);
			st.bindString(11, msg.user_comment);
			st.bindString(12, msg.send_time);
			st.bindString(13, msg.url);// URL
			st.bindString(14, msg.pic_url);// PIC_URL
			st.bindString(15, msg.json_data);
			st.bindString(16, msg.dev_addr);
			st.bindString(17, msg.old_addr);
			// The numeric fields are bound as text; the "" concatenation also turns a null
			// trigger_type, trigger_src or net_mode into the string "null".
			st.bindString(18, msg.dev_type + "");
			st.bindString(19, msg.product_code);
			st.bindString(20, msg.product_name);
			st.bindString(21, msg.dev_name);
			st.bindString(22, msg.chip_id);// CHIP_ID
			st.bindString(23, msg.trans_id);//TRANS_ID
			st.bindString(24, msg.is_wifi + "");
			st.bindString(25, msg.trigger_type + "");
			st.bindString(26, msg.trigger_src + "");
			// msg_id is stored as an empty string instead of null so that the bind succeeds.
			st.bindString(27, msg.msg_id == null?"":msg.msg_id);
			st.bindString(28, msg.net_mode + "");
			st.execute();
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		} finally {
			if(st != null){
				st.close();
			}
		}
	}

	/**
	 * 删除数据库消息缓存
	 */
	public boolean deleteMsg(ShareMsg msg) {
		// The returned flag means the statement ran without error, not that a row matched, because
		// execSQL reports no row count.
		boolean flag = false;
		try {
			String sql = "DELETE FROM share_msg WHERE _id=?";
			flag = execSql(sql, new Object[] { msg._id });
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		}
		LogManager.debug("ShareMsgDao", "delShareMsg -- 删除消息操作：" + flag);
		return flag;
	}

	/**
	 * The static helpers reach the database through the instance field. If getInstance has never
	 * run, the dereference throws inside the try and false is returned.
	 */
	public static boolean execSql(String sql) {
		LogManager.debug("ShareMsgDao", "EXEC SQL: " + sql);
		boolean isSucces = true;
		try {

			instance.database.execSQL(sql);

		} catch (Exception e) {
			isSucces = false;
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		}

		return isSucces;
	}

	/**
	 * Same as above, with values bound to the ? placeholders.
	 */
	private static boolean execSql(String sql, Object[] bindArgs) {
		LogManager.debug("ShareMsgDao", "EXEC SQL: " + sql);
		boolean isSucces = true;
		try {
			instance.database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			isSucces = false;
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		}
		return isSucces;
	}
	
	public void deleteAllByMobile(String userMobile) {
		try {
			String sql = "delete from share_msg where dest_mobile=?";
			// A null mobile becomes the string "null" here, and the helper's result is discarded,
			// so callers cannot tell whether the delete succeeded.
			execSql(sql, new Object[] { String.valueOf(userMobile) });
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.error("ShareMsgDao", e);
		}
		LogManager.debug("ShareMsgDao", "cleanShareMsg() 清空用户=" + userMobile + "的分享消息");
	}
	
	/**
	 * 删除某个消息
	 */
	public boolean deleteMsgById(String _id) {
		boolean flag = true;
		try {
			String sql = "DELETE FROM share_msg WHERE _id=?";
			flag = execSql(sql, new Object[] { _id });
			
		} catch (Exception e) {
			LogManager.error("ShareMsgDao",e);
			flag = false;
		}
		LogManager.debug("ShareMsgDao", "delShareMsgById() _id=" + _id + ", ret=" + flag);
		return flag;
	}

	/**
	 * 删除 _id 处于一个范围之间之内的数据
	 * @param mobile
	 * @param minId
	 * @param maxId
	 * @return
	 */
	public boolean deleteMsgsInRange(String mobile, String minId, String maxId) {
		boolean flag = true;
		try {
			// Non-numeric ids throw NumberFormatException, which is caught and gives false.
			int int_min_id = Integer.valueOf(minId);
			int int_max_id = Integer.valueOf(maxId);
			// The bounds are swapped when given in reverse. For example, min "30" and max "10"
			// delete _id 10 through 30 inclusive for that mobile.
			if (int_min_id > int_max_id) {
				int tmp = int_max_id;
				int_max_id = int_min_id;
				int_min_id = tmp;
			}
			// Both bounds are parsed ints placed in the SQL text; only the mobile is bound.
			String sql = "DELETE FROM share_msg WHERE _id >= " + int_min_id + " And _id <= " + int_max_id
					+ " And dest_mobile = ?";
			flag = execSql(sql, new Object[] { String.valueOf(mobile) });
			
		} catch (Exception e) {
			LogManager.error("ShareMsgDao",e);
			flag = false;
		}
		// Logs the caller's original strings, before any swap.
		LogManager.debug("ShareMsgDao", "delShareMsgInRange() _id >=" + minId + ", _id <= "+  maxId + ", mobile =" + mobile);
		return flag;
	}

}
