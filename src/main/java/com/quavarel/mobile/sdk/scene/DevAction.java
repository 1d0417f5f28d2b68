/*
 * Base for device actions in a scene. It builds the command JSON for one device, sends it to the
 * hub device on a background thread, and rebuilds concrete subclasses from stored JSON. The Device
 * constructor fills the command fields from the subclass defaults. execute reports progress
 * through an optional callback. parseJson reverses the ActionType tagging that
 * Scene.toSerializableJson adds.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备动作
 *
 */
public abstract class DevAction extends Action {
	private static final String TAG = "DevAction";
	private static final long serialVersionUID = 1L;

	public DevAction(String id, DeviceType type, String addr, String cmd,
                     String cmdType, String cmdContent, int index, int productCode) {
		super(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
	}

	/**
	 * The base constructor first receives empty command strings, and the setters then call the
	 * subclass's getDefault methods. These run before the subclass constructor body, so they must
	 * not rely on fields that constructor sets.
	 */
	public DevAction(Device dev) {
		super(dev.getId(), dev.getType(), dev.getAddr(), "", "", "", 0, dev.getProductCode());
		setCmd(getDefaultCmd());
		setCmdType(getDefaultCmdType());
		setCmdContent(getDefaultCmdContent());
	}

	/**
	 * Returns at once and does the work asynchronously. The callback may be null and every branch
	 * checks it. When present, onStart is called first, then exactly one of onError or onComplete.
	 */
	public void execute(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}

				// 先获取中心设备
				String cid = DeviceDataCenter.getHubDeviceId();
				// Without a hub id nothing is sent, and the error is reported with code -1.
				if (cid == null) {
					if (callback != null) {
						callback.onError(-1, ResourceUtil.getString(R.string.cy_no_center_device));
					}
					return;
				}

				CommandResult cr = DeviceCommander.send(cid, toJson());
				// Network errors are checked before success, so they get the localized message
				// instead of the server's message.
				if (cr.isNetworkError()) {
					if (callback != null) {
						callback.onError(cr.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!cr.isSuccess()) {
					if (callback != null) {
						callback.onError(cr.code, cr.message);
					}
				} else {
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	@Override
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A missing device type is sent as 0, and ckey is always 0. A JSONException is logged
			// and the partly filled object is still returned.
			json.put("dev_type", getDevType() == null ? 0 : getDevType().toInt());
			json.put("dev_id", getDeviceId());
			json.put("addr", getDeviceAddr());
			json.put("product_code", getProductCode());
			json.put("cmd_type", getCmdType());
			json.put("cmd", getCmd());
			json.put("cmd_content", getCmdContent());
			json.put("index", getIndex());
			json.put("ckey", 0);
		} catch (JSONException e) {
			LogManager.error(TAG, e);
		}

		return json;
	}

	/**
	 * Only JSON carrying ActionType is accepted, and its value must equal a concrete class's full
	 * name as written by Scene.toSerializableJson; otherwise the result is null. A missing
	 * required field throws JSONException. Renaming or moving an action class makes data stored
	 * under the old name read back as null.
	 */
	public static DevAction parseJson(JSONObject json) throws JSONException {
		if (json.has("ActionType")) {
			DeviceType dt = DeviceType.get(json.getInt("dev_type"));
			String devId = json.getString("dev_id");
			String addr = json.getString("addr");
			String cmdType = json.getString("cmd_type");
			String cmd = json.getString("cmd");
			String cmdContent = json.getString("cmd_content");
			int index = json.getInt("index");
			int productCode = json.getInt("product_code");
			String actionType = json.getString("ActionType");
			if (actionType.equals(AirConditionerAction.class.getName()))
				return new AirConditionerAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(ColorLEDAction.class.getName()))
				return new ColorLEDAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(DimmingLEDAction.class.getName()))
				return new DimmingLEDAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(ElectricitySocketAction.class.getName()))
				return new ElectricitySocketAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(LightAction.class.getName()))
				return new LightAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(SocketAction.class.getName()))
				return new SocketAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(SocketPanelAction.class.getName()))
				return new SocketPanelAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(SpeakerAction.class.getName()))
				return new SpeakerAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(TempAdjustingLEDAction.class.getName()))
				return new TempAdjustingLEDAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(TouchSwitchAction.class.getName()))
				return new TouchSwitchAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(WhiteLEDAction.class.getName()))
				return new WhiteLEDAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(WiseCurtainAction.class.getName()))
				return new WiseCurtainAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			if (actionType.equals(WisePanelAction.class.getName()))
				return new WisePanelAction(devId, dt, addr, cmd, cmdType, cmdContent, index,productCode);
			// 未知的动作类型
			return null;
		}

		return null;
	}

	/**
	 * The three default getters supply the command fields used by the Device constructor.
	 */
	public abstract String getDefaultCmd();

	public abstract String getDefaultCmdType();

	public abstract String getDefaultCmdContent();
}
