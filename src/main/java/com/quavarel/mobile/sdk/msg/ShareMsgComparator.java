/*
 * Orders ShareMsg objects oldest first by comparing their send_time text.
 */
package com.quavarel.mobile.sdk.msg;

import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.Comparator;

/**
 * 按发送时间先后排列分享消息（时间为 "yyyy-MM-dd HH:mm:ss"，按文本比较即按时间）
 */
public class ShareMsgComparator implements Comparator<ShareMsg> {

	@Override
	public int compare(ShareMsg a, ShareMsg b) {
		// A null send_time counts as "", so it sorts before any real time.
		String ta = a.send_time == null ? "" : a.send_time;
		String tb = b.send_time == null ? "" : b.send_time;
		return ta.compareTo(tb);
	}
}
