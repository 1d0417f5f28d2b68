/*
 * Static entry point for device management. Adding and deleting a device each run as a Runnable on
 * AsyncExecutor that calls the server through DumbDeviceBiz or WiseDeviceBiz, updates
 * DeviceDataCenter only on success, and reports to the BrandCallback as onStart followed by one of
 * onError or onComplete. Read accessors delegate straight to DeviceDataCenter.
 * updateDeviceByVoiceService merges a JSON device list into the cached dumb devices. Two static
 * listener sets are shared process-wide, each guarded by synchronizing on the set itself.
 */
package com.quavarel.mobile.sdk.dev;

import android.util.Log;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.quavarel.mobile.sdk.msg.DumbDevFoundMsg;
import com.quavarel.mobile.sdk.msg.WiseDevFoundMsg;
import com.quavarel.mobile.sdk.user.UserDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备管理类
 */
public class DeviceMgr {
	
	/**
	 * Listeners told about incoming DevFoundMsg. Every access locks this set, so add, remove and
	 * notify from different threads never overlap.
	 */
	private static Set<OnNewDevFoundListener> mOnNewDevFoundListeners = new HashSet<OnNewDevFoundListener>();
	private static Set<OnDevListDataChangedListener> mOnDevListDataChangedListener = new HashSet<OnDevListDataChangedListener>();
	
	/**
	 * 清理
	 */
	public static void clear() {
		// Each set is cleared under its own lock, so the two clears are not atomic with respect to
		// each other.
		synchronized (mOnNewDevFoundListeners) {
			mOnNewDevFoundListeners.clear();
		}
		synchronized (mOnDevListDataChangedListener) {
			mOnDevListDataChangedListener.clear();
		}
	}
	
	/**
	 * 加载相关数据
	 * @param iCallable
	 */
	public static void loadData(BrandCallback iCallable) {
		UserDataLoader.load(iCallable);
	}
	
	/**
	 * 添加设备
	 * @param iCallable
	 */
	public static void addDevice(final DevFoundMsg foundMsg, final Device.Location location, final BrandCallback iCallable) {
		// The caller returns as soon as the Runnable is queued. Every callback method is invoked
		// from inside the Runnable.
		AsyncExecutor.execute(new Runnable(){

			@Override
			public void run() {
				if (iCallable != null) {
					iCallable.onStart();
				}
				
				CommandResult result;
				
				if (foundMsg instanceof DumbDevFoundMsg) {
					// Dumb devices are confirmed by chip id and wise devices by device key, both
					// with the location's toString form.
					result = DumbDeviceBiz.confirmNewDumbDevice(foundMsg.getChipId(), location.toString(), foundMsg.getDevName());
				} else if (foundMsg instanceof WiseDevFoundMsg) {
					result = WiseDeviceBiz.confirmNewWiseDevice(foundMsg.getDeviceKey(), location.toString(), foundMsg.getDevName());
				} else {
					// Any other message type gets a locally built result with code 118 and no
					// server call, so it goes through the same error checks as a real reply.
					result = new CommandResult();
					result.code = 118;
				}
				
				// Network errors are tested first so they get their own message rather than the
				// generic add-failure text.
				if (result.isNetworkError()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_add_dev_failed));
					}
				} else {
					// The local cache is updated before onComplete, so a callback that reads
					// getDevices already sees the new device.
					addDeviceInner(foundMsg, location, (JSONObject) result.data);
					
					if (iCallable != null) {
						iCallable.onComplete();
					}
					
					// The bind-info reload for remote-control types happens after onComplete, so
					// the caller is not kept waiting for it.
					DeviceType type = DeviceType.get(foundMsg.getDevType());
					if (type == DeviceType.SUPER_REMOTE_CONTROL || type == DeviceType.SMART_REMOTE_CONTROL) {
						//需要重新加载绑定用户信息
						DumbDeviceBiz.loadRcBindUserInfo();
					}
				}
			}
			
		});
	}
	
	/**
	 * Builds the local Device from the found message plus the server's reply fields dev_id,
	 * dev_addr and dev_name. dev_id falls back to "0" when the reply omits it.
	 */
	private static void addDeviceInner(DevFoundMsg foundMsg, Device.Location location, JSONObject jsonObject) {
		DeviceType type = DeviceType.get(foundMsg.getDevType());
		// A CONSTANT_TEMP_HUM device is stored as a REMOTE_CONTROL object.
		if (type == DeviceType.CONSTANT_TEMP_HUM) {
			type = DeviceType.REMOTE_CONTROL;
		}
		
		Device dev = DeviceFactory.create(type);
		dev.setChipId(foundMsg.getChipId());
		dev.setProductCode(foundMsg.getProductCode());
		dev.setId(jsonObject.optString("dev_id", "0"));
		dev.setAddr(jsonObject.optString("dev_addr"));
		dev.setName(jsonObject.optString("dev_name"));
		dev.setLocation(location);
		
		if (dev instanceof WiseDevice) {
			// This cast assumes a WiseDevice type only comes from a WiseDevFoundMsg. Any other
			// message type here would throw ClassCastException.
			WiseDevFoundMsg wiseDevFoundMsg = (WiseDevFoundMsg) foundMsg;
			WiseDevice wiseDev = (WiseDevice) dev;
			wiseDev.setSessionId(wiseDevFoundMsg.getSessionId());
			// Any nonzero online state counts as online.
			wiseDev.setOnline(wiseDevFoundMsg.getOnlineState() != 0);
		}
		
		DeviceDataCenter.addDevice(dev);
	}
	
	/**
	 * 删除设备
	 * @param iCallable
	 */
	public static void deleteDevice(final Device device, final BrandCallback iCallable) {
		AsyncExecutor.execute(new Runnable(){

			@Override
			public void run() {
				if (iCallable != null) {
					iCallable.onStart();
				}
				
				// A null device ends with onComplete, not onError, after onStart has already
				// fired.
				if (device == null) {
					if (iCallable != null) {
						iCallable.onComplete();
					}
					return;
				}
				
				CommandResult result;
				// Unknown devices (code 118) and the hub device (code 116) are refused locally
				// without a server call, so the hub can never be deleted here.
				if (device instanceof UnknownDevice) {
					result = new CommandResult();
					result.code = 118;
				} else if (device instanceof WiseDevice) {
					if (((WiseDevice) device).isHubDev()) {
						result = new CommandResult();
						result.code = 116;
					} else {
						result = WiseDeviceBiz.delWiseDevice(device.getId());
					}
				} else {
					result = DumbDeviceBiz.delDumbDevice(device.getId());
				}
				
				if (result.isNetworkError()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) {
					if (iCallable != null) {
						iCallable.onError(result.code, ResourceUtil.getString(R.string.cy_del_dev_failed));
					}
				} else {
					// The device leaves the local cache only after the server confirms the delete.
					DeviceDataCenter.removeDeviceById(device.getId());
					if (iCallable != null) {
						iCallable.onComplete();
					}
				}
			}
			
		});
	}
	
	public static List<Device> getDevices() {
		return DeviceDataCenter.getDevices();
	}
	
	public static List<WiseDevice> getWiseDevices() {
		return DeviceDataCenter.getWiseDevices();
	}
	
	public static List<DumbDevice> getDumbDevices() {
		return DeviceDataCenter.getDumbDevices(); 
	}
	
	public static List<AbsSpeaker> getSpeakers() {
		return DeviceDataCenter.getSpeakers();
	}
	
	public static Device getDeviceById(String id) {
		return DeviceDataCenter.getDeviceById(id);
	}
	
	public static DumbDevice getDumbDeviceByAddr(String addr) {
		return DeviceDataCenter.findDumbDeviceByAddr(addr);
	}
	
	/**
	 * 语音服务更新设备
	 * @param responseDevices
	 * @return 更新的设备列表
	 */
	public static List<DumbDevice> updateDeviceByVoiceService(JSONArray responseDevices) {
		// Holds each device created or updated by this call, each at most once.
		List<DumbDevice> result = new ArrayList<DumbDevice>();
		
		// A null array returns an empty list and sends no change notification.
		if (responseDevices != null) {
			List<DumbDevice> cachedDevices = getDumbDevices();
			int length = responseDevices.length();
			// Maps each address to the cached devices at that address plus devices handled earlier
			// in this batch. It is filled lazily, once per address.
			Map<String, List<DumbDevice>> propCache = new HashMap<String, List<DumbDevice>>();
			Map<String, SwitchKey[]> propCache2 = new HashMap<String, SwitchKey[]>();// 保存多按键
			List<SwitchKeyAble> propCache3 = new ArrayList<SwitchKeyAble>();// 保存具有多按键的设备
			// Each entry has its own try, so a malformed entry is logged and skipped without
			// stopping the rest.
			for (int i = 0; i < length; i++) {
				try {
					JSONObject jsonObject = responseDevices.getJSONObject(i);
					String deviceType = jsonObject.getString("dev_type");
					String devId = jsonObject.getString("id");
					DeviceType type = null;
					
					// A "channel" entry describes one key of a multi-key device rather than a
					// device of its own.
					boolean channel = "channel".equals(deviceType);
					
					switch (deviceType) {
					case "tv":
						type = DeviceType.INFRARED_CONTROLED_TV;
						break;
						
					case "air_c":
						type = DeviceType.AIR_CONDITIONER;
						break;
						
					default:
						if (!channel) {//通道不处理
							try {
								// Any other dev_type must parse as a numeric type code. If parsing
								// fails, type stays null and the entry is skipped at the next
								// check.
								type = DeviceType.get(Integer.valueOf(deviceType), null);
							} catch (Exception e) {
								Log.e("DeviceMgr", "updateDeviceByVoiceService(), deviceType = " + deviceType);
							}
						}
						break;
					}
					
					if (type != null || channel) {
						String devName = jsonObject.getString("dev_name");
						String pCode = jsonObject.getString("product_code");
						Device.Location devLocate = Device.Location.get(jsonObject.getString("dev_locate"));
						DumbDevice targetDevice = null;
						
						// A non-channel entry starts as a fresh candidate device. Types that are
						// not DumbDevice, or that the factory rejects, are skipped.
						if (!channel) {
							//通道没有指定设备类型
							Device device = null;
							try {
								device = DeviceFactory.create(type);
								if (!(device instanceof DumbDevice)) {
									Log.e("DeviceMgr", "updateDeviceByVoiceService(), dev json= " + jsonObject.toString());
									continue;
								}
								targetDevice = (DumbDevice) device;
							} catch (IllegalArgumentException e) {
								Log.e("DeviceMgr", "updateDeviceByVoiceService() Unhandled device type in DeviceFactory.create(DeviceType type), type = " + type);
								continue;
							}
						}
						
						String devAddr = jsonObject.getString("dev_addr");
						List<DumbDevice> cData = propCache.get(devAddr);
						if (cData == null) {
							cData = new ArrayList<DumbDevice>();
							propCache.put(devAddr, cData);
							
							for (DumbDevice dd : cachedDevices) {
								if (dd.getAddr().equals(devAddr)) {
									cData.add(dd);
								}
							}
						}
						
						DumbDevice cachedDevice = null;
						
						int cSize = cData.size();
						if (cSize > 0) {
							for (DumbDevice d : cData) {
								// Devices at the same address match by type. A channel entry
								// instead updates the first SwitchKeyAble device at that address,
								// or is collected below if that device is new in this batch.
								if (d.getType() != type) {
									if (channel && d instanceof SwitchKeyAble) {//通道的更新
										// If the SwitchKeyAble device here was created in this
										// batch, the search stops so the key is collected into
										// propCache2 instead.
										if (propCache3.contains(d)) {
											break;
										}
										SwitchKeyAble ds = (SwitchKeyAble) d;
										SwitchKey[] keys = ds.getSwitchKeys();
										// A null key array is replaced by a one-slot array before
										// the channel's key is merged in.
										if (keys == null) {
											keys = new SwitchKey[1];
										}
										keys = SwitchKey.updateSwitchKeys(keys, jsonObject.getInt("dev_channel"), devName);
										ds.setSwitchKeys(keys);
										cachedDevice = d;
										break;
									}
									continue;
								}
								cachedDevice = d;
								break;
							}
						}
						
						if (cachedDevice != null) {
							targetDevice = cachedDevice;
						} else if (channel) {
							//通道没有找到对应设备
							int channelNo = jsonObject.getInt("dev_channel");
							SwitchKey[] keys = propCache2.get(devAddr);
							keys = SwitchKey.updateSwitchKeys(keys, channelNo, devName);
							propCache2.put(devAddr, keys);
						}
						
						// This is null only for a channel entry with no matching device.
						if (targetDevice != null) {
							// A channel entry names one key only: the device keeps its own fields.
							if (!channel) {
							targetDevice.setId(devId);
							targetDevice.setName(devName);
							targetDevice.setLocation(devLocate);
							if (jsonObject.has("chip_id")) {
								targetDevice.setChipId(jsonObject.getString("chip_id"));
							}
							targetDevice.setProductCode(Integer.valueOf(pCode));
							targetDevice.setFactory(jsonObject.getString("dev_factory"));
							targetDevice.setModel(jsonObject.getString("dev_model"));
							}
							// Adding the device to cData lets later entries at the same address
							// match it.
							cData.add(targetDevice);
							
							if (cachedDevice != null) {
								// Existing devices are updated without a per-device notification;
								// a single notification follows the loop. New devices only get
								// their address and are returned to the caller, not added to
								// DeviceDataCenter here.
								DeviceDataCenter.updateDeviceWithoutNotifyDevListDataChanged(cachedDevice);
							} else {
								targetDevice.setAddr(devAddr);
								if (targetDevice instanceof SwitchKeyAble) {
									propCache3.add((SwitchKeyAble) targetDevice);
								}
							}
							
							// This check stops a device from being listed twice when several
							// entries update it.
							if (!result.contains(targetDevice)) {
								result.add(targetDevice);
							}
						}
					}
				} catch (Exception e) {
					Log.e("DeviceMgr", "updateDeviceByVoiceService() " + e);
					continue;
				}
			}
			
			// New multi-key devices receive the keys collected for their address. The keys are
			// null if no channel entry came for that address.
			for (SwitchKeyAble ds : propCache3) {
				DumbDevice d = (DumbDevice) ds;
				ds.setSwitchKeys(propCache2.get(d.getAddr()));
			}
			
			// One notification covers the whole batch, even when no entry matched.
			notifyDevListDataChangedListener();
		}
		
		return result;
	}
	
	/**
	 * 获取中心控制设备
	 */
	public static WiseDevice getHubDevice() {
		return DeviceDataCenter.getHubDevice();
	}
	
	/**
	 * 获取WiseTV设备
	 */
	public static WiseTV getWiseTV() {
		return DeviceDataCenter.getWiseTV();
	}
	
	public static void addOnNewDevFoundListener(OnNewDevFoundListener onNewDevFoundListener) {
		synchronized (mOnNewDevFoundListeners) {
			mOnNewDevFoundListeners.add(onNewDevFoundListener);
		}
	}

	public static void removeOnNewDevFoundListener(OnNewDevFoundListener onNewDevFoundListener) {
		synchronized (mOnNewDevFoundListeners) {
			mOnNewDevFoundListeners.remove(onNewDevFoundListener);
		}
	}
	
	public static void notifyNewDevFoundMsgReceived(DevFoundMsg msg) {
		// Listeners run while the lock is held, so a slow listener blocks add and remove calls on
		// other threads.
		synchronized (mOnNewDevFoundListeners) {
			// Listeners run while the set's lock is held. They are called from a copy, so a
			// listener may add or remove listeners from inside the callback.
			for (OnNewDevFoundListener l : new ArrayList<OnNewDevFoundListener>(mOnNewDevFoundListeners)) {
				l.onNewDevFound(msg);
			}
		}
	}
	
	
	public static interface OnNewDevFoundListener {
		void onNewDevFound(DevFoundMsg msg);
	}
	
	public static void addOnDevListDataChangedListener(OnDevListDataChangedListener l) {
		synchronized (mOnDevListDataChangedListener) {
			mOnDevListDataChangedListener.add(l);
		}
	}
	
	public static void removeOnDevListDataChangedListener(OnDevListDataChangedListener l) {
		synchronized (mOnDevListDataChangedListener) {
			mOnDevListDataChangedListener.remove(l);
		}
	}
	
	public static void notifyDevListDataChangedListener() {
		synchronized (mOnDevListDataChangedListener) {
			// The same copy-and-lock pattern as new-device notification applies here.
			for (OnDevListDataChangedListener l : new ArrayList<OnDevListDataChangedListener>(mOnDevListDataChangedListener)) {
				l.onDevListDataChanged();
			}
		}
	}
	
	public static interface OnDevListDataChangedListener {
		void onDevListDataChanged();
	}
}
