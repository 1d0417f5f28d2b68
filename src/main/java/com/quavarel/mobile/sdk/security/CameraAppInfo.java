/*
 * Serializable pair linking a camera id to an app name, held in public mutable fields.
 */
package com.quavarel.mobile.sdk.security;

import java.io.Serializable;

/**
 * 与 App 关联的摄像机
 */
public class CameraAppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String cameraId;
	public String appName;
}
