/*
 * Maps each DeviceType constant handled by the switch to a new instance of its device class, so
 * every call returns a fresh object that the caller then fills in. Constants without a case reach
 * the default branch and throw IllegalArgumentException, and a null type makes the enum switch
 * throw NullPointerException.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/** 
 * 设备工厂
 * 
 */
public class DeviceFactory {

	/**
	 * 创建设备
	 */
	public static Device create(DeviceType type) {
		// Every case assigns a new object and the default throws, so null is never returned.
		Device dev = null;
		
		// For example, SOCKET yields a new Socket and WISE_TV a new WiseTV. A new DeviceType
		// constant needs its own case here, or create will throw for it.
		switch (type) {
		case UNKNOWN:
			dev = new UnknownDevice();
			break;
		case UNIVERSAL_LOWPOWER_DEVICE:
			dev = new UniversalLowpowerDevice();
			break;
		case UNIVERSAL_POWER_DEVICE:
			dev = new UniversalPowerDevice();
			break;
		case SUPER_KEY_1:
			dev = new SuperKey1();
			break;
		case SUPER_KEY_2:
			dev = new SuperKey2();
			break;
		case SUPER_KEY_3:
			dev = new SuperKey3();
			break;
		case SUPER_KEY_5:
			dev = new SuperKey5();
			break;
		case SUPER_KEY_9:
			dev = new SuperKey9();
			break;
		case WISE_CURTAIN:
			dev = new WiseCurtain();
			break;
		case SOCKET:
			dev = new Socket();
			break;
		case REMOTE_CONTROL:
			dev = new RemoteControl();
			break;
		case TEMP_HUM_METER:
			dev = new TempHumMeter();
			break;
		case BODY_SENSOR:
			dev = new BodySensor();
			break;
		case LIGHT_SENSOR:
			dev = new LightSensor();
			break;
		case PEDOMETER:
			dev = new Pedometer();
			break;
		case BLOOD_PRESSURE_MONITOR:
			dev = new BloodPressureMonitor();
			break;
		case HEALTH_SCALE:
			dev = new HealthScale();
			break;
		case EAR_THERMOMETER:
			dev = new EarThermometer();
			break;
		case LIGHT:
			dev = new Light();
			break;
		case ELECTRICITY_SOCKET:
			dev = new ElectricitySocket();
			break;
		case WHITE_LED:
			dev = new WhiteLED();
			break;
		case COLOR_LED:
			dev = new ColorLED();
			break;
		case SPEAKER:
			dev = new Speaker();
			break;
		case CAMERA:
			dev = new Camera();
			break;
		case GESTURE_PANEL:
			dev = new GesturePanel();
			break;
		case SENSOR_SWITCH_POWER:
			dev = new SensorSwitchPower();
			break;
		case SENSOR_SWITCH_LOWPOWER:
			dev = new SensorSwitchLowpower();
			break;
		case CEILIING_LED:
			dev = new CeilingLED();
			break;
		case NEAR_DISTANCE_SENSOR:
			dev = new NearDistanceSensor();
			break;
		case DISTANCE_SENSOR:
			dev = new DistanceSensor();
			break;
		case GAS_SENSOR:
			dev = new GasSensor();
			break;
		case SMOKE_SENSOR:
			dev = new SmokeSensor();
			break;
		case DOOR_SENSOR:
			dev = new DoorSensor();
			break;
		case DIMMING_LED:
			dev = new DimmingLED();
			break;
		case TEMPADJUSTING_LED:
			dev = new TempAdjustingLED();
			break;
		case SUPER_REMOTE_CONTROL:
			dev = new SuperRemoteControl();
			break;
		case SMART_REMOTE_CONTROL:
			dev = new SmartRemoteControl();
			break;
		case TRANSIT:
			dev = new Transit();
			break;
		case TOUCH_SWITCH:
			dev = new TouchSwitch();
			break;
		case SOCKET_PANEL:
			dev = new SocketPanel();
			break;
		case SCENE_PANEL:
			dev = new ScenePanel();
			break;
		case SMART_LOCK:
			dev = new SmartLock();
			break;
		case WINDOW_SLIDING:
			dev = new WindowSliding();
			break;
		case WISE_TV:
			dev = new WiseTV();
			break;
		case OTT_BOX:
			dev = new OTTBox();
			break;
		case STB_BOX:
			dev = new STBBox();
			break;
		case INFRARED_CONTROLED_TV:
			dev = new InfraredControlledTV();
			break;
		case AIR_CONDITIONER:
			dev = new AirConditioner();
			break;
		case WISE_PANEL:
			dev = new WisePanel();
			break;
		case GLUCOSE_METER:
			dev = new GlucoseMeter();
			break;
		case HUB_ROUTER:
			dev = new HubRouter();
			break;
		default:
			// The message includes the unhandled constant to identify which type lacks a mapping.
			throw new IllegalArgumentException("Unhandled device type in DeviceFactory.create(DeviceType type), type = " + type);
		}
		
		return dev;
	}

}
