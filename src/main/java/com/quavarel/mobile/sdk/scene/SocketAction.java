/*
 * Scene action for a socket. It adds nothing to OpenCloseAction and passes every constructor
 * argument straight through, so all behaviour comes from the parent.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 插座的情景动作：默认打开
 */
public class SocketAction extends OpenCloseAction {

	private static final long serialVersionUID = 1L;

	public SocketAction(String id, DeviceType type, String addr, String cmd, String cmdType, String cmdContent,
			int index, int productCode) {
		super(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
	}
}
