/*
 * Mutable bean for one security device's state, filled by SecurityBiz from the dev_id, alarm and
 * last_alarm_time fields. It has only the implicit no-argument constructor, so all three values
 * arrive through the setters.
 */
package com.quavarel.mobile.sdk.security;

import java.io.Serializable;
import java.util.Date;

/**
 * 安防设备的状态：是否在报警，最后一次报警的时间
 */
public class SecurityDevInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devId;
	private boolean alarm;
	private Date lastAlarmTime;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public Date getLastAlarmTime() {
		return lastAlarmTime;
	}

	public void setLastAlarmTime(Date lastAlarmTime) {
		this.lastAlarmTime = lastAlarmTime;
	}
}
