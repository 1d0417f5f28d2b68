/*
 * Holds process-wide static SDK configuration: app and device identity filled in by init, a
 * product provider value kept in SharedPreferences that picks server host names, and many endpoint
 * URLs that initUrl builds by appending fixed paths to the base URLs ServerHosts returns. The URL
 * fields start as empty strings, so reading one before initUrl runs yields "". SdkManager.init
 * calls init, and initUrl must come after init because it reads APP_ENV; it should also come after
 * the ServerHosts base URLs are set. Setting a different provider stores it and asks SdkManager to
 * drop and reopen the connection.
 */
package com.quavarel.mobile.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.conn.ServerHosts;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.util.AppInfo;

import java.io.Serializable;
import java.util.Locale;

/**
 * Every member is static, and Java serialization skips static fields, so a serialized instance
 * carries none of this configuration.
 */
public class AppEnv implements Serializable {

	private static final long serialVersionUID = 7551154676269629926L;

	private static final String TAG = "AppEnv";
	
	public static String MOBILE_MODEL;
	
	public static String VERSION_NAME;
	public static int VERSION_CODE;
	
	public static String CHANNEL_ID;
	public static String CHANNEL_TYPE = "1";
	
	public static int APP_ID;
	public static String APP_ENV;
	
	public static String VIDEO_SOURCE;
	/**
	 * The video URL selectors below compare against UserInfo.VIDEO_SOURCE_QQ, not this field, so
	 * changing this value does not change which URL they return.
	 */
	public static String VIDEO_SOURCE_CAIYI = "cy";
	public static String VIDEO_SOURCE_QQ = "qq";
	
	public static int TV_SYNC_ID = 33;
	
	//SVC
	public static String CHECK_VERSION_URL_NEW = ""; //最新的升级
	public static String SYNC_VER_URL = ""; //版本号
	public static String SVR_ICON_PATH = "";
	public static String TV_LOGO_URL = ""; //TV 频道LOGO
	public static String TV_SSYNC_URL = "";
	
	public static String MUSIC_CLIENT_SYNC_URL = "";

	
	public static String SERVICE_URL = "";
	public static String MOBILE_LED_URL = "";
	public static String MOBILE_USER_URL = "";
	public static String MOBILE_INVITE_URL = "";
	public static String MOBILE_USER_CONTROL_URL = "";
	public static String MOBILE_CMD_URL = "";
	public static String MOBILE_QUERY_URL = "";
	public static String MOBILE_CTL_URL = ""; //云端控制
	public static String USER_QUERY_URL = "";
	public static String USER_STATUS_URL = "";
	public static String USER_REG_URL = "";
	public static String DUMP_DEV_URL = "";
	public static String WISE_DEV_URL = "";
	public static String NEW_DEV_URL = ""; //组网设备
	public static String NEW_WISE_DEV_URL = "";
	public static String USER_CONTROL_URL = "";
	public static String SYS_QUERY_URL = "";
	public static String HOME_WEATHER_URL = "";
	public static String SENSOR_CONTROL_URL = "";
	public static String SCENE_URL = "";
	public static String CAMERA_MGR_URL = "";
	public static String HEALTH_INFO_URL = "";
	public static String HEALTH_QUERY_URL = "";
	public static String SVC_TEMPERATURE_URL = ""; //耳温枪
	public static String SVC_SMART_LOCK_URL = ""; //智能门锁
	public static String SVC_MULTI_SWITCH_URL = ""; //一点多控
	public static String LOCATION_URL = "";
	public static String SERVICE_SOS_URL = "";
	public static String MUSIC_CMD_URL = "";
	public static String MALL_URL = "";
	public static String USER_CONTROL = "";
	public static String CAMERA_SECRETKEY_URL = "";
	public static String CAMERA_APP_LIST_URL = "";
	public static String HEALTH_DEV_DING_URL = "";
	public static String HEALTH_BLOOD_SUGAR_URL = "";
	public static String USER_FEEDBACK_URL = "";
	public static String VO_SPEAKER_URL = "";
	//OMS
	public static String MAIN_MOVIE_PRODUCT_QUERY_URL = "";
	
	public static String CLIENT_SYNC_LOGIN_PICTURES_URL = "";
	public static String CLIENT_SYNC_LOGIN_PICTURES_URL_NEW = "";
	public static String CP_LOGO_URL = "";
	
	public static String LOG_URL = ""; //日志

	
	public static String AUDIO_APK_URL = ""; //语音
	public static String CAMERA_APK_URL = ""; //摄像头
	

	public static String MOBILE_FACEIMAGE_UPLOAD_URL = "";
	public static String MOBILE_UPLOAD_URL = "";
	public static String MOBILE_UPLOAD_FILE_URL = "";
	
	//IRC
	public static String IRC_URL = "";
	
	//room
	public static String ROOM_INFO_URL = "";
	
	
	//VIDEO
	public static String LOCAL_VIDEO_URL = ""; //点播
	public static String VIDEO_CHANNEL_URL = ""; //直播
	public static String VIDEO_CHANNEL_URL_QQ = ""; //直播QQ
	public static String VIDEO_CHANNEL_URL_QQ_2 = ""; //直播QQ
	
	
	
	public static String MUSIC_USER_ACTION_URL = "";
	public static String MUSIC_ACTION_URL = "";
	
	
	public static String LEJIA_CAMERA_LIST_URL = "";
	public static String SECURITY_CONFIG_URL = "";
	
	public static final int MY_SHARE_MAXPAGE_NUMBER = 10;
	
	public static final int CLEAN_MSG_INTERVAL = 30000;
	

	
	/**
	 * Name of the private SharedPreferences file that holds the provider under the key
	 * "ProductProvider"; setProductProvider writes it and getProductProvider reads it.
	 */
	private static final String AppEnvSP = "Cy_App_Env_Sp";

	/**
	 * Cached provider value, where 0 means not yet loaded, so getProductProvider reads the stored
	 * value whenever it finds 0.
	 */
	private static int productProvider;

	/**
	 * Reconnects only when a previously known, nonzero provider differs from the new one. Going
	 * from 1 to 3 reconnects, while 0 to 3 or 3 to 3 only stores the value. The value is set in
	 * memory and written with commit(), a synchronous write, before SdkManager.reconnect runs.
	 * This needs SdkManager.init first, because getContext throws otherwise.
	 */
	public static void setProductProvider(int providerValue) {
		boolean needReconnect = false;
		if (productProvider != 0 && productProvider != providerValue) {
			needReconnect = true;
		}
		productProvider = providerValue;
		SdkManager.getContext().getSharedPreferences(AppEnvSP, Context.MODE_PRIVATE)
		.edit()
		.putInt("ProductProvider", productProvider)
		.commit();
		
		if (needReconnect) {
			SdkManager.reconnect();
		}
	}

	/**
	 * Loads lazily: while the cache is 0 it reads the stored value, falling back to 1 when none is
	 * stored, so the first call on a fresh install returns 1. A stored 0 leaves the cache at 0, so
	 * the value is read again on every call.
	 */
	public static int getProductProvider() {
		if (productProvider == 0) {
			productProvider = SdkManager.getContext().getSharedPreferences(AppEnvSP, Context.MODE_PRIVATE)
					.getInt("ProductProvider", 1);
		}
		return productProvider;
	}

	/**
	 * Maps the provider to a host name: providers 1 and 3 each have one, and any other provider
	 * gets null, which callers must handle.
	 */
	public static String getAppServer() {
		switch (getProductProvider()) {
		case 1:
			return "www.provider-one.example";
		case 3:
			return "as.provider-three.example";
		default:
			return null;
		}
	}

	/**
	 * Uses the same switch as getAppServer but its own host table; provider 3 gets the same host
	 * from both methods, and other providers again get null.
	 */
	public static String getVoiceServer() {
		switch (getProductProvider()) {
		case 1:
			return "as.provider-one.example";
		case 3:
			return "as.provider-three.example";
		default:
			return null;
		}
	}
	
	/**
	 * Fills the identity fields from the package info, Build.MODEL and the address
	 * AppInfo.getMacAddress returns. SdkManager.init calls this before any connection is opened,
	 * and it must run before initUrl.
	 */
	public static void init(Context context, int appId) {
		// version
		VERSION_NAME = AppInfo.getVersionName(context);
		VERSION_CODE = AppInfo.getVersionCode(context);

		// model
		MOBILE_MODEL = Build.MODEL;

		CHANNEL_ID = getChannelId(context);

		// AppId
		APP_ID = appId;

		APP_ENV = AppInfo.getAppEnv(context);
		
		LogManager.debug(TAG, "app_env = " + APP_ENV);
	}

	/**
	 * Returns AppInfo.getMacAddress's result, but replaces a null, empty or
	 * shorter-than-5-character value with a fixed colon-separated placeholder, so CHANNEL_ID is
	 * never empty; a 3-character result, for example, is replaced.
	 */
	private static String getChannelId(Context context) {
		String chId = AppInfo.getMacAddress(context, "");
		if (TextUtils.isEmpty(chId) || chId.length() < 5) {
			chId = "00:00:00:00:00:00";
		}
		return chId;
	}
	
	/**
	 * Builds each endpoint by concatenating a ServerHosts base URL with a path that has no leading
	 * slash, so each base must end with a separator for the result to be a well-formed URL.
	 * Calling this again rebuilds every field it assigns from the current bases. Several fields
	 * share one endpoint: four point at user_control.php and three at app_om.php. LOG_URL is the
	 * only one built on the OMS server.
	 */
	public static void initUrl() {
		SVR_ICON_PATH = ServerHosts.getFileServerUrl() + "img_upload/";
		MOBILE_FACEIMAGE_UPLOAD_URL = ServerHosts.getFileServerUrl() + "upload_face_image.php"; 
	    MOBILE_UPLOAD_URL = ServerHosts.getFileServerUrl() + "mobile_upload.php";
	    MOBILE_UPLOAD_FILE_URL = ServerHosts.getFileServerUrl() + "upload_file.php"; 
		CLIENT_SYNC_LOGIN_PICTURES_URL_NEW = ServerHosts.getAppServerUrl() + "app_om.php";
		TV_LOGO_URL = ServerHosts.getFileServerUrl()  + "download/logo/";
		CP_LOGO_URL = ServerHosts.getFileServerUrl()  + "cp_logo/"; 
		
		LOCAL_VIDEO_URL = ServerHosts.getVideoServerUrl() + "video/svc_vod.php";
		VIDEO_CHANNEL_URL = ServerHosts.getVideoServerUrl() + "video/svc_video.php";
		VIDEO_CHANNEL_URL_QQ = ServerHosts.getVideoServerUrl() + "video/qq/svc_mobile.php";
		VIDEO_CHANNEL_URL_QQ_2 = ServerHosts.getVideoServerUrl() + "video/qq_110/svc_mobile.php";
		
		
		//APK 
	    if (APP_ENV.equals("dev")) {
	        AUDIO_APK_URL = ServerHosts.getApkServerUrl() + "apk/e_life_audio.apk";

	    } else if(APP_ENV.equals("test")) {
	        AUDIO_APK_URL = ServerHosts.getApkServerUrl() + "apk/test/e_life_audio.apk";

	    } else {
	        AUDIO_APK_URL = ServerHosts.getApkServerUrl() + "apk/e_life_audio.apk";
	    }
	    CAMERA_APK_URL = ServerHosts.getApkServerUrl() + "apk/Vendor-P2PCamLive.apk";

	    SERVICE_SOS_URL = ServerHosts.getAppServerUrl() + "service_sos.php";

		TV_SSYNC_URL = ServerHosts.getAppServerUrl() + "tv_query.php";
		SYS_QUERY_URL = ServerHosts.getAppServerUrl() + "sys_query.php";
		HOME_WEATHER_URL = ServerHosts.getAppServerUrl() + "svc_weather.php";
		SENSOR_CONTROL_URL = ServerHosts.getAppServerUrl() + "sensor_control.php";
		SYNC_VER_URL = ServerHosts.getAppServerUrl() + "sync_ver.php";
		MOBILE_CMD_URL = ServerHosts.getAppServerUrl() + "mobile_cmd.php";
		MOBILE_LED_URL = ServerHosts.getAppServerUrl() + "svc_led.php";
		MOBILE_USER_URL = ServerHosts.getAppServerUrl() + "user_control.php";
		MOBILE_INVITE_URL = ServerHosts.getAppServerUrl() + "app/v2/svc_user_invite.php";
		MOBILE_USER_CONTROL_URL = ServerHosts.getAppServerUrl() + "app/v2/svc_user_control.php";
		MOBILE_QUERY_URL = ServerHosts.getAppServerUrl() + "mobile_query.php";
		USER_QUERY_URL = ServerHosts.getAppServerUrl() + "user_query.php";
		USER_REG_URL = ServerHosts.getAppServerUrl() + "app/v2/svc_user_reg.php";
		USER_STATUS_URL = ServerHosts.getAppServerUrl() + "sync_user_status.php";
		MOBILE_CTL_URL = ServerHosts.getAppServerUrl() + "mobile_control.php";
		SERVICE_URL = ServerHosts.getAppServerUrl() + "mobile_control.php";
		DUMP_DEV_URL = ServerHosts.getAppServerUrl() + "dump_dev.php";
		WISE_DEV_URL = ServerHosts.getAppServerUrl() + "wise_dev.php";
		
		NEW_DEV_URL = ServerHosts.getAppServerUrl() + "wise/v3/new_dev_confirm.php";
		
		NEW_WISE_DEV_URL = ServerHosts.getAppServerUrl() + "new_wise_dev.php";
		SCENE_URL = ServerHosts.getAppServerUrl() + "home_scene.php";
		HEALTH_QUERY_URL = ServerHosts.getAppServerUrl() + "health/health_query.php";
		HEALTH_INFO_URL = ServerHosts.getAppServerUrl() + "health/home_health.php";
		SVC_TEMPERATURE_URL = ServerHosts.getAppServerUrl() + "health/svc_ear_temperature.php";
		SVC_SMART_LOCK_URL = ServerHosts.getAppServerUrl() + "app/v2/svc_smart_lock.php";
		LOCATION_URL = ServerHosts.getAppServerUrl() + "user_lbs.php";
		CAMERA_MGR_URL = ServerHosts.getAppServerUrl() + "camera_manage.php";
		MUSIC_CMD_URL = ServerHosts.getAppServerUrl() + "music/music_cmd.php";
		LOG_URL = ServerHosts.getOmsServerUrl() + "oms/da_probe_svc.php";
		IRC_URL = ServerHosts.getAppServerUrl() + "svc_irc.php";
		ROOM_INFO_URL = ServerHosts.getAppServerUrl() + "user_control.php";
		MAIN_MOVIE_PRODUCT_QUERY_URL = ServerHosts.getAppServerUrl() + "app_om.php";
		MALL_URL = ServerHosts.getAppServerUrl() + "svc_mall_query.php";
		
		CAMERA_SECRETKEY_URL = ServerHosts.getAppServerUrl() + "svc_camera.php";
		CAMERA_APP_LIST_URL = ServerHosts.getAppServerUrl() + "camera_manage.php";
		LEJIA_CAMERA_LIST_URL = ServerHosts.getAppServerUrl() + "svc_9an_camera4.php";
		USER_CONTROL = ServerHosts.getAppServerUrl() + "user_control.php";
		
		CHECK_VERSION_URL_NEW = ServerHosts.getAppServerUrl() + "app_om.php";
		
		USER_CONTROL_URL = ServerHosts.getAppServerUrl() + "user_control.php";
		HEALTH_DEV_DING_URL = ServerHosts.getAppServerUrl() + "health/svc_dev_user_bind.php";
		HEALTH_BLOOD_SUGAR_URL = ServerHosts.getAppServerUrl() + "health/svc_blood_meter.php";
		
		USER_FEEDBACK_URL = ServerHosts.getAppServerUrl() + "svc_customer_feedback.php";
		SVC_MULTI_SWITCH_URL = ServerHosts.getAppServerUrl() + "app/v2/svc_multi_switch.php";
		
		// Unlike the other music endpoints, this one is a JSON file on the APK server rather than
		// a script on the app server.
		MUSIC_CLIENT_SYNC_URL = ServerHosts.getApkServerUrl() + "apk/audio_update_info.json";
		MUSIC_USER_ACTION_URL = ServerHosts.getAppServerUrl() + "music/user_action.php";
		MUSIC_ACTION_URL = ServerHosts.getAppServerUrl() + "music/music_action.php";
		VO_SPEAKER_URL = ServerHosts.getAppServerUrl() +"app/v2/svc_vo_speaker.php";
	}
	
	/**
	 * A null or empty source picks VIDEO_CHANNEL_URL. Otherwise the source is lowercased with the
	 * default locale and compared with UserInfo.VIDEO_SOURCE_QQ, so only a source whose lowercased
	 * form equals that constant selects VIDEO_CHANNEL_URL_QQ; any other value falls back to
	 * VIDEO_CHANNEL_URL.
	 */
	public static String getVideoChannelUrl(String source) {
		if (TextUtils.isEmpty(source)) {
			return VIDEO_CHANNEL_URL;
		} 
		
		if (source.toLowerCase(Locale.getDefault()).equals(UserInfo.VIDEO_SOURCE_QQ)) {
			return VIDEO_CHANNEL_URL_QQ;
		} else {
			return VIDEO_CHANNEL_URL;
		}
	}
	
	
	/**
	 * Makes the same choice as getVideoChannelUrl, except that the matching source maps to
	 * VIDEO_CHANNEL_URL_QQ_2.
	 */
	public static String getVideoChannelUrlNew(String source) {
		if (TextUtils.isEmpty(source)) {
			return VIDEO_CHANNEL_URL;
		} 
		
		if (source.toLowerCase(Locale.getDefault()).equals(UserInfo.VIDEO_SOURCE_QQ)) {
			return VIDEO_CHANNEL_URL_QQ_2;
		} else {
			return VIDEO_CHANNEL_URL;
		}
	}
	
	/**
	 * Defaults to LOCAL_VIDEO_URL instead of a channel URL, while the matching source returns the
	 * same VIDEO_CHANNEL_URL_QQ_2 as getVideoChannelUrlNew.
	 */
	public static String getVideoContentUrl(String source) {
		if (TextUtils.isEmpty(source)) {
			return LOCAL_VIDEO_URL;
		} 
		
		if (source.toLowerCase(Locale.getDefault()).equals(UserInfo.VIDEO_SOURCE_QQ)) {
			return VIDEO_CHANNEL_URL_QQ_2;
		} else {
			return LOCAL_VIDEO_URL;
		}
	}
	
	public static final String ACTION_LEJIA_CAMERA_ADD = "action.lejia_camera_add"; 
    public static final String ACTION_LEJIA_CAMERA_MOD = "action.lejia_camera_mod";
    public static final String ACTION_LEJIA_CAMERA_DEL = "action.lejia_camera_del";
	
}
