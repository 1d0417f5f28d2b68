/*
 * Trigger record that reuses AlarmMsg's fields unchanged and adds only a serialization version.
 */
package com.quavarel.mobile.sdk.security;

import com.quavarel.mobile.sdk.msg.AlarmMsg;

/**
 * 安防传感器的一次触发记录
 */
public class SensorDevTriggerRecord extends AlarmMsg {

	private static final long serialVersionUID = 1L;
}
