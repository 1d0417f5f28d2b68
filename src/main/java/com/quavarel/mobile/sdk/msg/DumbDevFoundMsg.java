/*
 * The concrete DevFoundMsg for parcel transport: CREATOR rebuilds it through the Parcel
 * constructor, which reads the fields in DevFoundMsg's write order.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;

/**
 * 家庭主机发现的新哑设备
 */
public class DumbDevFoundMsg extends DevFoundMsg {

	public DumbDevFoundMsg() {
	}

	protected DumbDevFoundMsg(Parcel in) {
		super(in);
	}

	public static final Creator<DumbDevFoundMsg> CREATOR = new Creator<DumbDevFoundMsg>() {
		@Override
		public DumbDevFoundMsg createFromParcel(Parcel in) {
			return new DumbDevFoundMsg(in);
		}

		@Override
		public DumbDevFoundMsg[] newArray(int size) {
			return new DumbDevFoundMsg[size];
		}
	};
}
