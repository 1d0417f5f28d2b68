/*
 * Models the home-weather service of type "3". It is bound to one constant temperature-humidity
 * device and its low and high temperature and humidity limits. toJson builds the server request,
 * listing that device as the only dependency with main_flag 1 and encrypting the limits and device
 * module into scene_script. toSerializableJson extends the parent's storage JSON with the same
 * fields under their Java names.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.util.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家居气象的场景类
 * <p>
 * 家居气象的属性
 * * -logo
 * * -名字
 * *
 *
 */
public class HomeWeather extends Service {
	private static final String TAG = "HomeWeather";


	/**
	 * 恒温恒湿计的设备标识
	 */
	private String constantTempHumDevId;
	private String constantTempHumDevAddr;

	/**
	 * 温度的上下限
	 */
	private int temperatureLow;
	private int temperatureHigh;

	/**
	 * 湿度的上下限
	 */
	private int humidityLow;
	private int humidityHigh;

	/**
	 * The type is fixed to "3", as in the no-argument constructor, matching the scene_type that
	 * toJson sends.
	 */
	public HomeWeather(String id, String name, String logo, String execMode,
                       boolean isOn, boolean isDefault, String notifyUrl, String crontab, String constantTempHumDevId, String constantTempHumDevAddr,
                       int temperatureLow, int temperatureHigh, int humidityLow, int humidityHigh) {
		super(id, name, logo, "3", isOn, isDefault, execMode, notifyUrl);
		this.constantTempHumDevId = constantTempHumDevId;
		this.constantTempHumDevAddr = constantTempHumDevAddr;
		this.temperatureLow = temperatureLow;
		this.temperatureHigh = temperatureHigh;
		this.humidityLow = humidityLow;
		this.humidityHigh = humidityHigh;
	}

	public HomeWeather() {
		setType("3");
	}

	public String getConstantTempHumDevId() {
		return constantTempHumDevId;
	}

	public void setConstantTempHumDevId(String constantTempHumDevId) {
		this.constantTempHumDevId = constantTempHumDevId;
	}

	public String getConstantTempHumDevAddr() {
		return constantTempHumDevAddr;
	}

	public void setConstantTempHumDevAddr(String constantTempHumDevAddr) {
		this.constantTempHumDevAddr = constantTempHumDevAddr;
	}

	public int getTemperatureLow() {
		return temperatureLow;
	}

	public void setTemperatureLow(int temperatureLow) {
		this.temperatureLow = temperatureLow;
	}

	public int getTemperatureHigh() {
		return temperatureHigh;
	}

	public void setTemperatureHigh(int temperatureHigh) {
		this.temperatureHigh = temperatureHigh;
	}

	public int getHumidityLow() {
		return humidityLow;
	}

	public void setHumidityLow(int humidityLow) {
		this.humidityLow = humidityLow;
	}

	public int getHumidityHigh() {
		return humidityHigh;
	}

	public void setHumidityHigh(int humidityHigh) {
		this.humidityHigh = humidityHigh;
	}

	@Override
	public JSONObject toJson(String mobile) {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("scene_id", getId());
			json.put("scene_name", getName());
			json.put("scene_type", "3");
			json.put("scene_logo", getLogo());
			json.put("scene_status", isStatusOn() ? 1 : 0);
			json.put("is_default", isDefault() ? 1 : 0);
			json.put("exec_mode", getExecMode());
			json.put("notify_url", getNotifyUrl());

			// The dependency list always has exactly one entry. If the device id is null,
			// org.json's put removes the key, so dev_id is then absent.
			JSONArray deps = new JSONArray();

			JSONObject dep = new JSONObject();
			dep.put("dev_id", getConstantTempHumDevId());
			dep.put("main_flag", "1");

			deps.put(dep);

			json.put("depend_dev_list", deps);

			// The limits go under scene_content and the device under module, and the whole object
			// is encrypted as one string. For example, limits 18, 26, 40 and 60 give temp_low 18,
			// temp_high 26, humi_low 40 and humi_high 60.
			JSONObject content = new JSONObject();
			JSONObject sceneContent = new JSONObject();
			sceneContent.put("temp_low", getTemperatureLow());
			sceneContent.put("temp_high", getTemperatureHigh());
			sceneContent.put("humi_low", getHumidityLow());
			sceneContent.put("humi_high", getHumidityHigh());

			content.put("scene_content", sceneContent);

			JSONObject module = new JSONObject();
			module.put("dev_addr", getConstantTempHumDevAddr());
			module.put("dev_id", getConstantTempHumDevId());

			content.put("module", module);

			json.put("scene_script", CryptoUtils.encrypt(content.toString()));
		} catch (Exception e) {
			// Any failure returns null rather than a partial request.
			LogManager.error(TAG, e);
			json = null;
		}

		return json;
	}

	@Override
	public JSONObject toSerializableJson() {
		// Key names here differ from toJson's because this JSON is the local storage form. A
		// failure is printed and the partly extended object is returned.
		JSONObject jsonObject = super.toSerializableJson();
		try {
			jsonObject.put("constantTempHumDevId", constantTempHumDevId);
			jsonObject.put("constantTempHumDevAddr", constantTempHumDevAddr);
			jsonObject.put("temperatureLow", temperatureLow);
			jsonObject.put("temperatureHigh", temperatureHigh);
			jsonObject.put("humidityLow", humidityLow);
			jsonObject.put("humidityHigh", humidityHigh);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
