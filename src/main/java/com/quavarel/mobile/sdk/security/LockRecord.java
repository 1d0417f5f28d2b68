/*
 * Immutable lock event built by SecurityBiz from a record's type string and create_time. Both
 * values are stored as given, for both open records and alert records.
 */
package com.quavarel.mobile.sdk.security;

import java.io.Serializable;
import java.util.Date;

/**
 * 智能门锁的一条开锁或报警记录
 */
public class LockRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;
	private final Date createTime;

	public LockRecord(String type, Date createTime) {
		this.type = type;
		this.createTime = createTime;
	}

	/**
	 * 开锁方式或报警类型的说明
	 */
	public String getType() {
		return type;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
