package com.quavarel.mobile.sdk.security;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 摄像机相关的进程判断（摄像机的视频在单独的进程中运行）
 */
public class LejiaCameraHelper {

	/**
	 * Whether this process is the app's main one (its name is the package name). A process that
	 * cannot be found counts as the main one.
	 */
	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.pid == pid) {
					return context.getPackageName().equals(p.processName);
				}
			}
		}
		return true;
	}
}
