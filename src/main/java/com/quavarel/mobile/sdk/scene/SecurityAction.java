/*
 * An action that targets a security sensor. toJson writes every action field plus a fixed ckey of
 * 0, and getDescription shows close only for the command close and open for anything else.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONObject;

/**
 * 安防设备的动作：情景执行时布防（open）或撤防（close）该设备，命令类型 security。
 */
public class SecurityAction extends Action {

	private static final long serialVersionUID = 1L;

	public SecurityAction(String id, DeviceType type, String addr, String cmd, String cmdType, String cmdContent,
			int index, int productCode) {
		super(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
	}

	@Override
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A null device type is written as 0 instead of throwing.
			json.put("dev_type", getDevType() == null ? 0 : getDevType().toInt());
			json.put("dev_id", getDeviceId());
			json.put("addr", getDeviceAddr());
			json.put("product_code", getProductCode());
			json.put("cmd_type", getCmdType());
			json.put("cmd", getCmd());
			json.put("cmd_content", getCmdContent());
			json.put("index", getIndex());
			json.put("ckey", 0);
		} catch (Exception e) {
			LogManager.error("SecurityAction", e);
		}
		return json;
	}

	@Override
	public String getDescription() {
		// Any command other than close, including null, is described as open.
		return ResourceUtil.getString("close".equals(getCmd()) ? R.string.cy_close : R.string.cy_open);
	}
}
