/*
 * Scene action for a speaker. It relies wholly on OpenCloseAction, forwarding every constructor
 * argument without change.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 音箱的情景动作：默认打开
 */
public class SpeakerAction extends OpenCloseAction {

	private static final long serialVersionUID = 1L;

	public SpeakerAction(String id, DeviceType type, String addr, String cmd, String cmdType, String cmdContent,
			int index, int productCode) {
		super(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
	}
}
