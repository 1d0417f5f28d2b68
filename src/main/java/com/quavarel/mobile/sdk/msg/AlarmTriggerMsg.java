/*
 * An AlarmMsg subclass that adds no fields; only its class differs.
 */
package com.quavarel.mobile.sdk.msg;

/**
 * 报警触发消息
 */
public class AlarmTriggerMsg extends AlarmMsg {

	private static final long serialVersionUID = 1L;
}
