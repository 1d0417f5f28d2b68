/*
 * Maps a DeviceType to the matching Action subclass and passes all constructor arguments through
 * unchanged. ServiceBiz uses it while parsing scene scripts and skips the null it returns for
 * unsupported kinds.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 按设备类型创建情景动作
 */
public class ActionFactory {

	/**
	 * Null for a device kind that cannot take part in a scene.
	 */
	public static Action create(String id, DeviceType type, String addr, String cmd, String cmdType,
			String cmdContent, int index, int productCode) {
		// Checked first because a switch on a null enum throws NullPointerException.
		if (type == null) {
			return null;
		}
		switch (type) {
		case AIR_CONDITIONER:
			return new AirConditionerAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case COLOR_LED:
			return new ColorLEDAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case DIMMING_LED:
			return new DimmingLEDAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case ELECTRICITY_SOCKET:
			return new ElectricitySocketAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case LIGHT:
			return new LightAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case SOCKET:
			return new SocketAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case SOCKET_PANEL:
			return new SocketPanelAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case SPEAKER:
			return new SpeakerAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case TEMPADJUSTING_LED:
			return new TempAdjustingLEDAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case TOUCH_SWITCH:
			return new TouchSwitchAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case WHITE_LED:
			return new WhiteLEDAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case WISE_CURTAIN:
			return new WiseCurtainAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		case WISE_PANEL:
			return new WisePanelAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		// All six sensor kinds share SecurityAction, so in a scene they are armed or disarmed
		// rather than switched.
		case BODY_SENSOR:
		case DOOR_SENSOR:
		case GAS_SENSOR:
		case SMOKE_SENSOR:
		case NEAR_DISTANCE_SENSOR:
		case DISTANCE_SENSOR:
			return new SecurityAction(id, type, addr, cmd, cmdType, cmdContent, index, productCode);
		// Any other type, including enum values not listed here, yields null, and ServiceBiz drops
		// that action.
		default:
			return null;
		}
	}
}
