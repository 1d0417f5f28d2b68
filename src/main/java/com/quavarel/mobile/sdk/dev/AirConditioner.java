/*
 * Models an infrared-controlled air conditioner whose mode, temperature and wind speed always
 * travel together in one command. Every public action ends in sendCommand, which formats the
 * requested values into a comma string, sends it to the hub through DeviceCommander on
 * AsyncExecutor, and copies the values into the fields only on success. Until a command succeeds,
 * the getters keep returning the last confirmed state, and temperatureUp and windSpeedUp step from
 * that state.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.db.InfraredCodec;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;

/**
 * 空调设备，用红外编码获取其基本功能
 */
public class AirConditioner extends InfraredControlledDevice {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 空调温度最小值：16度
	 */
	public static final int TEMPERATURE_MIN = 16;
	/**
	 * 空调温度最大值：30度
	 */
	public static final int TEMPERATURE_MAX = 30;

	/**
	 * 空调运行模式，共四种
	 */
	public enum RunningMode {

		/**
		 * 制冷
		 */
		COLD(1),
		/**
		 * 除湿
		 */
		DEHUMIDITY(2),
		/**
		 * 送风
		 */
		WIND(3),
		/**
		 * 制热
		 */
		HEAT(4);

		private final int value;

		private RunningMode(int speed) {
			this.value = speed;
		}

		public int toInt() {
			return value;
		}

		@Override
		public String toString() {
			switch (this) {
			case COLD:
				return ResourceUtil.getString(R.string.cy_ac_cold_mode);
			case DEHUMIDITY:
				return ResourceUtil.getString(R.string.cy_ac_dehumidify_mode);
			case WIND:
				return ResourceUtil.getString(R.string.cy_ac_wind_mode);
			case HEAT:
				return ResourceUtil.getString(R.string.cy_ac_heat_mode);
			}
			return null;
		}

		/**
		 * Clamps into [1,4] before matching, so 0 yields COLD and 9 yields HEAT instead of an
		 * error.
		 */
		public static RunningMode create(int value) {
			value = NumberClamp.clamp(value, 1, 4);
			for (RunningMode mode : RunningMode.values()) {
				if (mode.toInt() == value) {
					return mode;
				}
			}
			return COLD;
		}
	}

	/**
	 * 风力，共五档
	 */
	public enum WindSpeed {
		WIND_SPEED_0(0),
		WIND_SPEED_1(1),
		WIND_SPEED_2(2),
		WIND_SPEED_3(3),
		WIND_SPEED_4(4);

		private final int value;

		private WindSpeed(int speed) {
			this.value = speed;
		}

		public int toInt() {
			return value;
		}

		/**
		 * Clamps into [0,3] before matching, so -1 yields WIND_SPEED_0 and 5 yields WIND_SPEED_3.
		 */
		public static WindSpeed create(int value) {
			value = NumberClamp.clamp(value, 0, 3);
			for (WindSpeed speed : WindSpeed.values()) {
				if (speed.toInt() == value) {
					return speed;
				}
			}
			return WIND_SPEED_0;
		}

	}

	private RunningMode runningMode;
	private int temperature;
	private WindSpeed windSpeed;
	/**
	 * Sent as the fourth value of every command; nothing in this class changes it from 0.
	 */
	private int windDirection = 0;

	/**
	 * The starting values COLD, speed 0 and 26 degrees pass through InfraredCodec's normalize
	 * methods, and mode and speed also pass through create's clamping, before they are stored.
	 */
	public AirConditioner() {
		setType(DeviceType.AIR_CONDITIONER);
		runningMode = RunningMode.create(InfraredCodec.normalizeRunningMode(RunningMode.COLD.toInt()));
		windSpeed = WindSpeed.create(InfraredCodec.normalizeWindSpeed(WindSpeed.WIND_SPEED_0.toInt()));
		temperature = InfraredCodec.normalizeTemperature(26);
	}

	public RunningMode getRunningMode() {
		return runningMode;
	}

	public int getTemperature() {
		return temperature;
	}

	public WindSpeed getWindSpeed() {
		return windSpeed;
	}

	/**
	 * Power commands resend the current mode, temperature and speed with ckey 0; the adjust
	 * commands below use ckey 1 for mode, 2 for temperature and 3 for wind speed.
	 */
	public void powerOn(final BrandCallback callback) {
		sendCommand(callback, "open", runningMode, temperature, windSpeed, 0);
	}

	public void powerOff(final BrandCallback callback) {
		sendCommand(callback, "close", runningMode, temperature, windSpeed, 0);
	}

	/**
	 * 设置温度
	 * @param temperature
	 *            Note: 空调温度范围：16～30度
	 * @param callback
	 */
	public void setTemperature(int temperature, final BrandCallback callback) {
		// Clamps to 16..30, so temperatureUp at 30 resends 30 rather than 31; the field changes
		// only after sendCommand succeeds.
		temperature = NumberClamp.clamp(temperature, TEMPERATURE_MIN, TEMPERATURE_MAX);

		sendCommand(callback, "adjust", runningMode, temperature, windSpeed, 2);
	}

	/**
	 * 温度加1度
	 * @param callback
	 */
	public void temperatureUp(BrandCallback callback) {
		setTemperature(temperature + 1, callback);
	}

	/**
	 * 温度减1度
	 * @param callback
	 */
	public void temperatureDown(BrandCallback callback) {
		setTemperature(temperature - 1, callback);
	}

	/**
	 * 设置风力
	 * @param windSpeed
	 * @param callback
	 */
	public void setWindSpeed(WindSpeed windSpeed, final BrandCallback callback) {
		sendCommand(callback, "adjust", runningMode, temperature, windSpeed, 3);
	}

	/**
	 * 风力加1档
	 * @param callback
	 */
	public void windSpeedUp(BrandCallback callback) {
		// Steps from the last confirmed speed; because create clamps to [0,3], calling this at
		// speed 3 resends 3, and windSpeedDown at 0 resends 0.
		setWindSpeed(WindSpeed.create(windSpeed.toInt() + 1), callback);
	}

	/**
	 * 风力减1档
	 * @param callback
	 */
	public void windSpeedDown(BrandCallback callback) {
		setWindSpeed(WindSpeed.create(windSpeed.toInt() - 1), callback);
	}

	/**
	 * 设置运行模式
	 * @param runningMode
	 * @param callback
	 */
	public void setRunningMode(RunningMode runningMode, final BrandCallback callback) {
		sendCommand(callback, "adjust", runningMode, temperature, windSpeed, 1);
	}

	/**
	 * The parameters are sent, not the fields, so a failed adjust leaves the fields untouched and
	 * the next step starts again from the old confirmed values.
	 */
	private void sendCommand(final BrandCallback callback, final String cmdName,
			final RunningMode runningMode, final int temperature, final WindSpeed windSpeed,
			final int ckey) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();

				}

				// The format is mode,temperature,speed,direction; e.g. COLD at 27 degrees, speed 2
				// and direction 0 gives "1,27,2,0".
				String params = runningMode.toInt() + "," + temperature + "," + windSpeed.toInt()
						+ "," + windDirection;
				String deviceKey = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), deviceKey, cmdName,
						params, ckey, getAddr(), getId(), getProductCode());
				// Availability is updated from the return code before the error checks, so failed
				// commands refresh it as well.
				setAvailableByRetCode(result.code);

				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code,
								ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				// All three are committed together, only after success, so the fields stay
				// consistent with what the device last accepted.
				AirConditioner.this.runningMode = runningMode;
				AirConditioner.this.temperature = temperature;
				AirConditioner.this.windSpeed = windSpeed;

				if (callback != null) {
					callback.onComplete();
				}

			}
		});
	}

}
