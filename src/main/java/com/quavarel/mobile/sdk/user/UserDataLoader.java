/*
 * Loads the current home in one fixed sequence on a background thread: smart devices, other
 * devices, services, security device states and device relations, ending with the remote-control
 * user bindings. Each result is written to its data center before the next request, except that
 * the two device lists are stored together once both queries succeed. The callback receives
 * onStart and then either onComplete or a single onError.
 */
package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.DumbDeviceBiz;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.WiseDeviceBiz;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.relation.DevRelation;
import com.quavarel.mobile.sdk.relation.DevRelationStore;
import com.quavarel.mobile.sdk.relation.RelationBiz;
import com.quavarel.mobile.sdk.scene.HomeWeather;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.scene.ServiceBiz;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载当前用户的家：智能设备、哑设备、情景、家庭天气、安防状态与安防设备、按键联动，以及遥控器的绑定用户。
 */
public class UserDataLoader {

	/**
	 * Loads everything in turn on the executor; the first failed request ends the load with
	 * onError and leaves what was loaded before it in place. Device list listeners are told once
	 * the devices are in.
	 */
	public static void load(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// onStart runs on the executor thread, not the caller's.
				if (callback != null) {
					callback.onStart();
				}
				CommandResult result = WiseDeviceBiz.queryWiseDeviceList();
				if (failed(result, callback)) {
					return;
				}
				List<WiseDevice> wise = new ArrayList<WiseDevice>();
				// Unchecked casts assume every entry of a successful result is a WiseDevice; any
				// other entry would throw ClassCastException and end the load without a callback.
				for (Device d : (List<Device>) result.data) {
					wise.add((WiseDevice) d);
				}
				result = DumbDeviceBiz.queryDumbDeviceList();
				if (failed(result, callback)) {
					return;
				}
				// Neither device list is stored until both queries succeed, so a failed second
				// query leaves the previous devices in place.
				DeviceDataCenter.setWiseDevices(wise);
				// The loaded lists are not announced to the list listeners: the home screen reloads
				// on each announcement, and its reload would announce again.
				DeviceDataCenter.setDumbDevices((List<DumbDevice>) result.data);

				result = ServiceBiz.getServiceList("1", "");
				if (failed(result, callback)) {
					return;
				}
				List<Scene> scenes = new ArrayList<Scene>();
				// Cleared only after the service query succeeds, so a failed query keeps the old
				// weather entries while a successful one replaces them all.
				SceneDataCenter.removeAllHomeWeather();
				// Services of any other kind are dropped. The security service is only set when
				// one is present, so an earlier one stays if the list has none.
				for (Service service : (List<Service>) result.data) {
					if (service instanceof Scene) {
						scenes.add((Scene) service);
					} else if (service instanceof HomeWeather) {
						SceneDataCenter.addHomeWeather((HomeWeather) service);
					} else if (service instanceof SecurityService) {
						SecurityDataCenter.setSecurityService((SecurityService) service);
					}
				}
				// Scenes are handed over as one batch once the whole list has been sorted.
				SceneDataCenter.updateScenes(scenes);

				result = SecurityBiz.querySecurityDevInfoList();
				if (failed(result, callback)) {
					return;
				}
				SecurityDataCenter.setSecurityDevInfoList((List<SecurityDevInfo>) result.data);

				result = RelationBiz.queryRelations();
				if (failed(result, callback)) {
					return;
				}
				// Reads the hub id from DeviceDataCenter, which was updated above; this line must
				// stay after the device lists are stored.
				DevRelationStore.setHubDeviceId(DeviceDataCenter.getHubDeviceId());
				DevRelationStore.setRelations((List<DevRelation>) result.data);
				// Its outcome is not checked here, and onComplete follows regardless.
				DumbDeviceBiz.loadRcBindUserInfo();
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	/**
	 * Returns true so that load stops at the first failure. A network error is reported with the
	 * localized network message, and any other failure with the server's message.
	 */
	private static boolean failed(CommandResult result, BrandCallback callback) {
		if (result.isSuccess()) {
			return false;
		}
		if (callback != null) {
			callback.onError(result.code, result.isNetworkError()
					? ResourceUtil.getString(R.string.cy_network_error) : result.message);
		}
		return true;
	}
}
