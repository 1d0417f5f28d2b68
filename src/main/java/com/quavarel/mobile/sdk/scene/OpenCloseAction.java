/*
 * Gives on/off devices shared behaviour. getDescription maps the commands open and close to
 * localized strings, and the defaults are cmd open, type general and empty content.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 只有开、关的设备的情景动作：默认打开（各设备种类的动作类继承它）
 */
public abstract class OpenCloseAction extends DevAction {

	private static final long serialVersionUID = 1L;

	public OpenCloseAction(String id, DeviceType type, String addr, String cmd, String cmdType, String cmdContent,
			int index, int productCode) {
		super(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
	}

	@Override
	public String getDescription() {
		if ("open".equals(getCmd())) {
			return ResourceUtil.getString(R.string.cy_open);
		}
		if ("close".equals(getCmd())) {
			return ResourceUtil.getString(R.string.cy_close);
		}
		// Other commands are shown raw; for example, cmd "level" with content "50" gives "level
		// 50", and a null content prints as "null".
		return getCmd() + " " + getCmdContent();
	}

	@Override
	public String getDefaultCmd() {
		return "open";
	}

	@Override
	public String getDefaultCmdType() {
		return "general";
	}

	@Override
	public String getDefaultCmdContent() {
		return "";
	}
}
