/*
 * Models a lamp with adjustable brightness and colour temperature, each held as a value from 1 to
 * 255. Every command (query, open, close, adjust) runs on a background executor. It calls onStart,
 * sends through the hub, records availability from the return code, and updates local state only
 * on success before calling onComplete. setBrightness, setColorTemperature and applyMode with a
 * callback all funnel into setColor. A query reply is parsed by setLedStatus. Helpers map the byte
 * value to a kelvin value from the product's range and convert kelvin to an RGB colour.
 */
package com.quavarel.mobile.sdk.dev;

import android.graphics.Color;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.NumberClamp;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class TempAdjustingLED extends LEDLight {

	private static final long serialVersionUID = 1L;

	/**
	 * Updated by the clamping setter after a successful adjust, or raw from "w" in setLedStatus.
	 */
	private int brightness; // brightness: 1 ~ 255

	private int colorTemperature; // colorTemperature: 1 ~ 255

	public TempAdjustingLED() {
		setType(DeviceType.TEMPADJUSTING_LED);
	}

	public int getBrightness() {
		return brightness;
	}

	public int getColorTemperature() {
		return colorTemperature;
	}

	public void setBrightness(int brightness) {
		// Passed through NumberClamp.clamp with bounds 1 and 255, the same range the field comment
		// gives.
		this.brightness = NumberClamp.clamp(brightness, 1, 255);
	}

	public void setColorTemperature(int colorTemperature) {
		this.colorTemperature = NumberClamp.clamp(colorTemperature, 1, 255);
	}

	/**
	 * A reply whose data is not a JSONObject or lacks a key reaches the catch and reports code 600
	 * instead of onComplete.
	 */
	@Override
	public void queryStatus(BrandCallback callback) {
		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				String commandName = DeviceCommander.getProtocol(
						getType(), getProductCode());

				CommandResult rt = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
						commandName, "query", "",
						getAddr(), getId(),
						getProductCode());

				setAvailableByRetCode(rt.code);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				try {
					JSONObject obj = (JSONObject) rt.data;
					setLedStatus(obj);
				} catch (Exception e) {
					if (bcall != null) {
						bcall.onError(600, "查询LED调温灯状态解析出错");
					}

					return;
				}

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});
	}

	@Override
	public void setLedStatus(JSONObject responseContent) throws JSONException {
		// These values are stored as received, without the clamp the setters apply. A missing key
		// throws JSONException after any earlier fields have already been assigned.
		this.brightness = responseContent.getInt("w");
		this.colorTemperature = responseContent.getInt("ww");

		int status = responseContent.getInt("status");

		// Status 0 means off and 1 means on. Any other value marks the lamp off and also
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

	/**
	 * 开灯
	 */
	public void open(BrandCallback callback) {
		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				String commandName = DeviceCommander.getProtocol(
						getType(), getProductCode());

				CommandResult rt = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
						commandName, "open", "",
						getAddr(), getId(),
						getProductCode());

				setAvailableByRetCode(rt.code);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				// ON is stored only after the device accepts the command.
				setSwitchStatus(SwitchStatus.ON);

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});

	}

	/**
	 * 关灯
	 */
	public void close(BrandCallback callback) {
		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				String commandName = DeviceCommander.getProtocol(
						getType(), getProductCode());

				CommandResult rt = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
						commandName, "close", "",
						getAddr(), getId(),
						getProductCode());

				setAvailableByRetCode(rt.code);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				setSwitchStatus(SwitchStatus.OFF);

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});

	}

	/**
	 * 调温灯调色(亮度+色温)
	 *
	 * @param brightness
	 *            1~255
	 * @param colorTemperature
	 *            1~255
	 * @param callback
	 */
	public void setColor(int brightness, int colorTemperature,
			BrandCallback callback) {
		// Clamping happens before sending, so the argument string and the stored values match. For
		// example, brightness 128 and temperature 200 send "adjust" with argument "128,200".
		brightness = NumberClamp.clamp(brightness, 1, 255);
		colorTemperature = NumberClamp.clamp(colorTemperature, 1, 255);

		final int fbrightness = brightness;
		final int fcolorTemperature = colorTemperature;
		final BrandCallback bcall = callback;

		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (bcall != null) {
					bcall.onStart();
				}

				String commandName = DeviceCommander.getProtocol(
						getType(), getProductCode());

				CommandResult rt = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(),
						commandName, "adjust", fbrightness+","+fcolorTemperature,
						getAddr(), getId(),
						getProductCode());

				setAvailableByRetCode(rt.code);

				if (rt.isNetworkError()) {
					if (bcall != null) {
						bcall.onError(rt.code, ResourceUtil.getString(R.string.cy_network_error));
					}

					return;
				}

				if (!rt.isSuccess()) {
					if (bcall != null) {
						bcall.onError(rt.code, rt.message);
					}

					return;
				}

				// An adjust also marks the lamp ON, and both values are stored only after success.
				setSwitchStatus(SwitchStatus.ON);

				setBrightness(fbrightness);

				setColorTemperature(fcolorTemperature);

				if (bcall != null) {
					bcall.onComplete();
				}
			}
		});
	}

	/**
	 * 调温灯调亮度
	 *
	 * @param brightness
	 * @param callback
	 */
	public void setBrightness(int brightness, BrandCallback callback) {
		// The stored colour temperature is read at call time; it changes only once an earlier
		// setColor or query has succeeded.
		setColor(brightness, this.colorTemperature, callback);
	}

	/**
	 * 调温灯调色温
	 *
	 * @param colorTemperature
	 * @param callback
	 */
	public void setColorTemperature(int colorTemperature, BrandCallback callback) {
		setColor(this.brightness, colorTemperature, callback);
	}

	/**
	 * 添加情景模式
	 *
	 * @param modeName
	 * @param brightness
	 * @param colorTemperature
	 * @param callback
	 */
	public void addMode(String modeName, int brightness, int colorTemperature, BrandCallback callback) {
		// Delegates to the inherited seven-argument addMode, passing 1 for the three middle
		// values.
		addMode(modeName, 1, 1, 1, brightness, colorTemperature, callback);
	}

	@Override
	public void applyMode(LEDMode mode, BrandCallback callback) {
		setColor(mode.getBrightness(), mode.getColorTemperature(), callback);
	}

	public int[] getColorTemperatureRanage() {
		// Product code 1558 gets a minimum of 2700 and every other product 3000; the maximum is
		// 6500 for both.
		int min = getProductCode() == 1558 ? 2700 : 3000;

		return new int[] {min, 6500};
	}

	public int convertColorTemperatureByteValueToCCT(int byteValue) {
		int[] range = getColorTemperatureRanage();

		// Multiplying before dividing keeps integer precision. Example: the 3000..6500 range with
		// byte 128 gives 3000 + 448000/255 = 3000 + 1756 = 4756. Byte 255 yields the maximum, and
		// byte 0 the minimum.
		return range[0] + ((range[1] - range[0]) * byteValue / 255);
	}

	/**
	 * Converts kelvin to an opaque ARGB int using a separate logarithmic fit for each channel,
	 * each limited to 0..255. Inputs outside 1000..40000 return 0. Example: 6500 gives temperature
	 * 65, red 255, green 249.57 and blue 254.31.
	 */
	public static int colorTemperature2rgb(int cT) {
		if (cT < 1000 || 40000 < cT) {
			return 0;
		}

		double temperature = cT / 100.0;

		double red;

		double green;

		double blue;

		// Below 6600 K red stays full; above it the fit falls as the temperature rises.
		if (temperature < 66.0) {
			red = 255;
		} else {
			// a + b x + c Log[x] /.
			// {a -> 351.97690566805693`,
			// b -> 0.114206453784165`,
			// c -> -40.25366309332127
			// x -> temperature - 55}
			red = temperature - 55.0;
			red = 351.97690566805693 + 0.114206453784165 * red - 40.25366309332127 * Math.log(red);
			if (red < 0) {
				red = 0;
			}
			if (red > 255) {
				red = 255;
			}

		}

		/* Calculate green */

		if (temperature < 66.0) {
			// a + b x + c Log[x] /.
			// {a -> -155.25485562709179`,
			// b -> -0.44596950469579133`,
			// c -> 104.49216199393888`,
			// x -> temperature - 2}
			green = temperature - 2;
			green = -155.25485562709179 - 0.44596950469579133 * green + 104.49216199393888 * Math.log(green);
			if (green < 0) {
				green = 0;
			}
			if (green > 255) {
				green = 255;
			}
		} else {
			// a + b x + c Log[x] /.
			// {a -> 325.4494125711974`,
			// b -> 0.07943456536662342`,
			// c -> -28.0852963507957`,
			// x -> temperature - 50}
			green = temperature - 50.0;
			green = 325.4494125711974 + 0.07943456536662342 * green - 28.0852963507957 * Math.log(green);
			if (green < 0) {
				green = 0;
			}
			if (green > 255) {
				green = 255;
			}
		}
		/* Calculate blue */

		if (temperature >= 66.0) {
			blue = 255;
		} else if (temperature <= 20.0) {
			blue = 0;
		} else {
			// a + b x + c Log[x] /.
			// {a -> -254.76935184120902`,
			// b -> 0.8274096064007395`,
			// c -> 115.67994401066147`,
			// x -> temperature - 10}
			blue = temperature - 10;
			blue = -254.76935184120902 + 0.8274096064007395 * blue + 115.67994401066147 * Math.log(blue);
			if (blue < 0) {
				blue = 0;
			}
			if (blue > 255) {
				blue = 255;
			}
		}

		// The cast truncates each channel, so 249.57 becomes 249; alpha is fixed at 255.
		return Color.argb(255, (int) red, (int) green, (int) blue);
	}
}
