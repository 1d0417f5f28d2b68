/*
 * Starts and tears down the SDK. init keeps the application context that getContext hands to the
 * rest of the SDK, turns off file and network logging and fills AppEnv. In the main process it
 * then registers message handlers before opening the server connection. reconnect and logout both
 * disconnect and then wipe session state through clearSessionData; only reconnect opens a new
 * connection, which it posts to the main thread. getContext throws until init has run.
 */
package com.quavarel.mobile.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavarel.mobile.sdk.conn.ConnectionManager;
import com.quavarel.mobile.sdk.conn.ServerHosts;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.log.LogType;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.quavarel.mobile.sdk.msg.handler.MessageHandlerRegistry;
import com.quavarel.mobile.sdk.msg.handler.NewDeviceMessageHandler;
import com.quavarel.mobile.sdk.msg.handler.SecurityMessageHandler;
import com.quavarel.mobile.sdk.msg.handler.SosMessageHandler;
import com.quavarel.mobile.sdk.relation.DevRelationStore;
import com.quavarel.mobile.sdk.relation.TimeRelationStore;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.security.LejiaCameraHelper;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.user.UserCache;
import com.quavarel.mobile.sdk.user.UserSession;

public class SdkManager {

	private static Context appContext;
	
	public static void init(Context context, int appId) {
		appContext = context.getApplicationContext();
		
		LogManager.init(context);
		LogManager.setLogEnabled(LogType.FILE, false);
		LogManager.setLogEnabled(LogType.NETWORK, false);
		
		AppEnv.init(context, appId);
		
        // Outside the main process no handlers are registered and no connection is opened.
        // Exceptions from the call below are printed and swallowed, so init still returns.
        if (!LejiaCameraHelper.isMainProcess(context)) {
            try {
                com.dalvafen.a_2.a(context, true, new String[]{"IOTCAPIs", "RDTAPIs", "encoderaudio", "smartlink", "avutil", "swresample", "swscale", "avcodec", "avformat", "jnnat", "JAVideo"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registerMessageHandlers();
            ConnectionManager.getInstance().connect();
        }
		
	}
	
	/**
	 * Called by AppEnv.setProductProvider when the provider changes. The disconnect and the
	 * clearing finish on the caller's thread, and the new connect runs on the main thread at least
	 * 100 ms later.
	 */
	public static void reconnect() {
		// 断开连接
		ConnectionManager.getInstance().disconnect();
		// 清除数据
		clearSessionData();
		// 重连
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ConnectionManager.getInstance().connect();
			}
		}, 100);
	}
	
	/**
	 * Resets the login flag, the ServerHosts domain, host, port and base URLs, the user caches,
	 * the share-message listeners, and the device, scene, security and relation stores, including
	 * the hub device id.
	 */
	private static void clearSessionData() {
		UserSession.setLoggedIn(false);
		ServerHosts.setServerDomain("");
		ServerHosts.setServerHost("");
		ServerHosts.setServerPort(0);
		ServerHosts.setApkServerUrl("");
		ServerHosts.setAppServerUrl("");
		ServerHosts.setVideoServerUrl("");
		ServerHosts.setFileServerUrl("");
		
		UserCache.cachedUsers.clear();
		UserCache.relatedUsers.clear();
		
		ShareMsgDataCenter.clearListeners();
		DeviceDataCenter.clear();
		DeviceMgr.clear();
		SceneDataCenter.clear();
		SecurityDataCenter.clear();
		SecurityMgr.clear();
		DevRelationStore.clear();
		DevRelationStore.setHubDeviceId(null);
		TimeRelationStore.clear();
	}
	
	/**
	 * 退出登录时调用
	 */
	public static void logout() {
		// Restores the uncaught-exception handler before disconnecting; unlike reconnect, nothing
		// connects again afterwards.
		LogManager.restoreUncaughtHandler();
		
		ConnectionManager.getInstance().disconnect();
		
		clearSessionData();
	}
	
	public static Context getContext() {
		if (appContext == null) {
			throw new IllegalStateException("Pls call QuavaRelSDK.init(Context context) for initializing.");
		}
		return appContext;
	}
	
	private static void registerMessageHandlers() {
        MessageHandlerRegistry.register();
        SecurityMessageHandler.register();
        SosMessageHandler.register();
        NewDeviceMessageHandler.register();
	}
}
