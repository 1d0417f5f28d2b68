/*
 * Common state of home services (scene, home weather and security): id, name, logo, type, on
 * status, default flag, execution mode and notify URL. Subclasses define the upload JSON through
 * toJson, while toSerializableJson writes only these shared fields for local storage. deepClone
 * relies on Java serialization, so every subclass field must itself be serializable for the copy
 * to succeed.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 家庭服务：情景（type 1）、家庭天气（3）与家庭安防（9）的共同部分。
 */
public abstract class Service implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logo;
	private String type;
	private boolean statusOn;
	private boolean isDefault;
	private String execMode;
	private String notifyUrl;

	public Service() {
	}

	public Service(String id, String name, String logo, String type, boolean statusOn, boolean isDefault,
			String execMode, String notifyUrl) {
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.type = type;
		this.statusOn = statusOn;
		this.isDefault = isDefault;
		this.execMode = execMode;
		this.notifyUrl = notifyUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isStatusOn() {
		return statusOn;
	}

	public void setStatus(boolean statusOn) {
		this.statusOn = statusOn;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getExecMode() {
		return execMode;
	}

	public void setExecMode(String execMode) {
		this.execMode = execMode;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/**
	 * 上传到云端的内容
	 */
	public abstract JSONObject toJson(String mobile);

	/**
	 * 本地保存用的内容
	 */
	public JSONObject toSerializableJson() {
		// Keys mirror the field names, for example {"statusOn":true}, not the cloud names such as
		// scene_status. A null string field is left out, because JSONObject.put removes the key
		// for null.
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("logo", logo);
			json.put("type", type);
			json.put("statusOn", statusOn);
			json.put("isDefault", isDefault);
			json.put("execMode", execMode);
			json.put("notifyUrl", notifyUrl);
		} catch (Exception e) {
			LogManager.error("Service", e);
		}
		return json;
	}

	/**
	 * Copies the service through a serialize and deserialize round trip; on failure the same
	 * instance is returned.
	 */
	public Service deepClone() {
		// Every reachable serializable field is duplicated, so a successful copy can be changed
		// without affecting this instance.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			// Closing flushes the stream, so bos holds the complete object before it is read back.
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (Service) ois.readObject();
		} catch (Exception e) {
			// Any failure, for example a NotSerializableException from a subclass field, returns
			// this. Callers may therefore get the shared instance rather than a copy.
			return this;
		}
	}
}
