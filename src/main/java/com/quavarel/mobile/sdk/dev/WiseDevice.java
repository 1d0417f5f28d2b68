/*
 * Abstract base for server-registered smart devices: it holds hub, usability, online, session and
 * LAN fields, which list parsing fills in through the plain setters. Renaming and relocating both
 * go through one private helper. That helper sends name and location together, so each change
 * re-sends the other's current value.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

/**
 * 智能设备
 */
public abstract class WiseDevice extends Device {
	private static final long serialVersionUID = 1L;
	private boolean isHubDev; // 是否为网关
	private boolean usability; // 是否可用
	// 个人账号相关
	private boolean isOnline; // 是否在线
	private String sessionId;
	// 局域网相关
	private String internalIP;
	private boolean isSameLAN; // 是否同一局域网

	public boolean isHubDev() {
		return isHubDev;
	}

	public boolean isUsability() {
		return usability;
	}

	public void setUsability(boolean usability) {
		this.usability = usability;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getInternalIP() {
		return internalIP;
	}

	public boolean isSameLAN() {
		return isSameLAN;
	}

	public void setHubDev(boolean isHubDev) {
		this.isHubDev = isHubDev;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setInternalIP(String internalIP) {
		this.internalIP = internalIP;
	}

	public void setSameLAN(boolean isSameLAN) {
		this.isSameLAN = isSameLAN;
	}

	@Override
	public void setName(final String name, final BrandCallback callback) {
		setDeviceInfo(name, getLocation(), callback);
	}

	@Override
	public void setLocation(Location location, final BrandCallback callback) {
		setDeviceInfo(getName(), location, callback);
	}

	/**
	 * Runs on AsyncExecutor and calls WiseDeviceBiz.modWiseDevice. A network error gives the
	 * localized message, any other failure gives result.message, and success gives onComplete. It
	 * does not assign the object's own name or location fields.
	 */
	private void setDeviceInfo(final String name, final Location location, final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				// location is dereferenced for toString, so it must be non-null; its string form
				// is what goes out as dev_locate.
				CommandResult result = WiseDeviceBiz.modWiseDevice(getId(), name, location.toString());
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

}
