/*
 * Keeps the SDK's in-memory device registry in static fields: a list of smart (wise) devices, a
 * list of dumb devices, the hub device picked from the smart list, and a map from remote-control
 * key numbers to user mobile numbers. Device methods share the class lock, and list getters return
 * copies so callers can iterate without holding it. Changes made through updateDevice, addDevice
 * and removeDeviceById end with a call to DeviceMgr.notifyDevListDataChangedListener.
 * setWiseDevices also pushes the hub's online state to ConnectionManager.
 */
package com.quavarel.mobile.sdk.dev;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.conn.ConnectionManager;
import com.quavarel.mobile.sdk.conn.HubStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * 设备数据中心，集中管理所有设备数据
 * 
 */
public class DeviceDataCenter {
	
	/**
	 * 智能设备列表 
	 */
	private static List<WiseDevice> mWiseDevices = new ArrayList<WiseDevice>();
	
	/**
	 * 哑设备列表
	 */
	private static List<DumbDevice> mDumbDevices = new ArrayList<DumbDevice>();
	
	/**
	 * 中心设备 
	 */
	private static WiseDevice mHubDevice;

	/**
	 * 遥控器绑定用户列表，按键编号 - 用户手机号
	 */
	private static ConcurrentHashMap<String, String> mRcBindUserInfo = new ConcurrentHashMap<String, String>();
	
	/**
	 * 清空
	 */
	public synchronized static void clear() {
		mWiseDevices.clear();
		mDumbDevices.clear();
		mHubDevice = null;
		mRcBindUserInfo.clear();
	}
	
	/**
	 * 设置遥控器绑定用户列表
	 * @param rcBindUserInfo
	 */
	public static void setRcBindUserInfo(Map<String, String> rcBindUserInfo) {
		// The binding methods do not take the class lock; they rely on the ConcurrentHashMap. The
		// whole map is replaced, not merged.
		mRcBindUserInfo.clear();
		mRcBindUserInfo.putAll(rcBindUserInfo);
	}
	
	/**
	 * 添加遥控器绑定用户
	 * @param key 遥控器按键编号
	 * @param mobile 用户手机号
	 */
	public static void addRcBindUserInfo(int key, String mobile) {
		// The key is stored as its decimal string, so key 3 becomes "3". getRcBindUserMobile
		// converts the same way so lookups match.
		mRcBindUserInfo.put(String.valueOf(key), mobile);
	}
	
	/**
	 * 获取遥控器绑定的用户
	 * @param key 遥控器按键编号
	 * @return 用户手机号
	 */
	public static String getRcBindUserMobile(int key) {
		// Returns null when no mobile is bound to the key.
		return mRcBindUserInfo.get(String.valueOf(key));
	}
	
	/**
	 * 获取设备列表
	 * @return List<Device>
	 */
	synchronized static List<Device> getDevices() {
		// Builds a new combined snapshot with smart devices first, then dumb devices.
		List<Device> devs = new ArrayList<Device>();
		devs.addAll(mWiseDevices);
		devs.addAll(mDumbDevices);
		return devs;
	}
	
	/**
	 * 设置智能设备
	 * @param list
	 */
	public synchronized static void setWiseDevices(List<WiseDevice> list) {
		mWiseDevices.clear();
		if(list != null && !list.isEmpty()) {
			mWiseDevices.addAll(list);
		}
		
		// The hub is reset before the scan so a hub from the previous list cannot survive. If
		// several devices report isHubDev, the last one in list order wins.
		mHubDevice = null;
		for (WiseDevice dev : mWiseDevices) {
			if (dev.isHubDev()) { //记录中心设备
				mHubDevice = dev;
			}
		}
		
		// Reports OFFLINE both when no hub exists and when the hub is not online.
		if (mHubDevice != null && mHubDevice.isOnline()) {
			ConnectionManager.getInstance().setHubStatus(HubStatus.ONLINE);
		}
		else {
			ConnectionManager.getInstance().setHubStatus(HubStatus.OFFLINE);
		}
	}
	
	/**
	 * 获取智能设备
	 * @return List<WiseDevice>
	 */
	public synchronized static List<WiseDevice> getWiseDevices() {
		// The list is a copy, but the device objects in it are the same instances held here.
		return new ArrayList<WiseDevice>(mWiseDevices);
	}
	
	/**
	 * 设置哑设备
	 * @param list
	 */
	public synchronized static void setDumbDevices(List<DumbDevice> list) {
		mDumbDevices.clear();
		if(list != null && !list.isEmpty()) {
			mDumbDevices.addAll(list);
		}
	}

	/**
	 * Linear scan that returns the first dumb device whose address equals addr, or null.
	 */
	public synchronized static DumbDevice findDumbDeviceByAddr( String addr) {
        for(DumbDevice dev : mDumbDevices) {
            if(dev.getAddr().equals(addr)) {
                return dev;
            }
        }
        return null;
    }
	
	/**
	 * 获取哑设备
	 * @return List<DumbDevice>
	 */
	public synchronized static List<DumbDevice> getDumbDevices() {
		return new ArrayList<DumbDevice>(mDumbDevices);
	}
	
	/**
	 * 获取音箱类设备
	 * @return List<AbsSpeaker>
	 */
	public synchronized static List<AbsSpeaker> getSpeakers() {
		List<AbsSpeaker> speakers = new ArrayList<AbsSpeaker>();
		// Only the smart list is searched, so dumb devices are never returned as speakers.
		for(WiseDevice dev : mWiseDevices) {
			if(dev instanceof AbsSpeaker) {
				speakers.add((AbsSpeaker)dev);
			}
		}
		return speakers;
	}
	
	/**
	 * 根据设备ID获取设备
	 * @return Device
	 */
	public synchronized static Device getDeviceById(String id) {
		// Smart devices are searched first, so an id present in both lists resolves to the smart
		// device.
		Device dev = getWiseDeviceById(id);
		return (dev != null) ? dev : getDumbDeviceById(id);
	}
	
	/**
	 * 根据智能设备ID获取设备
	 * @return WiseDevice
	 */
	public synchronized static WiseDevice getWiseDeviceById(String id) {
		for(WiseDevice dev : mWiseDevices) {
			if(dev.getId().equals(id)) {
				return dev;
			}
		}
		
		return null;
	}
	
	/**
	 * 根据哑设备ID获取设备
	 * @return DumbDevice
	 */
	public synchronized static DumbDevice getDumbDeviceById(String id) {
		for(DumbDevice dev : mDumbDevices) {
			if(dev.getId().equals(id)) {
				return dev;
			}
		}
		
		return null;
	}
	
	/**
	 * 获取中心设备
	 * @return WiseDevice
	 */
	public synchronized static WiseDevice getHubDevice() {
		return mHubDevice;
	}
	
	/**
	 * 获取中心设备ID
	 * @return String
	 */
	public synchronized static String getHubDeviceId() {
		// Returns an empty string rather than null when no hub is known.
		return (mHubDevice == null) ? "" : mHubDevice.getId();
	}
	
	/**
	 * 获取智能电视 
	 * @return WiseTV
	 */
	static synchronized WiseTV getWiseTV() {
		for (WiseDevice wd : mWiseDevices) {
			if (wd instanceof WiseTV) {
				return (WiseTV)wd;
			}
		}
		
		return null;
	}

	/**
     * 在添加/更新设备后，不激发提醒设备列表变化的监听者 
     */
    public synchronized static void updateDeviceWithoutNotifyDevListDataChanged(Device dev) {
        // Devices with a null or empty id are ignored.
        if (dev == null || TextUtils.isEmpty(dev.getId())) {
        	return;
        }
        
		if (dev instanceof DumbDevice) {
			// Replaces the stored object in place, keeping its position. If no stored device has
			// this id, nothing is added.
			for (int i = 0; i < mDumbDevices.size(); ++ i) {
				if (mDumbDevices.get(i).getId().equals(dev.getId())) {
					mDumbDevices.set(i, (DumbDevice)dev);
				    return;
				}
			}
		}
		else if (dev instanceof WiseDevice) {
			for(int i = 0; i < mWiseDevices.size(); i ++) {
				WiseDevice wiseDev = mWiseDevices.get(i);
				if(wiseDev.getId().equals(dev.getId())) {
					mWiseDevices.set(i, (WiseDevice)dev);
					break;
				}
			}
		
			// The hub reference is set even when the device was not found in the list.
			// ConnectionManager's hub status is not refreshed here; only setWiseDevices does that.
			if (((WiseDevice)dev).isHubDev()) {
				mHubDevice = (WiseDevice)dev;
			}
		}
    }
	
	/**
	 * 更新设备
	 * @param dev
	 */
	public synchronized static void updateDevice(Device dev) {
		if (dev == null || TextUtils.isEmpty(dev.getId())) {
			return;
		}
		
		updateDeviceWithoutNotifyDevListDataChanged(dev);
		// Listeners are notified only after the replacement, so they read the new instance.
		DeviceMgr.notifyDevListDataChangedListener();
	}
	
	/**
	 * 添加测试设备
	 * @param dev
	 */
	public synchronized static void addTestDevice(Device dev) {
		// Appends with no id check and no listener notification.
		if (dev instanceof DumbDevice) {			
			mDumbDevices.add((DumbDevice) dev);
		} else if (dev instanceof WiseDevice) {
			mWiseDevices.add((WiseDevice) dev);
		}
	}
	
	/**
	 * 添加设备
	 * @param dev
	 */
	public synchronized static void addDevice(Device dev) {
		if (dev == null) {
			return;
		}
		
		// For a known id, updateDevice replaces the device and notifies once. The call below then
		// notifies again.
		if (getDeviceById(dev.getId()) != null) {
			updateDevice(dev);
		} else {
			if (dev instanceof DumbDevice) {
				mDumbDevices.add((DumbDevice) dev);
			} else if (dev instanceof WiseDevice) {
				mWiseDevices.add((WiseDevice) dev);
			}
		}
		
		DeviceMgr.notifyDevListDataChangedListener();
	}
	
	/**
	 * 移除设备
	 * @param devId
	 */
	public synchronized static void removeDeviceById(String devId) {
		if (TextUtils.isEmpty(devId)) {
			return;
		}
		
		Device dev = null;
		// The dumb list is searched first, and only the first matching device is removed.
		for (DumbDevice dumbDev : mDumbDevices) {
			if (dumbDev.getId().equals(devId)) {
				dev = dumbDev;
				break;
			}
		}
		
		if (dev == null) {
			for (WiseDevice wiseDev : mWiseDevices) {
				if (wiseDev.getId().equals(devId)) {
					dev = wiseDev;
					break;
				}
			}
			
			if (dev != null) {
				mWiseDevices.remove(dev);
			}
		}
		else {
			mDumbDevices.remove(dev);
		}
		
		// Listeners are notified even when no device matched devId.
		DeviceMgr.notifyDevListDataChangedListener();
	}

}
