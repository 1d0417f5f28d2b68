/*
 * A Parcelable record of a newly found device: its bind transaction id, name, type, product code,
 * chip id, display text, discovery time and address. The Parcel constructor must read the fields
 * in exactly the order writeToParcel writes them. Subclasses such as DumbDevFoundMsg supply the
 * CREATOR and pass their Parcel to the protected constructor. isValid compares the discovery time
 * with the current clock to decide whether the device can still be confirmed.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 发现新设备的消息。用户在有效期内确认后设备才加入家庭（DeviceMgr.addDevice）。
 */
public abstract class DevFoundMsg implements Parcelable {

	/**
	 * 消息的有效期：5 分钟
	 */
	public static final long VALID_MILLIS = 5 * 60 * 1000;

	private String transId;
	private String devName;
	private int devType;
	private int productCode;
	private String chipId;
	private String title;
	private String content;
	/**
	 * Defaults to the construction time, so a new message stays valid for VALID_MILLIS from the
	 * moment it is created.
	 */
	private Date time = new Date();
	public String devAddr;

	protected DevFoundMsg() {
	}

	protected DevFoundMsg(Parcel in) {
		transId = in.readString();
		devName = in.readString();
		devType = in.readInt();
		productCode = in.readInt();
		chipId = in.readString();
		title = in.readString();
		content = in.readString();
		long t = in.readLong();
		// 0 marks a null time, so a Date of exactly the epoch also comes back as null.
		time = t == 0 ? null : new Date(t);
		devAddr = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transId);
		dest.writeString(devName);
		dest.writeInt(devType);
		dest.writeInt(productCode);
		dest.writeString(chipId);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeLong(time == null ? 0 : time.getTime());
		dest.writeString(devAddr);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 设备的绑定请求 id（确认添加时发给云端），同一设备重复发现时不变
	 */
	public String getDeviceKey() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public int getProductCode() {
		return productCode;
	}

	public void setProductCode(int productCode) {
		this.productCode = productCode;
	}

	public String getChipId() {
		return chipId;
	}

	public void setChipId(String chipId) {
		this.chipId = chipId;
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

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Whether the device can still be confirmed: found less than VALID_MILLIS ago. A message with
	 * no time never expires.
	 */
	public boolean isValid() {
		// For example, a device found 4 minutes ago gives 240000 < 300000 and is valid, while one
		// found exactly 5 minutes ago gives 300000, which is not less, so it is invalid.
		return time == null || System.currentTimeMillis() - time.getTime() < VALID_MILLIS;
	}
}
