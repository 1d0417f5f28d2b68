/*
 * Models an on/off device whose state is held in plain fields and is read or changed by tasks run
 * in the background through AsyncExecutor. queryStatus sends a "query" command through the hub and
 * maps the returned status number onto SwitchStatus. setName and setLocation both go through
 * setDeviceInfo, which updates the record remotely and copies the new values into local fields
 * only after success. Each remote call first updates isAvailable from the result code. It then
 * reports to the optional callback with onStart followed by exactly one of onError or onComplete.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.RetCodeUtil;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.annotation.DeviceMarker;

import org.json.JSONObject;

/**
 * 功能开关设备
 */
@DeviceMarker
public class DumbDevice extends Device {

	private static final long serialVersionUID = 1L;

	/**
	 * 开关状态
	 *
	 */
	public enum SwitchStatus {
		UNKNOWN(-1), OFF(0), ON(1);

		SwitchStatus(int value) {
			this.value = value;
		}

		private int value;

		/**
		 * Looks up a constant by its number; a number matching no constant, such as 5, yields OFF
		 * rather than UNKNOWN.
		 */
		public static SwitchStatus get(int value) {
			for (SwitchStatus s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return OFF;
		}

		@Override
		public String toString() {
			// UNKNOWN has no case here, so its text is null.
			String out = null;
			switch (this) {
			case OFF:
				out = ResourceUtil.getString(R.string.cy_close);
				break;
			case ON:
				out = ResourceUtil.getString(R.string.cy_open);
				break;
			}
			return out;
		}
	}

	/**
	 * Starts as OFF, not UNKNOWN.
	 */
	private SwitchStatus switchStatus = SwitchStatus.OFF;

	/**
	 * 设备是否在线, true表示在线，false表示离线
	 */
	private boolean isAvailable;

	/**
	 * 是否支持中转
	 */
	private boolean supportTransit;

	/**
	 * 是否低电
	 */
	private boolean isLowerPower;
	/**
	 * 电池电压
	 */
	private double chipVoltage;
	/**
	 * 电池电量百分比
	 */
	private Integer batteryPercentage;
	/**
	 * 信号强度
	 */
	private int signalStrength;

	private String ctl_type;

	public void setCtl_type(String ctl_type) {
		this.ctl_type = ctl_type;
	}

	public String getCtl_type() {
		return ctl_type;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public SwitchStatus getSwitchStatus() {
		return switchStatus;
	}

	public boolean isSupportTransit() {
		return supportTransit;
	}

	public boolean isLowerPower() {
		return isLowerPower;
	}

	public double getChipVoltage() {
		return chipVoltage;
	}

	public Integer getBatteryPercentage() {
		return batteryPercentage;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public void setSwitchStatus(SwitchStatus switchStatus) {
		this.switchStatus = switchStatus;
	}

	protected void setSupportTransit(boolean supportTransit) {
		this.supportTransit = supportTransit;
	}

	protected void setLowerPower(boolean isLowerPower) {
		this.isLowerPower = isLowerPower;
	}

	public void setChipVoltage(double chipVoltage) {
		this.chipVoltage = chipVoltage;
	}

	public void setBatteryPercentage(int batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}

	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	/**
	 * A code that RetCodeUtil counts as offline marks the device unavailable; any other code,
	 * including failure codes, marks it available.
	 */
	public void setAvailableByRetCode(int c) {
		if (RetCodeUtil.isOfflineCode(c)) {
			isAvailable = false;
		} else {
			isAvailable = true;
		}
	}

	/**
	 * 获取开关当前状态
	 */

    @DeviceMarker
	public void queryStatus(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				// The protocol key is chosen from the device type and product code.
				String key = DeviceCommander.getProtocol(getType(),getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), key, "query", "",
						getAddr(), getId(),getProductCode());
				// Availability is set before the result is checked, so it changes even when the
				// callback then receives an error.
				setAvailableByRetCode(result.code);
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					try {
						JSONObject data = (JSONObject) result.data;
						// A missing "status" reads as -1.
						int sta = data.optInt("status", -1);

						// 1 maps to ON, and 0 or -1 map to OFF. Any other value, such as 2, sets
						// OFF and also marks the device unavailable, overriding what the result
						// code set.
						switch (sta) {
						case 1:
							setSwitchStatus(SwitchStatus.ON);
							break;
						case 0:
							setSwitchStatus(SwitchStatus.OFF);
							break;
						case -1:
							setSwitchStatus(SwitchStatus.OFF);
							break;
						default:
							// 默认设置成 无效开关
							setSwitchStatus(SwitchStatus.OFF);
							setAvailable(false);
							break;
						}

					} catch (Exception e) {
						// A failure while reading the data, such as data that is not a JSONObject,
						// reports code 600 and returns before onComplete is called.
						if (callback != null) {
							callback.onError(600,
									"查询LED灯状态解析出错");
						}
						return;
					}

					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	private void setDeviceInfo(final String newName, final Location newLocation, final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				// Name and location are always sent together, so the caller passes the current
				// value for the one not being changed.
				CommandResult result = DumbDeviceBiz.modDumbDevice(DumbDevice.this, newName, newLocation.toString());
				setAvailableByRetCode(result.code);
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else {
					// Local fields change only after the remote update succeeds, so a failed call
					// leaves them as they were.
					setLocation(newLocation);
					setName(newName);
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		});
	}

	@Override
	public void setName(String name, BrandCallback callback) {
		// Reuses the current location so that only the name changes.
		setDeviceInfo(name, getLocation(), callback);
	}

	@Override
	public void setLocation(Location location, BrandCallback callback) {
		// Reuses the current name so that only the location changes.
		setDeviceInfo(getName(), location, callback);
	}

	public String dev_id_str;//接口字段

	/**
     * 设备状态是否取决于开关状态
	 */
	public boolean isDeviceStatusDependSwitchStatus() {
		// Always true for this class.
		return true;
	}

}
