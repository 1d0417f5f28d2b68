/*
 * Encodes a curtain scene action in the inherited command and content fields. Open and close clear
 * the content. A percentage adjust stores "adjust:" plus a clamped value, which getOpenPercentage
 * parses back out. getDescription turns whichever command is set into a localized label. The
 * default getters give "open" with empty content and type "general".
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.WiseCurtain;
import com.quavarel.mobile.sdk.util.NumberUtil;

public class WiseCurtainAction extends DevAction {
	
	private static final long serialVersionUID = 1L;

	protected WiseCurtainAction(String name, DeviceType dev_type, String dev_id, String cmd, String cmd_content, String cmd_type, int scene_id, int action_id) {
		super(name, dev_type, dev_id, cmd, cmd_content, cmd_type, scene_id, action_id);
	}
	
	public WiseCurtainAction(WiseCurtain wiseCurtain) {
		super(wiseCurtain);
	}

	public void setOpenAction() {
		this.setCmd("open");
		this.setCmdContent("");
	}
	
	public boolean isOpenAction() {
		return this.getCmd().equals("open");
	}

	public void setCloseAction() {
		this.setCmd("close");
		this.setCmdContent("");
	}
	
	public boolean isCloseAction() {
		return this.getCmd().equals("close");
	}
	
	/**
	 * @param percent 开启百分比[0, 100]
	 */
	public void setOpenPercentageAction(int percent) {
		// Clamps the value to [0, 100] before encoding, so 150 becomes 100 and -5 becomes 0.
		if(percent < 0) {
			percent = 0;
		}
		if(percent > 100) {
			percent = 100;
		}
		this.setCmd("adjust");
		// For example, 40 is stored as "adjust:40", the form that getOpenPercentage reads back.
		this.setCmdContent("adjust:" + percent);
	}
	
	public boolean isOpenPercentageAction() {
		return this.getCmd().equals("adjust");
	}
	
	public int getOpenPercentage() {
		// Returns 0 for open, close or any other command, and also when the content is empty.
		if(isOpenPercentageAction() == false) {
			return 0;
		}
		String percent = this.getCmdContent();
		if(TextUtils.isEmpty(percent)) {
			return 0;
		}
		String prefix = "adjust:";
		// Strips the fixed prefix and passes the rest to NumberUtil.parseInt with 0 as the
		// default, so "adjust:40" yields 40.
		percent = percent.substring(prefix.length());
		
		return NumberUtil.parseInt(percent, 0);
	}

	@Override
	public String getDescription() {
		// Stays empty when the command is none of the three known ones.
		String desc = "";		
		if(isOpenAction()) {
			desc = ResourceUtil.getString(R.string.cy_open);
		} else if(isCloseAction()) {
			desc = ResourceUtil.getString(R.string.cy_close);
		} else if(isOpenPercentageAction()) {
			// Appends the parsed value and a percent sign, giving the label followed by, say, 40%.
			desc = ResourceUtil.getString(R.string.cy_open_percent) + getOpenPercentage() + "%";
		}
		
		return desc;
	}

	@Override
	public String getDefaultCmd() {
		return "open";
	}

	@Override
	public String getDefaultCmdContent() {
		return "";
	}

	@Override
	public String getDefaultCmdType() {
		return "general";
	}

}
