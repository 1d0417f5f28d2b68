/*
 * Models a device with three switch channels whose states are cached locally and synchronized with
 * the device through the hub. Query and control requests each run as a task on AsyncExecutor. Each
 * task resolves the protocol from type and product code, sends through DeviceCommander to the hub
 * id, and updates availability from the return code. It then calls onStart followed by either
 * onError or onComplete. Control encodes the selected channels into one comma-joined string, and
 * cached states change only after a successful reply, while the plain setters change the cache
 * without sending anything.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;
import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONObject;

/**
 * 触控开关对象类
 */
public class TouchSwitch extends DumbDevice implements SwitchKeyAble {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "TouchSwitch";

	/**
	 * Cached state of each channel, starting OFF; it is updated by queryStatus, by a successful
	 * sendCommand for the channels that command selected, or directly by the setters.
	 */
	private SwitchStatus switchStatus1 = SwitchStatus.OFF;
	private SwitchStatus switchStatus2 = SwitchStatus.OFF;
	private SwitchStatus switchStatus3 = SwitchStatus.OFF;
    /**
     * Key descriptors returned by getSwitchKeys; the setter stores the reference it is given, and
     * nothing in this class fills the array.
     */
    public SwitchKey[] switchKeys;

    public TouchSwitch() {
		this.setType(DeviceType.TOUCH_SWITCH);
	}

	/**
	 * 获取开关1状态
	 * @return SwitchStatus
	 */
	public SwitchStatus getSwitchStatus1() {
		return switchStatus1;
	}

	/**
	 * 获取开关2状态
	 * @return SwitchStatus
	 */
	public SwitchStatus getSwitchStatus2() {
		return switchStatus2;
	}

	/**
	 * 获取开关3状态
	 * @return SwitchStatus
	 */
	public SwitchStatus getSwitchStatus3() {
		return switchStatus3;
	}

	/**
	 * 设置开关1状态，不下发命令
	 * @param switchStatus
	 */
	public void setSwitchStatus1(SwitchStatus switchStatus) {
		// Changes only the cached value; no command is sent, so the device may disagree until the
		// next query or control.
		this.switchStatus1 = switchStatus;
	}

	/**
	 * 设置开关2状态，不下发命令
	 * @param switchStatus
	 */
	public void setSwitchStatus2(SwitchStatus switchStatus) {
		this.switchStatus2 = switchStatus;
	}

	/**
	 * 设置开关3状态，不下发命令
	 * @param switchStatus
	 */
	public void setSwitchStatus3(SwitchStatus switchStatus) {
		this.switchStatus3 = switchStatus;
	}

	/**
	 * 主动查询设备状态
	 * @param callback 请求结果回调
	 */
	@Override
	public void queryStatus(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				// The protocol is resolved on each call, then a "query" with empty content is sent
				// to the hub together with this device's address, id and product code.
				String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "query", "", getAddr(), getId(), getProductCode());
				// Availability is updated from the return code before any callback, on every
				// outcome including network errors.
				setAvailableByRetCode(result.code);
				// Network errors report a message from string resources; other failures pass the
				// result's own code and message through.
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				}else{
					if(!result.isSuccess()){
						if(callback != null){
							callback.onError(result.code, result.message);
						}
					}else{
						try {
							JSONObject jsonObj = (JSONObject) result.data;
							// All three keys are read before any field is assigned, so a missing
							// key or non-JSONObject data leaves every cached state unchanged.
							int switchStatus1 = jsonObj.getInt("status_1");
							int switchStatus2 = jsonObj.getInt("status_2");
							int switchStatus3 = jsonObj.getInt("status_3");
							// Only 1 means ON; 0 or any other value maps to OFF, e.g. a status_2
							// of 2 caches OFF.
							if (switchStatus1 == 1) {
								TouchSwitch.this.switchStatus1 = SwitchStatus.ON;
							} else {
								TouchSwitch.this.switchStatus1 = SwitchStatus.OFF;
							}
							if (switchStatus2 == 1) {
								TouchSwitch.this.switchStatus2 = SwitchStatus.ON;
							} else {
								TouchSwitch.this.switchStatus2 = SwitchStatus.OFF;
							}
							if (switchStatus3 == 1) {
								TouchSwitch.this.switchStatus3 = SwitchStatus.ON;
							} else {
								TouchSwitch.this.switchStatus3 = SwitchStatus.OFF;
							}
						} catch (Exception e) {
							if(callback != null){
								// Parse failures report code 600 and return, so onComplete is not
								// called after this error.
								callback.onError(600, "查询触摸开关的状态解析出错");
							}
							return;
						}
						
						if(callback != null){
							callback.onComplete();
						}
					}
				}
			}
		});
	}

	/**
	 * 按指定状态设置三个开关
	 * @param switchStatus1 开关1的状态
	 * @param switchStatus2 开关2的状态
	 * @param switchStatus3 开关3的状态
	 * @param callback 请求结果回调
	 */
	public void open(SwitchStatus switchStatus1, SwitchStatus switchStatus2, SwitchStatus switchStatus3, BrandCallback callback) {
		NumberClamp.checkNotNull(switchStatus1, "open的参数switchStatus1为null.");
		NumberClamp.checkNotNull(switchStatus2, "open的参数switchStatus2为null.");
		NumberClamp.checkNotNull(switchStatus3, "open的参数switchStatus3为null.");
		// All three flags are true, so every channel is written, e.g. (ON, OFF, ON) becomes the
		// content no_1:1,no_2:0,no_3:1.
		sendCommand(true, switchStatus1, true, switchStatus2, true, switchStatus3, callback);
	}
	
	/**
	 * 开启所有开关
	 * @param callback 请求结果回调
	 */
	public void openAll(BrandCallback callback){
		sendCommand(true, SwitchStatus.ON, true, SwitchStatus.ON, true, SwitchStatus.ON, callback);
	}
	
	/**
	 * 关闭所有开关
	 * @param callback 请求结果回调
	 */
	public void closeAll(BrandCallback callback){
		sendCommand(true, SwitchStatus.OFF, true, SwitchStatus.OFF, true, SwitchStatus.OFF, callback);
	}

	/**
	 * 开启开关1
	 * @param callback 请求结果回调
	 */
	public void openSwitch1(BrandCallback callback) {
	    // Only the first flag is set; sendCommand neither encodes nor caches the statuses passed
	    // for channels 2 and 3.
	    sendCommand(true, SwitchStatus.ON, false, SwitchStatus.ON, false, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭开关1
	 * @param callback 请求结果回调
	 */
	public void closeSwitch1(BrandCallback callback) {
		// Channels 2 and 3 keep their current state because their flags are false, so their ON
		// arguments have no effect.
		sendCommand(true, SwitchStatus.OFF, false, SwitchStatus.ON, false, SwitchStatus.ON, callback);
	}

	/**
	 * 开启开关2
	 * @param callback 请求结果回调
	 */
	public void openSwitch2(BrandCallback callback) {
		sendCommand(false, SwitchStatus.ON, true, SwitchStatus.ON, false, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭开关2
	 * @param callback 请求结果回调
	 */
	public void closeSwitch2(BrandCallback callback) {
		sendCommand(false, SwitchStatus.ON, true, SwitchStatus.OFF, false, SwitchStatus.ON, callback);
	}

	/**
	 * 开启开关3
	 * @param callback 请求结果回调
	 */
	public void openSwitch3(BrandCallback callback) {
		sendCommand(false, SwitchStatus.ON, false, SwitchStatus.ON, true, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭开关3
	 * @param callback 请求结果回调
	 */
	public void closeSwitch3(BrandCallback callback) {
		sendCommand(false, SwitchStatus.ON, false, SwitchStatus.ON, true, SwitchStatus.OFF, callback);
	}

	/**
	 * 发送开关状态控制命令
	 * @param ctlSwitchStatus1 是否控制开关1
	 * @param switchStatus1 开关1的状态
	 * @param ctlSwitchStatus2 是否控制开关2
	 * @param switchStatus2 开关2的状态
	 * @param ctlSwitchStatus3 是否控制开关3
	 * @param switchStatus3 开关3的状态
	 * @param callback 请求结果回调
	 */
	public void sendCommand(boolean ctlSwitchStatus1, SwitchStatus switchStatus1, boolean ctlSwitchStatus2, SwitchStatus switchStatus2, 
			boolean ctlSwitchStatus3, SwitchStatus switchStatus3, BrandCallback callback) {
		// If no channel is selected, nothing is sent: the method returns without starting a task
		// or calling the callback.
		if (!ctlSwitchStatus1 && !ctlSwitchStatus2 && !ctlSwitchStatus3) {
			return;
		}
		// Each selected channel adds a "no_N:1," or "no_N:0," fragment in channel order;
		// unselected channels add nothing.
		StringBuilder builder = new StringBuilder();
		if (ctlSwitchStatus1) {
			if (switchStatus1 == SwitchStatus.ON) {
				builder.append("no_1:1,");
			} else {
				builder.append("no_1:0,");
			}
		}
		if (ctlSwitchStatus2) {
			if (switchStatus2 == SwitchStatus.ON) {
				builder.append("no_2:1,");
			} else {
				builder.append("no_2:0,");
			}
		}
		if (ctlSwitchStatus3) {
			if (switchStatus3 == SwitchStatus.ON) {
				builder.append("no_3:1,");
			} else {
				builder.append("no_3:0,");
			}
		}
		// Drops the trailing comma, e.g. channel 1 ON and channel 3 OFF give "no_1:1,no_3:0".
		if(builder.length() > 0){
			builder.deleteCharAt(builder.length()-1);
		}

		final String cmdContent = builder.toString();
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				String protocol = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), protocol, "control", 
						cmdContent, getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else {
					if (result.isSuccess()) {
						// On success only the channels that were in the command are cached; the
						// others keep their previous state.
						if(ctlSwitchStatus1){
							TouchSwitch.this.switchStatus1 = switchStatus1;
						}
						if(ctlSwitchStatus2){
							TouchSwitch.this.switchStatus2 = switchStatus2;
						}
						if(ctlSwitchStatus3){
							TouchSwitch.this.switchStatus3 = switchStatus3;
						}
						
						try{
							JSONObject jsonObj = (JSONObject) result.data;
							int ret1 = jsonObj.getInt("svc_ret_1");
							int ret2 = jsonObj.getInt("svc_ret_2");
							int ret3 = jsonObj.getInt("svc_ret_3");
							// Any nonzero per-channel svc_ret value marks the device unavailable,
							// yet the call still completes; a missing key is only logged and does
							// not become an error.
							if(ret1 != 0 || ret2 != 0 || ret3 != 0){
								setAvailable(false);
							}
						}catch(Exception ex){
							LogManager.error(TAG, ex);
						}
						if (callback != null) {
							callback.onComplete();
						}
					} else {
						if (callback != null) {
							callback.onError(result.code, result.message);
						}
					}
				}
			}
		});
	}

	@Override
	public SwitchKey[] getSwitchKeys() {
		return this.switchKeys;
	}

	@Override
	public void setSwitchKeys(SwitchKey[] switchKeys) {
		this.switchKeys = switchKeys;
	}

	@Override
	public boolean isDeviceStatusDependSwitchStatus() {
		return false;
	}
}
