/*
 * An air-conditioner scene action whose description and defaults all come from OpenCloseAction:
 * open, with type general and empty content.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 空调的情景动作：默认打开
 */
public class AirConditionerAction extends OpenCloseAction {

	private static final long serialVersionUID = 1L;

	public AirConditionerAction(String id, DeviceType type, String addr, String cmd, String cmdType, String cmdContent,
			int index, int productCode) {
		super(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
	}
}
