/*
 * Immutable snapshot of a lock's temporary password as the cloud last reported it: the password,
 * minutes left and uses left. Nothing here counts these values down, so they describe the moment
 * of the query only.
 */
package com.quavarel.mobile.sdk.security;

import java.io.Serializable;

/**
 * 智能门锁的临时密码：密码、剩余有效分钟数、剩余可用次数
 */
public class LockTempPwd implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String password;
	private final long leftMinutes;
	private final int leftCount;

	public LockTempPwd(String password, long leftMinutes, int leftCount) {
		this.password = password;
		this.leftMinutes = leftMinutes;
		this.leftCount = leftCount;
	}

	public String getPassword() {
		return password;
	}

	public long getLeftMinutes() {
		return leftMinutes;
	}

	public int getLeftCount() {
		return leftCount;
	}
}
