/*
 * Serializes a manual scene, including an optional SOS action, into a request JSON. Header fields
 * come from the inherited getters, and the dependent-device list marks the main device with
 * main_flag 1. The action list and its count are packed into one object, which is encrypted into
 * scene_script. Any failure while building is logged and yields null, so callers must check the
 * result.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.util.CryptoUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手动场景类
 * <p>
 * 手动场景的属性
 * * -logo
 * * -名字
 * * -是否开启（isOn）
 * * -动作序列（只会出现设备动作）
 * * -sos
 *
 */
public class CompatScene extends Scene {
	private static final String TAG = "NormalScene";
	private static final long serialVersionUID = 1L;

	/**
	 * 是否启用反向控制
	 */
	private boolean isReverseOn;

	/**
	 * 紧急求助（SOS）动作
	 */
	private SosAction sosAction;

	public SosAction getSosAction() {
		return sosAction;
	}

	public void setSosAction(SosAction sosAction) {
		this.sosAction = sosAction;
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

			// The depend_dev_list key is left out entirely when no device ids are set.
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

			/**
			 * 是否启用反向控制
			 */
			content.put("reverse", isReverseOn() ? 1 : 0);

			JSONArray actions = new JSONArray();
			for (Action action : getDevActions()) {
				actions.put(action.toJson());
			}

			// action_count must match the length of actions, so the SOS entry increments it only
			// when it is appended. For example, three device actions plus an SOS with numbers
			// gives 4.
			int actionCount = getDevActions().size();

			//（如果有号码）添加紧急求助的 SOS 整体动作
			if (getSosAction() != null) {
				// An SOS action whose content yields no mobile numbers is left out of the script.
				List<String> mobileList = ActionUtil.getSosActionMobiles(getSosAction().getCmdContent());
				if (!mobileList.isEmpty()) {
					actionCount += 1;
					actions.put(getSosAction().toJson());
				}
			}

			content.put("action_count", actionCount);
			content.put("actions", actions);

			json.put("scene_script", CryptoUtils.encrypt(content.toString()));
		} catch (Exception e) {
			LogManager.error(TAG, e);
			json = null;
		}

		return json;
	}
}
