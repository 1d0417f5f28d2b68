/*
 * Lets another process of the app read SDK data that lives in the main process. The static query
 * sends a "query" call, with the code as a string, through ContentResolver.call to this provider.
 * The provider's call method runs in the provider's process and answers with a Bundle that carries
 * a Serializable under "result". Only code 2 is answered, with the camera list taken from
 * SecurityDataCenter. The cursor-based ContentProvider methods all return null or 0.
 */
package com.quavarel.mobile.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.quavarel.mobile.sdk.security.SecurityDataCenter;

import java.util.ArrayList;

/**
 * 让 App 的其它进程（摄像机视频进程）读取主进程中 SDK 的数据。
 * <p>query(ctx, code) 在调用方进程里经 ContentResolver.call 到主进程的本 Provider，由它取主进程中的数据返回。
 * code 2：绑定的摄像机列表（List&lt;LejiaCamera&gt;）。</p>
 */
public class CySmarthomeContentProvider extends ContentProvider {

	/** 摄像机列表 */
	public static final long CODE_LEJIA_CAMERA_LIST = 2L;

	private static final String METHOD_QUERY = "query";
	private static final String KEY_RESULT = "result";

	/**
	 * The provider's authority: "&lt;application id&gt;.cysmarthome", as the manifest declares it.
	 */
	public static Uri getUri(Context context) {
		// This Uri must match the authority declared in the manifest, or the resolver finds no
		// provider to call.
		return Uri.parse("content://" + context.getPackageName() + ".cysmarthome");
	}

	/**
	 * Asks the main process for the data under code; null for an unknown code.
	 */
	public static Object query(Context context, long code) {
		Bundle reply = context.getContentResolver().call(getUri(context), METHOD_QUERY, String.valueOf(code), null);
		// Both a null reply and a reply with nothing under "result" give null to the caller.
		return reply == null ? null : reply.getSerializable(KEY_RESULT);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!METHOD_QUERY.equals(method)) {
			return null;
		}
		Bundle reply = new Bundle();
		// A non-numeric arg makes Long.parseLong throw NumberFormatException. Any other code
		// leaves the Bundle empty, so query returns null for it.
		if (Long.parseLong(arg) == CODE_LEJIA_CAMERA_LIST) {
			// The list is wrapped in an ArrayList, which is Serializable, as putSerializable
			// requires.
			reply.putSerializable(KEY_RESULT, new ArrayList<Object>(SecurityDataCenter.getLejiaCameraInfoList()));
		}
		return reply;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
