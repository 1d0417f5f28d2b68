package com.quavarel.mobile.sdk.security;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.msg.AlarmClearMsg;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.msg.AllAlarmClearMsg;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.user.UserDataLoader;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Security management
 */
public class SecurityMgr {

	/**Local alarm record**/
	public static HashMap<String, SecurityDevInfo> devAlarmRecord = new HashMap<String, SecurityDevInfo>();

	/**Alarm listener list**/
	private static Set<SecurityAlarmListener> mSecurityAlarmListeners = new HashSet<SecurityAlarmListener>();

	/**
	 * Drops every alarm record and every registered listener; listeners must be added again
	 * afterwards.
	 */
	public static void clear() {
		devAlarmRecord.clear();
		synchronized (mSecurityAlarmListeners) {
			mSecurityAlarmListeners.clear();
		}
	}
	
	public static void loadData(BrandCallback callback) {
		UserDataLoader.load(callback);
	}
	
	/**
	 * Whether security is open, read from the locally kept status
	 * 
	 * @return true if security is open, false otherwise
	 */
	public static boolean isSecurityOpen() {
		// Reads only the locally kept status, with no server call, and is false while no
		// SecurityService is set. Use queryOpenStatus to ask the server.
		return SecurityDataCenter.isSecurityOpen();
	}
	
	/**
	 * Access to security status
	 * 
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success, returns whether security is open</li>
	 * 		<li>DataCallback.onError Failure</li>
	 * <ol>
	 */
	public static void queryOpenStatus(final DataCallback<Boolean> callback) {
		// All async calls in this class share one contract. First onStart, then exactly one of
		// onError or onSuccess/onComplete, all run inside the task given to AsyncExecutor. A null
		// callback is allowed and makes the call fire-and-forget.
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null) {
					callback.onStart();
				}
				CommandResult result = SecurityBiz.queryOpenStatus();
				// Network failures report the local network-error string. Other failures pass on
				// the server's code and message unchanged.
				if(result.isNetworkError()) {
					if(callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if(!result.isSuccess()) {
					if(callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
					
				if(callback != null) {
					// The reported value is read from SecurityDataCenter, not from result.data,
					// and is false when no SecurityService is set.
					callback.onSuccess(SecurityMgr.isSecurityOpen());
				}
			}
		});
	}
	
	/**
	 * Open security
	 *
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void open(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null) {
					callback.onStart();
				}
				CommandResult result = SecurityBiz.openSecurity();
				if(result.isNetworkError()) {
					if(callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if(!result.isSuccess()) {
					if(callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				
				// The local status changes only after the server accepts the request, and before
				// onComplete, so the callback already sees it open. It stays unchanged when no
				// SecurityService is set.
				SecurityDataCenter.setSecurityOpen(true);
				
				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}
	
	/**
	 * Closed security
	 * 
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void close(final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null) {
					callback.onStart();
				}
				CommandResult result = SecurityBiz.closeSecurity();
				if(result.isNetworkError()) {
					if(callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}
				
				if(!result.isSuccess()) {
					if(callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				
				// Same order as open: the local status turns off only on success, before
				// onComplete.
				SecurityDataCenter.setSecurityOpen(false);
				
				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	/**
	 * Query security equipment properties
	 *
	 * @param devId Equipment number
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void querySecurityDevInfo(final String devId, final DataCallback<SecurityDevInfo> callback) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			CommandResult result = SecurityBiz.querySecurityDevInfo(devId);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}
			
			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}
					
				if(callback != null) {
					// On success result.data must hold a SecurityDevInfo; the cast is not checked
					// beforehand.
					callback.onSuccess((SecurityDevInfo) result.data);
				}
			}
		});
	}

	/**
	 * Clear the sensor device alarm
	 *
	 * @param devId Equipment number
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void clearSensorDevAlarm(final String devId, final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			// Only the server is asked to clear. devAlarmRecord is not touched here; only
			// notifyAlarmClear and notifyAllAlarmClear remove entries.
			CommandResult result = SecurityBiz.clearSensorDevAlarm(devId);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}

			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}

				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	/**
	 * Clear lock alarm
	 *
	 * @param devId Equipment number
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void clearLockAlarm(final String devId, final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if(callback != null) {
					callback.onStart();
				}
				// As with sensors, the local alarm record is left as it is.
				CommandResult result = SecurityBiz.clearLockAlarm(devId);
				if(result.isNetworkError()) {
					if(callback != null) {
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
					return;
				}

				if(!result.isSuccess()) {
					if(callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	/**
	 * Query security device property list
	 *
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void querySecurityDevInfoList(final DataCallback<List<SecurityDevInfo>> callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
		if(callback != null) {
			callback.onStart();
		}
		CommandResult result = SecurityBiz.querySecurityDevInfoList();
		if(result.isNetworkError()) {
			if(callback != null) {
				callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
			}
			return;
		}

		if(!result.isSuccess()) {
			if(callback != null) {
				callback.onError(result.code, result.message);
			}
			return;
		}

			if(callback != null) {
				// The cast is unchecked, and the list goes only to the caller. The copy held by
				// SecurityDataCenter is not replaced here.
				callback.onSuccess((List<SecurityDevInfo>) result.data);
			}
		
			}
		});
	}
	
	/**
	 * Obtain security equipment properties
	 * 
	 * @return Security device property list
	 */
	public static List<SecurityDevInfo> getSecurityDevInfoList() {
		// Returns the list cached in SecurityDataCenter without a server call. It is the live
		// list, not a copy.
		return SecurityDataCenter.getSecurityDevInfoList();
	}

	/**
	 * Querying sensor equipment trigger record
	 * 
	 * @param devId Equipment number
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void querySensorDevTriggerRecordList(final String devId, final DataCallback<List<SensorDevTriggerRecord>> callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			CommandResult result = SecurityBiz.querySensorDevTriggerRecordList(devId);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}

			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}

				if(callback != null) {
					// Records go only to the callback and are not cached anywhere.
					callback.onSuccess((List<SensorDevTriggerRecord>) result.data);
				}
			}
		});
	}
	
	/**
	 * Query cameras bound to the lejia account
	 *
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void queryLejiaCameraInfoList(final DataCallback<List<LejiaCamera>> callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			// Results go only to the caller; SecurityDataCenter's Lejia camera list is not
			// refreshed here.
			CommandResult result = SecurityBiz.queryLejiaCameraInfoList();
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}

			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}

				if(callback != null) {
					callback.onSuccess((List<LejiaCamera>) result.data);
				}
			}
		});
	}
	
	/**
	 * Camera binding to the lejia account number
	 *
	 * @param cameraID Camera ID
	 * @param devName Device name
	 * @param cameraUser Camera account
	 * @param cameraPwd Camera password
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void addLejiaCamera(final String cameraID, final String devName, final String cameraUser, final String cameraPwd,
			final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			// Only the server request is sent. The camera list in SecurityDataCenter is not
			// updated by this call.
			CommandResult result = SecurityBiz.addLejiaCamera(cameraID, devName, cameraUser, cameraPwd);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}

			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}

				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}
	
	/**
	 * Modify binding to lejia account number
	 *
	 * @param cameraID Camera ID
	 * @param devName Device name
	 * @param cameraUser Camera account
	 * @param cameraPwd Camera password
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void modifyLejiaCamera(final String cameraID, final String devName, final String cameraUser, final String cameraPwd,
			final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			// Only the server is changed. The local entry still holds the old name, user and
			// password unless modifyLejiaCameraInfo is called.
			CommandResult result = SecurityBiz.modifyLejiaCamera(cameraID, devName, cameraUser, cameraPwd);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}
			
			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}
					
				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}
	
	/**
	 * Unbind the camera of the lejia account
	 *
	 * @param cameraID Camera ID
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onComplete Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void delLejiaCamera(final String cameraID, final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			// The local camera entry stays until delLejiaCameraInfo is called.
			CommandResult result = SecurityBiz.delLejiaCamera(cameraID);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}
			
			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}
					
				if(callback != null) {
					callback.onComplete();
				}
			}
		});
	}
	
	/**
	 * Query lock open records
	 *
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void queryLockOpenRecordList(final String devId, final DataCallback<List<LockRecord>> callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			CommandResult result = SecurityBiz.queryLockOpenRecordList(devId);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}

			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}

				if(callback != null) {
					callback.onSuccess((List<LockRecord>) result.data);
				}
			}
		});
	}
	
	/**
	 * Query lock alert records
	 *
	 * @param callback callback
	 * <ol>
	 * 		<li>DataCallback.onStart Start</li>
	 * 		<li>DataCallback.onSuccess Success</li>
	 * 		<li>DataCallback.onError Failed to properly handle the error</li>
	 * <ol>
	 */
	public static void queryLockAlertRecordList(final String devId,  final DataCallback<List<LockRecord>> callback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
			if(callback != null) {
				callback.onStart();
			}
			CommandResult result = SecurityBiz.queryLockAlertRecordList(devId);
			if(result.isNetworkError()) {
				if(callback != null) {
					callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
				}
				return;
			}

			if(!result.isSuccess()) {
				if(callback != null) {
					callback.onError(result.code, result.message);
				}
				return;
			}

				if(callback != null) {
					callback.onSuccess((List<LockRecord>) result.data);
				}
			}
		});
	}

	/**
	 * Adds an alarm listener
	 * <ul>
	 * 		<li>SecurityAlarmListener.onAlarmTrigger Alarm triggered</li>
	 * 		<li>SecurityAlarmListener.onAlarmClear Alarm cleared</li>
	 * 		<li>SecurityAlarmListener.onAllAlarmClear All alarms cleared</li>
	 * </ul>
	 *
	 * @param listener Alarm listener
	 */
	public static void addSecurityAlarmListener(SecurityAlarmListener listener) {
		// Backed by a HashSet, so adding the same listener twice registers it once.
		synchronized (mSecurityAlarmListeners) {
			mSecurityAlarmListeners.add(listener);
		}
	}

    /**
     * Removes the specified Alarm listener
     *
     * @param listener Alarm listener
     */
    public static void removeListener(SecurityAlarmListener listener){
        // Removing a listener that was never added has no effect.
        synchronized (mSecurityAlarmListeners){
            mSecurityAlarmListeners.remove(listener);
        }
    }

	/**
	 * Alarm listener
	 */
	public interface SecurityAlarmListener {

		/**
		 * Alarm callback has been triggered
		 *
		 * @param msg
		 */
		public void onAlarmTrigger(AlarmTriggerMsg msg);

		/**
		 * Alarm cleared callback
		 *
		 * @param msg
		 */
		public void onAlarmClear(AlarmClearMsg msg);

		/**
		 * All alerts cleared callback
		 *
		 * @param msg
		 */
		public void onAllAlarmClear(AllAlarmClearMsg msg);
	}

	/**
	 * Records the triggered alarm locally and notifies the listeners
	 *
	 * @param alarmTriggerMsg Alarm trigger message
	 */
	public static void notifyAlarmOccur(AlarmTriggerMsg alarmTriggerMsg) {
		// A fresh record holding only the device ID, alarm flag and last alarm time replaces any
		// earlier record for that device.
		SecurityDevInfo securityDevInfo = new SecurityDevInfo();
		securityDevInfo.setDevId(alarmTriggerMsg.getDevId());
		securityDevInfo.setAlarm(true);
		securityDevInfo.setLastAlarmTime(alarmTriggerMsg.getTime());
		devAlarmRecord.put(alarmTriggerMsg.getDevId(), securityDevInfo);

		// Listeners run on the caller's thread while the set's monitor is held. They must not add
		// or remove listeners from inside the callback, since that changes the set during
		// iteration. Other threads doing so wait until every listener has returned.
		synchronized (mSecurityAlarmListeners) {
			for (SecurityAlarmListener l : mSecurityAlarmListeners) {
				l.onAlarmTrigger(alarmTriggerMsg);
			}
		}
	}

	/**
	 * Removes the cleared alarm from the local record and notifies the listeners
	 *
	 * @param alarmClearMsg Alarm clear message
	 */
	public static void notifyAlarmClear(AlarmClearMsg alarmClearMsg) {
		// Removed before listeners run, so they see the device without an alarm record; an unknown
		// ID is a no-op.
		devAlarmRecord.remove(alarmClearMsg.getDevId());

		synchronized (mSecurityAlarmListeners) {
			for (SecurityAlarmListener l : mSecurityAlarmListeners) {
				l.onAlarmClear(alarmClearMsg);
			}
		}
	}

	/**
	 * Clears all local alarm records and notifies the listeners
	 *
	 * @param msg
	 */
	public static void notifyAllAlarmClear(AllAlarmClearMsg msg) {
		// Cleared before listeners run, so they already see an empty devAlarmRecord.
		devAlarmRecord.clear();

		synchronized (mSecurityAlarmListeners) {
			for (SecurityAlarmListener l : mSecurityAlarmListeners) {
				l.onAllAlarmClear(msg);
			}
		}
	}
	
}
