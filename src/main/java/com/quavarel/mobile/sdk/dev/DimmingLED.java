/*
 * Dimmable LED light that keeps a local brightness level and switch state. Query, open, close and
 * adjust each queue a Runnable on AsyncExecutor that sends one command to the hub through
 * DeviceCommander, sets availability from the return code, then either updates local state and
 * calls onComplete or calls onError. Brightness is kept in the range 1 to 255 by NumberClamp, both
 * in the setter and in the adjust command. LED modes carry only brightness.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调光灯
 */
public class DimmingLED extends LEDLight {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set from field "w" of a status reply without clamping, from a successful adjust, or from the
	 * setter.
	 */
	private int brightness;
	
	public DimmingLED() {
		setType(DeviceType.DIMMING_LED);
	}
	
	/**
	 * 获取亮度
	 * @return
	 */
	public int getBrightness() {
		return brightness;
	}

	/**
	 * 设置亮度
	 * @param brightness [1, 255]
	 */
	public void setBrightness(int brightness) {
		this.brightness = NumberClamp.clamp(brightness, 1, 255);
	}
	
	@Override
	public void queryStatus(final BrandCallback iCallable) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (iCallable != null) {
					iCallable.onStart();
				}
				
				// The protocol name depends on type and product code. Every command is addressed
				// to the hub id and carries this device's address and id.
				String mode = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), mode, "query", "", getAddr(), getId(), getProductCode());
				
				// Availability is updated before any branching, including on network errors.
				setAvailableByRetCode(result.code);
				
				if (result.isNetworkError()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = (JSONObject) result.data;
						// A reply that setLedStatus cannot parse is reported with code 600 and a
						// local message instead of the server's.
						setLedStatus(jsonObject);
					} catch (Exception e) {
						if (iCallable != null) {
							iCallable.onError(600, "查询调光灯状态解析出错");
						}
						return;
					}
					
					if (iCallable != null) {
						iCallable.onComplete();
					}
				} else {
					if (iCallable != null) {
						iCallable.onError(result.code, result.message);
					}
				}
			}
		});
	}

	@Override
	public void setLedStatus(JSONObject jsonObject) throws JSONException {
		// Brightness is assigned before status is read, so a reply missing "status" still changes
		// brightness before the exception.
		brightness = jsonObject.getInt("w");
		int status = jsonObject.getInt("status");
		// Status 0 means OFF and 1 means ON. Any other value shows OFF and marks the device
		// unavailable.
		switch (status) {
		case 0:
			setSwitchStatus(SwitchStatus.OFF);
			break;
			
		case 1:
			setSwitchStatus(SwitchStatus.ON);
			break;
			
		default:
			setSwitchStatus(SwitchStatus.OFF);
			setAvailable(false);
			break;
		}
	}
	
	public void open(final BrandCallback iCallable) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (iCallable != null) {
					iCallable.onStart();
				}
				
				String mode = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), mode, "open", "", getAddr(), getId(), getProductCode());
				
				setAvailableByRetCode(result.code);
				
				if (result.isNetworkError()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if (result.isSuccess()) {
					// The switch state changes only after the hub confirms the command, so a
					// failed open leaves it untouched.
					setSwitchStatus(SwitchStatus.ON);
					
					if (iCallable != null) {
						iCallable.onComplete();
					}
				} else {
					if (iCallable != null) {
						iCallable.onError(result.code, result.message);
					}
				}
			}
		});
	}

	public void close(final BrandCallback iCallable) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (iCallable != null) {
					iCallable.onStart();
				}
				
				String mode = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), mode, "close", "", getAddr(), getId(), getProductCode());
				
				setAvailableByRetCode(result.code);
				
				if (result.isNetworkError()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if (result.isSuccess()) {
					setSwitchStatus(SwitchStatus.OFF);
					
					if (iCallable != null) {
						iCallable.onComplete();
					}
				} else {
					if (iCallable != null) {
						iCallable.onError(result.code, result.message);
					}
				}
			}
		});
	}
	
	public void setBrightness(int brightness, final BrandCallback iCallable) {
		// The clamped value is fixed before queueing, so the value sent and the value stored
		// afterwards are the same.
		final int n = NumberClamp.clamp(brightness, 1, 255);
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (iCallable != null) {
					iCallable.onStart();
				}
				
				String mode = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), mode, "adjust", String.valueOf(n), getAddr(), getId(), getProductCode());
				
				setAvailableByRetCode(result.code);
				
				if (result.isNetworkError()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if (result.isSuccess()) {
					// A successful adjust marks the light ON and updates the local
					// brightness field.
					DimmingLED.this.brightness = n;
					setSwitchStatus(SwitchStatus.ON);
					
					if (iCallable != null) {
						iCallable.onComplete();
					}
				} else {
					if (iCallable != null) {
						iCallable.onError(result.code, result.message);
					}
				}
			}
		});
	}

	/**
	 * 添加模式
	 * @param name 模式名
	 */
	public void addMode(String name, int brightness, BrandCallback iCallable) {
		// Passes the brightness through to the inherited six-argument addMode and fills the other
		// mode values with 1.
		addMode(name, 1, 1, 1, brightness, 1, iCallable);
	}

	@Override
	public void applyMode(LEDMode mode, BrandCallback iCallable) {
		// Only the mode's brightness is used, sent as an adjust command, which also switches the
		// light ON on success.
		setBrightness(mode.getBrightness(), iCallable);
	}

}
