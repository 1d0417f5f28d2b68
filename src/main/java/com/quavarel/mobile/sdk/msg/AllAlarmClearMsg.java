/*
 * An AlarmMsg subclass that adds no fields; only its class differs.
 */
package com.quavarel.mobile.sdk.msg;

/**
 * 全部报警解除消息
 */
public class AllAlarmClearMsg extends AlarmMsg {

	private static final long serialVersionUID = 1L;
}
