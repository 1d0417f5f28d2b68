/*
 * Abstract base for scenes. It holds the dependent device ids, the main device id, the template
 * type and an ordered action list, which updateDevAction keeps to one action per device id.
 * toSerializableJson writes all of these and tags each action with its class name, so
 * DevAction.parseJson can rebuild it.
 */
package com.quavarel.mobile.sdk.scene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 场景接口
 *
 */
public abstract class Scene extends Service {
	private static final long serialVersionUID = 1L;

	/**
	 * 传统模板场景类型
	 */
	public static final int TEMPLATE_TYPE_NORMAL = 1;

	/**
	 * 紧急求助模板场景类型
	 */
	public static final int TEMPLATE_TYPE_SOS = 2;

	/**
	 * 涉及设备的标识符列表
	 */
	public List<String> deviceIds = new ArrayList<String>();

	/**
	 * 动作序列
	 */
	private List<Action> devActions = new ArrayList<Action>();

	/**
	 * 主设备标识符
	 */
	private String mainDeviceId;

	/**
	 * 场景类型
	 */
	private int templateType;

	/**
	 * 添加动作，不允许为空
	 *
	 * @param action 单条动作
	 */
	public void addDevAction(Action action) {
		updateDevAction(action);
	}

	/**
	 * 更新单条动作，如果同一设备的动作存在则覆盖，不存在则追加到末尾
	 *
	 * @param action 单条动作
	 */
	public void updateDevAction(Action action) {
		// The first action with the same device id takes the new values via copyFrom and keeps its
		// position, and the passed object itself is not stored. Otherwise the action is appended
		// at the end.
		boolean find = false;
		for (Action devAction : devActions) {
			if (devAction.getDeviceId().equals(action.getDeviceId())) {
				find = true;
				devAction.copyFrom(action);
				break;
			}
		}

		if (!find) {
			devActions.add(action);
		}
	}

	protected int getTemplateType() {
		return templateType;
	}

	protected void setTemplateType(int scene_type) {
		this.templateType = scene_type;
	}

	protected String getMainDeviceId() {
		return mainDeviceId;
	}

	public void setMainDeviceId(String mainDeviceId) {
		this.mainDeviceId = mainDeviceId;
	}

	public List<String> getDeviceIds() {
		return deviceIds;
	}

	public void setDeviceIds(List<String> deviceIds) {
		// Null becomes an empty list so the loops in toJson need no checks. A non-null list is
		// kept by reference, not copied.
		this.deviceIds = deviceIds != null ? deviceIds : new ArrayList<String>();
	}

	public List<Action> getDevActions() {
		return devActions;
	}

	public void setDevActions(List<Action> devActions) {
		// Null becomes an empty list here as well. The given list is kept by reference, so actions
		// added with setDevActions are not merged by device.
		this.devActions = devActions != null ? devActions : new ArrayList<Action>();
	}

	@Override
	public JSONObject toSerializableJson() {
		JSONObject jsonObject = super.toSerializableJson();
		try {
			jsonObject.put("templateType", templateType);
			jsonObject.put("mainDeviceId", mainDeviceId);

			JSONArray deviceIds = new JSONArray();
			for (String deviceId : this.deviceIds) {
				deviceIds.put(deviceId);
			}
			jsonObject.put("deviceIds", deviceIds);

			JSONArray actions = new JSONArray();
			for (Action action : devActions) {
				JSONObject actionObj = action.toJson();
				// This class-name tag is what DevAction.parseJson matches on to choose the
				// subclass.
				actionObj.put("ActionType", action.getClass().getName());
				actions.put(actionObj);
			}
			jsonObject.put("devActions", actions);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
