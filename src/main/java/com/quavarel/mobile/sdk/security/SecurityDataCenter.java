/*
 * Holds process-wide static security state: the current SecurityService, three lists (security
 * device info, camera app info and LejiaCamera entries) and a camera key string. A dedicated lock
 * guards the service reference, and each list is guarded by synchronizing on the list itself.
 * Setters replace a list's contents in place instead of swapping the reference, so each list's
 * lock object stays the same. clear empties the three lists but leaves the service and the key as
 * they are.
 */
package com.quavarel.mobile.sdk.security;

import com.quavarel.mobile.sdk.CySmarthomeContentProvider;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.scene.SecurityService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityDataCenter {

	private static SecurityService mSecurityService;
	/**
	 * Separate monitor for the service because that field is reassigned and so cannot act as a
	 * stable lock.
	 */
	private static final Object mSecurityServiceLock = new Object();
	
	private static List<SecurityDevInfo> mSecurityDevInfoList = new ArrayList<SecurityDevInfo>();//安防设备属性列表
	private static List<CameraAppInfo> mCameraAppInfoList = new ArrayList<CameraAppInfo>();//App关联的摄像机列表
	private static List<LejiaCamera> mLejiaCameraInfoList = new ArrayList<LejiaCamera>();//绑定到乐嘉账号的摄像机信息

	/**
	 * Volatile and accessed without locking, so each read sees the latest write from any thread.
	 */
	private static volatile String mCameraSecretKey = "";
	public static void clear() {
		synchronized (mSecurityDevInfoList) {
			mSecurityDevInfoList.clear();
		}
		synchronized (mCameraAppInfoList) {
			mCameraAppInfoList.clear();
		}
		synchronized (mLejiaCameraInfoList) {
			mLejiaCameraInfoList.clear();
		}
	}
	
	public static SecurityService getSecurityService() {
		synchronized (mSecurityServiceLock) {
			return mSecurityService;
		}
	}

	public static void setSecurityService(SecurityService securityService) {
		synchronized (mSecurityServiceLock) {
			mSecurityService = securityService;
		}
	}

	/**
	 * Reports security as closed when no service has been set.
	 */
	public static boolean isSecurityOpen() {
		synchronized (mSecurityServiceLock) {
			return null == mSecurityService ? false : mSecurityService.isStatusOn();
		}
	}

	public static void setSecurityOpen(boolean isSetOpen) {
		synchronized (mSecurityServiceLock) {
			if (null != mSecurityService) {
				mSecurityService.setStatus(isSetOpen);
			}
		}
	}

	public static void setSecurityDevInfoList(List<SecurityDevInfo> securityDevInfoList) {
		synchronized (mSecurityDevInfoList) {
			// Clearing first makes this a full replacement. The device info, camera app and
			// LejiaCamera lists all follow this rule, and null or empty input leaves the list
			// empty.
			mSecurityDevInfoList.clear();
			if(securityDevInfoList != null && securityDevInfoList.isEmpty() == false) {
				mSecurityDevInfoList.addAll(securityDevInfoList);
			}
		}
	}
	
	public static List<SecurityDevInfo> getSecurityDevInfoList() {
		synchronized (mSecurityDevInfoList) {
			return mSecurityDevInfoList;
		}
	}

	public static void setCameraAppInfoList(List<CameraAppInfo> cameraAppInfoList) {
		synchronized (mCameraAppInfoList) {
			mCameraAppInfoList.clear();
			if(cameraAppInfoList != null && cameraAppInfoList.isEmpty() == false) {
				mCameraAppInfoList.addAll(cameraAppInfoList);
			}
		}
	}
	
	public static List<CameraAppInfo> getCameraAppInfos() {
		synchronized (mCameraAppInfoList) {
			return mCameraAppInfoList;
		}
	}
	
	public static void setLejiaCameraInfoList(List<LejiaCamera> lejiaCameraInfos) {
		synchronized (mLejiaCameraInfoList) {
			mLejiaCameraInfoList.clear();
			if(lejiaCameraInfos != null && lejiaCameraInfos.isEmpty() == false) {
				mLejiaCameraInfoList.addAll(lejiaCameraInfos);
			}		
		}
	}
	
	/**
	 * Upsert keyed by camera ID. On a match, copyFrom updates the existing object in place;
	 * otherwise the new camera is appended.
	 */
	public static void addLejiaCameraInfo(LejiaCamera lejiaCamera) {
		synchronized (mLejiaCameraInfoList) {
			boolean exist = false;
			for(LejiaCamera camera : mLejiaCameraInfoList) {
				if(camera.getCameraID().equals(lejiaCamera.getCameraID())) {
					camera.copyFrom(lejiaCamera);
					exist = true;
					break;
				}
			}
			if(exist == false) {
				mLejiaCameraInfoList.add(lejiaCamera);
			}	
		}
	}
	
	/**
	 * Changes only the first entry whose ID matches, and does nothing when no entry matches.
	 */
	public static void modifyLejiaCameraInfo(String cameraID, String devName, String cameraUser, String cameraPwd) {
		synchronized (mLejiaCameraInfoList) {
			for(LejiaCamera camera : mLejiaCameraInfoList) {
				if(camera.getCameraID().equals(cameraID)) {
					camera.setDevName(devName);
					camera.setUserName(cameraUser);
					camera.setPassword(cameraPwd);
					break;
				}
			}
		}
	}
	
	/**
	 * Removes through the iterator so the removal does not disturb the loop, and stops after the
	 * first match.
	 */
	public static void delLejiaCameraInfo(String cameraID) {
		synchronized (mLejiaCameraInfoList) {
			Iterator<LejiaCamera> iterator = mLejiaCameraInfoList.iterator();
			while(iterator.hasNext()) {
				LejiaCamera camera = iterator.next();
				if(camera.getCameraID().equals(cameraID)) {
					iterator.remove();
					break;
				}
			}
		}
	}
	
	public static List<LejiaCamera> getLejiaCameraInfoList() {
		// Static fields are per process, so the main process answers from its own list and returns
		// the held object itself.
		if( LejiaCameraHelper.isMainProcess(SdkManager.getContext())) {
			synchronized (mLejiaCameraInfoList) {
				return mLejiaCameraInfoList;
			}
		} else {
			// Other processes read the list through the content provider
			Object object = CySmarthomeContentProvider.query(SdkManager.getContext(), 2L);
			return (List<LejiaCamera>) object;
		}
	}
	
	public static void setCameraSecretKey(String key) {
		mCameraSecretKey = key;
	}
	
	public static String getCameraSecretKey() {
		return mCameraSecretKey;
	}
	
}
