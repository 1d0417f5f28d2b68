/*
 * An AlarmMsg subclass that adds no fields; only its class differs.
 */
package com.quavarel.mobile.sdk.msg;

/**
 * 某个设备的报警解除消息
 */
public class AlarmClearMsg extends AlarmMsg {

	private static final long serialVersionUID = 1L;
}
