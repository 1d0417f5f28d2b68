/*
 * Base of scene actions. It keeps the target device, its command triple of cmd, cmdType and
 * cmdContent, an index and the product code. Subclasses render themselves to JSON through toJson
 * and to user-facing text through getDescription. After construction only the three command fields
 * change through setters, while copyFrom overwrites every field.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 情景中的一个动作：对一个设备（或安防、SOS）下发的一条命令。
 */
public abstract class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceId;
	private DeviceType devType;
	private String deviceAddr;
	private String cmd;
	private String cmdType;
	private String cmdContent;
	private int index;
	private int productCode;

	public Action(String deviceId, DeviceType devType, String deviceAddr, String cmd, String cmdType,
			String cmdContent, int index, int productCode) {
		this.deviceId = deviceId;
		this.devType = devType;
		this.deviceAddr = deviceAddr;
		this.cmd = cmd;
		this.cmdType = cmdType;
		this.cmdContent = cmdContent;
		this.index = index;
		this.productCode = productCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DeviceType getDevType() {
		return devType;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public int getIndex() {
		return index;
	}

	public int getProductCode() {
		return productCode;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getCmdContent() {
		return cmdContent;
	}

	public void setCmdContent(String cmdContent) {
		this.cmdContent = cmdContent;
	}

	/**
	 * Takes over the other action's command (Scene.updateDevAction: same device, new command).
	 */
	public void copyFrom(Action other) {
		deviceId = other.deviceId;
		devType = other.devType;
		deviceAddr = other.deviceAddr;
		cmd = other.cmd;
		cmdType = other.cmdType;
		cmdContent = other.cmdContent;
		index = other.index;
		productCode = other.productCode;
	}

	/**
	 * Builds the JSON object for one action; it is reachable only from this package and from
	 * subclasses.
	 */
	protected abstract JSONObject toJson();

	/**
	 * 给用户看的动作说明
	 */
	public abstract String getDescription();
}
