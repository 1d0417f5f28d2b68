/*
 * Serves as an invisible relay screen whose behaviour is picked by the integer "requestCode"
 * extra, which loadViewAndDataAfterOnCreate reads and branches on. For code 888888,
 * startWithPermissions stores a PendingRequest in a static field before starting the activity; the
 * new instance checks that the request matches the permission array, asks for the permissions, and
 * reports the result back through onRequestPermissionsResult. Codes 112 and 113 send the user to
 * the overlay and write-settings screens, then open a call or a monitor in onActivityResult. Code
 * 114 re-picks the current device after device management returns.
 */
package com.velleza.smartrobot.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.Config;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.robotchat.RobotChatActivity;
import com.velleza.smartrobot.utils.TipsUtils;
import com.yzxtcp.tools.CustomLog;

import java.lang.ref.WeakReference;
import java.util.List;

import permissions.dispatcher.PermissionUtils;

/**
 * 用于权限申请及设置页跳转的中转界面
 */
public class LunchModeStartActivityForResultCompatibleActivity extends
		BaseActivity {
	/**
	 * Static because an Intent cannot carry the callback object; it must be set before the
	 * activity starts, because the new instance reads it in loadViewAndDataAfterOnCreate.
	 */
	private static PendingRequest pendingRequest;
	/**
	 * Takes over the static request once it is accepted, so the permission-result callback still
	 * has it after pendingRequest has been cleared.
	 */
	private PendingRequest activeRequest;
	/**
	 * Kept so that onRequestPermissionsResult can check the rationale state of the same
	 * permissions that were requested.
	 */
	private String[] willCheckedPermissions;

	/**
	 * Read from the "requestCode" extra; a missing extra gives 0, which matches no case in
	 * loadViewAndDataAfterOnCreate.
	 */
	int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	void openChat() {
		RobotChatActivity.start(activity, VellezaConfig.getUserId(), null);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference when this instance is destroyed, so the request cannot
		// outlive the screen.
		pendingRequest = null;
		super.onDestroy();
	}

	/**
	 * The key joins the non-empty permission names in order, for example {"a", "", "b"} gives
	 * "ab". If permissions is null or empty, the key is not set, and the receiving instance then
	 * finishes without calling the request.
	 */
	public static void startWithPermissions(Context appCtx, PendingRequest request, String... permissions) {
		if (null != permissions && permissions.length > 0) {
			request.key = "";
			for (String permission: permissions) {
				if (!TextUtils.isEmpty(permission)) {
					request.key += permission;
				}
			}
		}
		// Must be assigned before startActivity, because the started instance reads it during
		// creation.
		pendingRequest = request;
		Intent intent = new Intent(appCtx, LunchModeStartActivityForResultCompatibleActivity.class);
		intent.putExtra("requestCode", 888888);
		intent.putExtra("WillCheckedPermissions", permissions);
		appCtx.startActivity(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onUserInteraction();
		}
		// Both branches return true, so the event counts as consumed whether or not the window
		// handled it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return true;
	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		requestCode = getIntent().getIntExtra("requestCode", 0);

		switch (requestCode) {
			case 113: {
				LunchModePermissions.requestCameraAudioThenStart(this);
				break;
			}
			case 112: {
				LunchModePermissions.requestCameraAudioThenShow(this);
				break;
			}
			// Accepts the stored request only if it exists and its key equals the key rebuilt from
			// the Intent's array the same way startWithPermissions builds it; otherwise the screen
			// closes without calling the request.
			case 888888:
				willCheckedPermissions = getIntent().getStringArrayExtra("WillCheckedPermissions");
				if (null == pendingRequest || null == pendingRequest.key) {
					finish();
					return;
				}
				if (null != willCheckedPermissions && willCheckedPermissions.length > 0) {
					String key = "";
					for (String permission: willCheckedPermissions) {
						if (!TextUtils.isEmpty(permission)) {
							key += permission;
						}
					}
					if (!pendingRequest.key.equals(key)) {
						finish();
						return;
					}
					// Clears the static field before asking the user, so a second launch cannot
					// reuse the same request.
					activeRequest = pendingRequest;
					pendingRequest = null;
					if (PermissionUtils.hasSelfPermissions(this, willCheckedPermissions)) {
						activeRequest.onGranted();
						finish();
					} else {
						// The system must report that a rationale is due and the request must opt
						// in; otherwise the runtime dialog is shown straight away with code
						// 888888.
						if (PermissionUtils.shouldShowRequestPermissionRationale(this, willCheckedPermissions) && activeRequest.shouldShowRationale()) {
							activeRequest.showRationale(new PermissionCallback(this, activeRequest, willCheckedPermissions), willCheckedPermissions);
						} else {
							ActivityCompat.requestPermissions(this, willCheckedPermissions, 888888);
						}
					}
				} else {
					finish();
				}
				break;
			case 115: {
				LunchModePermissions.requestRecordStorage(this);
				break;
			}
			case 114: {
				Intent intent = new Intent(activity, DeviceManageActivity.class);
				startActivityForResult(intent,
						114);
				break;
			}
		}
	}

	/**
	 * Starts a fresh instance with the given code; when called from this activity itself, it also
	 * finishes the current instance.
	 */
	public static void relaunch(Context ctx, int hoverType) {
		Intent intent = new Intent(ctx, LunchModeStartActivityForResultCompatibleActivity.class);
		intent.putExtra("requestCode", hoverType);
		ctx.startActivity(intent);
		if (ctx instanceof LunchModeStartActivityForResultCompatibleActivity) {
			((LunchModeStartActivityForResultCompatibleActivity)ctx).finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every result is first handed to LunchModePermissions; only code 888888 is handled in
		// this method.
		LunchModePermissions.onPermissionResult(this, requestCode, grantResults);

		if (requestCode == 888888) {
			// activeRequest is always set before code 888888 is requested. A denial with no
			// rationale due is reported as never-ask-again; a denial with a rationale due is
			// reported as a plain denial.
			if (PermissionUtils.verifyPermissions(grantResults)) {
				activeRequest.onGranted();
				finish();
			} else {
				if (!PermissionUtils.shouldShowRequestPermissionRationale(this, willCheckedPermissions)) {
					activeRequest.onNeverAskAgain(willCheckedPermissions);
					finish();
				} else {
					activeRequest.onDenied();
					finish();
				}
			}
		}
	}

	/**
	 * Set to true only when the overlay screen is opened first. If overlay is then granted but
	 * write settings is still missing, onActivityResult relaunches once instead of showing a tip.
	 */
	private boolean waitingForSettings = true;  // 从全部设置跳转后强制再跳转到设置界面

	void checkMonitorPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 适配 Android 6.0+ 权限设置
			boolean firstGranted = !Settings.canDrawOverlays(this);
			boolean secondGranted = !Settings.System.canWrite(this);

			if (!firstGranted && !secondGranted) {
				openMonitor();
				return;
			}

			// Overlay is handled before write settings; the result returns as code 113.
			waitingForSettings = firstGranted;
			startActivityForResult(new Intent(firstGranted
							? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
							: Settings.ACTION_MANAGE_WRITE_SETTINGS,
							Uri.parse("package:" + getPackageName())),
							113);
		} else {
			openMonitor();
		}
	}

	void close() {
		finish();
	}


	/**
	 * Holds the activity weakly, so a rationale dialog that keeps this object cannot keep the
	 * finished screen in memory.
	 */
	private static class PermissionCallback implements permissions.dispatcher.PermissionRequest {
		private final WeakReference<LunchModeStartActivityForResultCompatibleActivity> activityRef;
		private PendingRequest request;
		private String[] permissionList;

		private PermissionCallback(LunchModeStartActivityForResultCompatibleActivity activity, PendingRequest pendingRequest, String... permissions) {
			this.activityRef = new WeakReference<>(activity);
			this.request = pendingRequest;
			this.permissionList = permissions;
		}
	}

	/**
	 * key is filled in by startWithPermissions and compared by the started instance. showRationale
	 * and onNeverAskAgain do nothing unless a subclass overrides them.
	 */
	public abstract static class PendingRequest {
		String key;

		public abstract boolean shouldShowRationale();

		public abstract void onGranted();

		public abstract void onDenied();

		public void showRationale(permissions.dispatcher.PermissionRequest request, String... permissions) {
		}

		public void onNeverAskAgain(String... permissions) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 113:
			case 112:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Here the names match their meaning, unlike in checkMonitorPermission and
					// checkCallPermission.
					boolean firstGranted = Settings.canDrawOverlays(this);
					boolean secondGranted = Settings.System.canWrite(this);

					if (firstGranted && secondGranted) {
						waitingForSettings = false;
						if (requestCode == 113) {
							openMonitor();
						} else {
							openCall();
						}
					} else if (firstGranted && !secondGranted && waitingForSettings) {
						waitingForSettings = false;
						relaunch(this, requestCode);
						finish();
					} else {
						waitingForSettings = true;
						String message = getString(R.string.tips_no_permissions_do_this_opreate);
						// Points just past the colon and one more character, where the formatted
						// type begins. For a message of the form "X: %s", the colon is at 1, so
						// the index is 3, which is where the inserted name starts.
						int index = message.indexOf(':')+2;
						// Names the overlay permission if it is still missing; otherwise it names
						// write settings.
						String type = getString(!firstGranted?R.string.permission_overlay_window:R.string.permission_write_settings);

						SpannableStringBuilder builder = new SpannableStringBuilder(String.format(message, type));
						builder.setSpan(new ForegroundColorSpan(0xffe88d7f), index, index + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						TipsUtils.showTips(this, builder);
						finish();
					}
					return;
				}
				break;
			case 114:
				// 从设备管理界面返回
				List<Device_Bind> allDeviceBinds = VellezaConfig.getList(Config.DeviceBinds, Device_Bind.class);
				if (VellezaConfig.checkDeviceBinds(this, allDeviceBinds)) {
					VellezaUser user = VellezaConfig.getObject(Config.CurUser, VellezaUser.class);
					// 自动选择当前设备
					Device_Bind curDeviceBind = VellezaConfig.getObject(Config.CurDeviceBind, Device_Bind.class);
					Device_Bind firstDeviceBind = null;
					int allDisableCount = 0, disableCount = 0;
					// A saved current device that belongs to another login name is dropped and
					// cleared from the config.
					if (curDeviceBind != null && !curDeviceBind.LoginName.equals(user.getLoginName())) { //非当前用户设备的去除
						curDeviceBind = null;
						VellezaConfig.putObject(Config.CurDeviceBind, (Object) null);
					}
					// Only enabled or main binds count. The loop stops at the first bind whose
					// serial matches the current one, or at the first eligible bind when there is
					// no current one. Example: current serial S with binds [A, S]: A makes
					// allDisableCount 1 and disableCount 1, and S makes allDisableCount 2 and
					// stops the loop.
					for (Device_Bind deviceBind : allDeviceBinds) {
						if (deviceBind.IsEnable || deviceBind.IsMain) {
							allDisableCount++;
							if (curDeviceBind != null && !curDeviceBind.Serialnumber.equals(deviceBind.Serialnumber)) {
								disableCount ++;
							}
							if (firstDeviceBind == null) {
								firstDeviceBind = deviceBind;
							}
							if (curDeviceBind == null || curDeviceBind.Serialnumber.equals(deviceBind.Serialnumber)) {
								curDeviceBind = deviceBind;
								break;
							}
						}
					}
					// Equal counts mean no eligible bind matched the current serial (including
					// when there are no eligible binds, 0 == 0), so the first eligible bind is
					// chosen instead, or null if there is none.
					if (allDisableCount == disableCount) {
						curDeviceBind = null;
					}
					if (curDeviceBind == null && firstDeviceBind != null) {
						curDeviceBind = firstDeviceBind;
					}
					VellezaConfig.switchCurrentDevice(curDeviceBind);
					if (VellezaConfig.checkDeviceBinds(this, allDeviceBinds)) {
						finish();
					}
				}
				// the robot now current, none after the last unbind
				sendBroadcast(new Intent(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED));
				// The broadcast is sent whether or not the bind check passed.
				return;
		}
	}

	private void openMonitor() {
		// Passing false skips the SIM check and rejects 2G networks; the screen finishes in every
		// path.
		if (!checkCallAvailable(this, false)) {
			finish();
			return;
		}
		Device device = VellezaConfig.getCurrentDevice();
		if (device != null) {
			// Binds of the JiaYuan type open JiaYuanVideoMonitorActivity; all other types open
			// VideoMonitorActivity.
			Intent intent = new Intent(this, VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType() == device.getDeviceTypeID() ? JiaYuanVideoMonitorActivity.class : VideoMonitorActivity.class);
			intent.putExtra("userId", VellezaConfig.getUserId());
			intent.putExtra("isMonitor", true);
			startActivityWithAnimation(intent);
		}
		finish();
	}

	void checkCallPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 适配 Android 6.0+ 权限设置
			boolean firstGranted = !Settings.canDrawOverlays(this);
			boolean secondGranted = !Settings.System.canWrite(this);

			if (!firstGranted && !secondGranted) {
				openCall();
				return;
			}

			waitingForSettings = firstGranted;
			startActivityForResult(new Intent(firstGranted
							? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
							: Settings.ACTION_MANAGE_WRITE_SETTINGS,
							Uri.parse("package:" + getPackageName())),
							112);
		} else {
			openCall();
		}
	}

	private void openCall() {
		if (!checkCallAvailable(this, false)) {
			finish();
			return;
		}
		Device device = VellezaConfig.getCurrentDevice();
		if (device != null) {
			Intent intent = new Intent(this, VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType() == device.getDeviceTypeID() ? JiaYuanVideoMonitorActivity.class : VideoMonitorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //把之前的activity拿到前台
			// The device serial number is sent as user name, user ID and phone number alike, while
			// the monitor path sends the logged-in user ID instead.
			String serialNumber = device.getSerialNumber();
			intent.putExtra("userName", serialNumber);
			intent.putExtra("userId", serialNumber);
			intent.putExtra("call_phone", serialNumber);
			intent.putExtra("isMonitor", false); //是否为监护
			startActivityWithAnimation(intent);
		}
		finish();
	}

    /**
     * Networks of type 0 always fail. Type 2 fails only when isJiaYuan is false. A JiaYuan check
     * accepts 2G but also needs the SIM state to be ready.
     */
    public static boolean checkCallAvailable(Context context, boolean isJiaYuan) {
		// 先判断网络
		int networkType = getNetworkType(context);
        if (0 == networkType) {
			TipsUtils.showTips(context, "网络连接错误，请检查网络是否已连接");
            return  false;
        } else if (2 == networkType && !isJiaYuan) {
			TipsUtils.showTips(context, "呼叫失败(网络状态差)");
            return false;
        }
        if (!isJiaYuan) {
            return  true;
        } else {
			// 判断SIM卡状态是否错误
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyManager.SIM_STATE_READY != telephonyManager.getSimState()) {
				TipsUtils.showTips(context, "SIM 卡状态错误");
                return false;
			}
        }

		return true;
    }

	/**
	 * [获取当前网络连接的类型信息] 0 未连接网络, 1 WIFI, 2 2G 移动网络, 3 3G/4G 移动网络或其他网络, 4 EtherNet
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;
		int netSubType = -1;
		final NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
		if (activeNetworkInfo != null) {
			netSubType = activeNetworkInfo.getSubtype();
			CustomLog.v("getCurrentNetWorkType getTypeName():"
					+ activeNetworkInfo.getTypeName());
			CustomLog.v("getCurrentNetWorkType getSubtype():"
					+ activeNetworkInfo.getSubtype());
		} else {
			CustomLog.v("activeNetInfo == null");
		}
		// A network that exists but is not connected leaves the result at 0. Type names are
		// matched case-insensitively, and any other connected type counts as 3.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			if ("WIFI".equalsIgnoreCase(activeNetworkInfo.getTypeName())) {
				// WiFi
				netType = 1;
			} else if (activeNetworkInfo.getTypeName() != null && activeNetworkInfo.getTypeName().toLowerCase().contains("mobile")) {
				// Only the listed 2G subtypes give 2; any other mobile subtype counts as 3G/4G or newer.
				netType = netSubType == TelephonyManager.NETWORK_TYPE_GPRS
						|| netSubType == TelephonyManager.NETWORK_TYPE_EDGE
						|| netSubType == TelephonyManager.NETWORK_TYPE_CDMA
						|| netSubType == TelephonyManager.NETWORK_TYPE_1xRTT
						|| netSubType == TelephonyManager.NETWORK_TYPE_IDEN
						|| netSubType == TelephonyManager.NETWORK_TYPE_GSM
				? 2 : 3;
			} else if (activeNetworkInfo.getTypeName() != null && activeNetworkInfo.getTypeName().toUpperCase().contains("ETHERNET")) {
				netType = 4;
			} else {
				netType = 3;
			}
		}
		return netType;
	}

	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

}
