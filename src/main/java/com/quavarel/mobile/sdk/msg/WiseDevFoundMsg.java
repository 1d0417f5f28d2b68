/*
 * Carries a found device's session id and online state on top of the fields of DevFoundMsg, and
 * moves them across Android Parcels. writeToParcel appends both after the parent's fields, the
 * Parcel constructor reads them back in the same order, and CREATOR uses that constructor to
 * rebuild instances.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;

/**
 * 新发现的智能设备（自带网络连接）：带它的会话 id 和在线状态
 */
public class WiseDevFoundMsg extends DevFoundMsg {

	private String sessionId;
	private int onlineState;

	public WiseDevFoundMsg() {
	}

	/**
	 * Reads the parent's fields first, then sessionId, then onlineState; this order must match
	 * writeToParcel or every later value shifts.
	 */
	protected WiseDevFoundMsg(Parcel in) {
		super(in);
		sessionId = in.readString();
		onlineState = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(sessionId);
		dest.writeInt(onlineState);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(int onlineState) {
		this.onlineState = onlineState;
	}

	public static final Creator<WiseDevFoundMsg> CREATOR = new Creator<WiseDevFoundMsg>() {
		@Override
		public WiseDevFoundMsg createFromParcel(Parcel in) {
			return new WiseDevFoundMsg(in);
		}

		@Override
		public WiseDevFoundMsg[] newArray(int size) {
			return new WiseDevFoundMsg[size];
		}
	};
}
