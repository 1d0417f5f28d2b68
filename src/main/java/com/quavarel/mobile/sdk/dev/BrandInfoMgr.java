/*
 * Keeps process-wide lists of TV and air-conditioner brands behind synchronized static accessors,
 * and offers asynchronous queries for a brand's infrared code file list. Both queries follow the
 * same path on AsyncExecutor: onStart, then a BrandInfoBiz call, then onError for a network or
 * server failure or onSuccess with the list.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.bean.IrcFileInfo;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub中所有品牌基本信息管理器
 */
public class BrandInfoMgr {

	/**
	 * Both lists start empty rather than null, so the getters return an empty list until a setter
	 * runs.
	 */
	private static List<BrandInfo> mTVBrandInfos = new ArrayList<BrandInfo>();
	private static List<BrandInfo> mACBrandInfos = new ArrayList<BrandInfo>();

	/**
	 * Returns the stored list itself, so a caller that changes or iterates it does so outside this
	 * lock; the setters replace the reference rather than the contents.
	 */
	public synchronized static List<BrandInfo> getTVBrandInfos() {
		return mTVBrandInfos;
	}

	public synchronized static List<BrandInfo> getACBrandInfos() {
		return mACBrandInfos;
	}

	public static synchronized void setTVBrandInfos(List<BrandInfo> brandInfos) {
		mTVBrandInfos = brandInfos;
	}

	public static synchronized void setACBrandInfos(List<BrandInfo> brandInfos) {
		mACBrandInfos = brandInfos;
	}
	
	/**
	 * 查询电视指定品牌的红外编码文件列表
	 * @param brandInfo
	 * @param callback
	 */
	public static void queryTvIrcFileList(final BrandInfo brandInfo,
			final DataCallback<List<IrcFileInfo>> callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				// Category 1 selects the TV file list; queryAcIrcFileList passes 2 to the same
				// call.
				CommandResult result = BrandInfoBiz.queryIrcFileList(1, brandInfo);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code,
								ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				if (callback != null) {
					// The cast only checks at runtime that result.data is a List; the element type
					// is not verified here.
					callback.onSuccess((List<IrcFileInfo>)result.data);
				}
			}
		});
	}

	public static void queryAcIrcFileList(final BrandInfo brandInfo,
			final DataCallback<List<IrcFileInfo>> callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				CommandResult result =BrandInfoBiz.queryIrcFileList(2, brandInfo);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code,
								ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				if (callback != null) {
					callback.onSuccess((List<IrcFileInfo>)result.data);
				}
			}
		});
	}

}
