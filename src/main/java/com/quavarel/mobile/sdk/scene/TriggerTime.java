/*
 * Immutable holder for a scene's schedule as a crontab string. The value is stored exactly as
 * given and is neither parsed nor checked here.
 */
package com.quavarel.mobile.sdk.scene;

import java.io.Serializable;

/**
 * 情景的定时执行时间，以 crontab 表示："分 时 * * * everyday|workday|holiday"（见 relation.CronSchedule）。
 */
public class TriggerTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String crontab;

	public TriggerTime(String crontab) {
		this.crontab = crontab;
	}

	public String getCrontab() {
		return crontab;
	}
}
