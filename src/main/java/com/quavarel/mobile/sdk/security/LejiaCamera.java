/*
 * Serializable record of a camera bound to the home: its id, display name and login user name and
 * password. The id has no setter, so it changes only through copyFrom, which overwrites all four
 * fields from another instance. This lets a held object be refreshed in place.
 */
package com.quavarel.mobile.sdk.security;

import java.io.Serializable;

/**
 * 绑定到家庭的网络摄像机：摄像机 id、名称与登录它的用户名、密码
 */
public class LejiaCamera implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cameraID;
	private String devName;
	private String userName;
	private String password;

	public LejiaCamera(String cameraID, String devName, String userName, String password) {
		this.cameraID = cameraID;
		this.devName = devName;
		this.userName = userName;
		this.password = password;
	}

	public String getCameraID() {
		return cameraID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Copies the four references from other, which must not be null. Afterwards this object
	 * reports other's id as its own.
	 */
	public void copyFrom(LejiaCamera other) {
		cameraID = other.cameraID;
		devName = other.devName;
		userName = other.userName;
		password = other.password;
	}
}
