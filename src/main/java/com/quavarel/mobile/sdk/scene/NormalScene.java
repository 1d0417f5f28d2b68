/*
 * A manual scene of device actions with a reverse-control flag, of type "1" and the normal
 * template. toJson builds the server request the same way CompatScene does, but without the SOS
 * entry. copyFrom takes over a CompatScene's fields, and toSerializableJson adds the flag to the
 * parent's storage JSON.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.util.CryptoUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手动场景类
 *
 * 手动场景的属性
 * 	* -logo
 * 	* -名字
 * 	* -是否开启（isOn）
 * 	* -动作序列（只会出现设备动作）
 *
 */
public final class NormalScene extends Scene {
	private static final String TAG = "NormalScene";
	private static final long serialVersionUID = 1L;

	/**
	 * 是否启用反向控制
	 */
	private boolean isReverseOn;

	public NormalScene() {
		// Setting type and template here lets toJson send template_type 1 without the caller
		// setting it.
		setType("1");
		setTemplateType(Scene.TEMPLATE_TYPE_NORMAL);
	}

	/**
	 * 是否启用反向控制
	 */
	public boolean isReverseOn() {
		return isReverseOn;
	}

	/**
	 * 是否启用反向控制
	 */
	public void setReverseOn(boolean isReverseOn) {
		this.isReverseOn = isReverseOn;
	}

	/**
	 * Copies list references, not elements, so both scenes then share deviceIds and devActions.
	 * Template type and the SOS action are not copied.
	 */
	protected void copyFrom(CompatScene normalScene) {
		setId(normalScene.getId());
		setName(normalScene.getName());
		setType(normalScene.getType());
		setLogo(normalScene.getLogo());
		setStatus(normalScene.isStatusOn());
		setIsDefault(normalScene.isDefault());
		setExecMode(normalScene.getExecMode());
		setNotifyUrl(normalScene.getNotifyUrl());
		setDeviceIds(normalScene.getDeviceIds());
		setMainDeviceId(normalScene.getMainDeviceId());
		setDevActions(normalScene.getDevActions());
		setReverseOn(normalScene.isReverseOn());
	}

	@Override
	public JSONObject toJson(String mobile) {
		JSONObject json = new JSONObject();

		try {
			json.put("mobile", mobile);
			json.put("scene_id", getId());
			json.put("scene_name", getName());
			json.put("scene_type", "1");
			json.put("scene_logo", getLogo());
			json.put("template_type", getTemplateType());
			json.put("scene_status", isStatusOn() ? 1 : 0);
			json.put("is_default", isDefault() ? 1 : 0);
			json.put("exec_mode", getExecMode());
			json.put("notify_url", getNotifyUrl());

			// No depend_dev_list is written for a scene without device ids. A device equal to
			// getMainDeviceId gets main_flag 1; the others get 0.
			if (!getDeviceIds().isEmpty()) {
				JSONArray deps = new JSONArray();
				for (String devId : getDeviceIds()) {
					JSONObject dep = new JSONObject();
					dep.put("dev_id", devId);
					if (devId.equals(getMainDeviceId())) {
						dep.put("main_flag", "1");
					} else {
						dep.put("main_flag", "0");
					}

					deps.put(dep);
				}
				json.put("depend_dev_list", deps);
			}

			JSONObject content = new JSONObject();
			content.put("reverse", isReverseOn() ? 1 : 0);

			JSONArray actions = new JSONArray();
			for (Action action : getDevActions()) {
				actions.put(action.toJson());
			}

			// The count is the size of the device action list, which equals the length of the
			// actions array just built.
			int actionCount = getDevActions().size();

			content.put("action_count", actionCount);
			content.put("actions", actions);

			json.put("scene_script", CryptoUtils.encrypt(content.toString()));
		} catch (Exception e) {
			// On any exception the result is null, so callers need a null check.
			LogManager.error(TAG, e);
			json = null;
		}

		return json;
	}

	@Override
	public JSONObject toSerializableJson() {
		JSONObject jsonObject = super.toSerializableJson();
		try {
			// The flag is stored as isReverseOn alongside the parent's fields; a failure only
			// prints the stack trace.
			jsonObject.put("isReverseOn", isReverseOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 为场景设置新的动作序列
	 *
	 * @param actions 构成普通场景的动作序列，应该只包含设备动作
	 * @param callback 操作回调
	 */
	public void setActions(List<Action> actions, BrandCallback callback) {

	}

	/**
	 * 设置场景名称
	 *
	 * @param name 场景新名称
	 * @param callback 操作回调
	 */
	public void setName(String name, BrandCallback callback) {

	}

	/**
	 * 设置是否启用反向控制模式
	 *
	 * @param status 新开关状态
	 * @param callback 操作回调
	 */
	public void setReverse(boolean status, BrandCallback callback) {

	}
}
