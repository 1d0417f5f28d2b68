package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景动作的辅助方法
 */
public class ActionUtil {

	/**
	 * The mobiles of an SOS action's content ("mobile1,mobile2,..."), blanks dropped; never null.
	 */
	public static List<String> getSosActionMobiles(String cmdContent) {
		List<String> mobiles = new ArrayList<String>();
		if (TextUtils.isEmpty(cmdContent)) {
			return mobiles;
		}
		for (String m : cmdContent.split(",")) {
			if (!m.trim().isEmpty()) {
				mobiles.add(m.trim());
			}
		}
		return mobiles;
	}
}
