/*
 * A Serializable bean holding a device id, title, content and time, each of which stays null until
 * it is set. AlarmClearMsg, AlarmTriggerMsg and AllAlarmClearMsg extend it without adding fields.
 */
package com.quavarel.mobile.sdk.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * 安防报警消息：哪个设备、标题、内容与发生时间
 */
public class AlarmMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devId;
	private String title;
	private String content;
	private Date time;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Stores the caller's Date reference itself, so any later change to that Date shows through
	 * this message.
	 */
	public void setTime(Date time) {
		this.time = time;
	}
}
