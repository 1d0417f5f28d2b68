/*
 * Models an infrared remote-control hub through which other devices are controlled. Adding,
 * editing and verifying IR-controlled devices each run as one AsyncExecutor task: it reports
 * onStart, calls a server-side biz class, and then reports a network error, a server error or
 * success to the callback. The list of related devices is rebuilt from DeviceDataCenter on every
 * read. Beep is passed on to DeviceCommander.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.IrcFileInfo;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 红外遥控器设备
 */
public class RemoteControl extends DumbDevice implements IBeep {
	private static final long serialVersionUID = 1L;
	/**
	 * The same list instance is cleared and refilled on each getRelatedIrDevices call, so a list
	 * returned earlier changes when that method is called again.
	 */
	private List<InfraredControlledDevice> mRelationDevices = new ArrayList<InfraredControlledDevice>();
	
	public RemoteControl(){
		setType(DeviceType.REMOTE_CONTROL);
	}
	
	/**
	 * 获取关联的红外受控设备
	 * @return 关联的红外受控设备列表
	 */
	public List<InfraredControlledDevice> getRelatedIrDevices(){
		updateRelatedIrDevices();
		return mRelationDevices;
	}

	/**
	 * 更新关联的红外受控设备列表
	 */
	private void updateRelatedIrDevices() {
		// A device counts as related when it is an InfraredControlledDevice with the same address
		// as this remote and passes the id check that excludes the remote itself.
		List<DumbDevice> dumbDevices = DeviceDataCenter.getDumbDevices();
		mRelationDevices.clear();
		for (DumbDevice dumbDevice : dumbDevices) {
			if(dumbDevice instanceof InfraredControlledDevice && dumbDevice.getAddr().equals(getAddr()) && dumbDevice.getId() != getId()){
				mRelationDevices.add((InfraredControlledDevice)dumbDevice);
			}
		}
	}
	
	/**
	 * 添加受此遥控器控制的电视设备
	 * @param devName 设备名称
	 * @param brandFactory 品牌
	 * @param modelName 设备型号
	 * @param rcModelName 遥控器型号
	 * @param callback 添加结果回调
	 */
	public void addInfraredControledTV(String devName,String brandFactory,String modelName,String rcModelName,DataCallback<String> callback){
		// The device type is the fixed string "电视"; addAirConditioner works the same way with
		// "空调".
		addDevice(devName, brandFactory, "电视", modelName, rcModelName, callback);
	}
	
	/**
	 * 添加受此遥控器控制的空调设备
	 * @param devName 设备名称
	 * @param brandFactory 品牌
	 * @param modelName 设备型号
	 * @param rcModelName 遥控器型号
	 * @param callback 添加结果回调
	 */
	public void addAirConditioner(String devName,String brandFactory,String modelName,String rcModelName,DataCallback<String> callback){
		addDevice(devName, brandFactory, "空调", modelName, rcModelName, callback);
	}
	
	/**
	 * 修改红外受控设备信息
	 * @param devId 设备ID
	 * @param devName 设备名称
	 * @param devLocation 设备位置
	 * @param type 设备类型
	 * @param factory 品牌
	 * @param model 设备型号
	 * @param rcModel 遥控器型号
	 * @param callback 修改结果回调
	 */
	public void modifyDevice(final String devId, final String devName, final Location devLocation, 
			final String type, final String factory, final String model, final String rcModel, final BrandCallback callback){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				// devId must parse as an integer, since Integer.valueOf throws
				// NumberFormatException otherwise, and that would happen inside the background
				// task.
				CommandResult result = DumbDeviceBiz.modInfraredCtledDumbDevice(Integer.valueOf(devId), devName, devLocation.toString(), 
						type, factory, model, rcModel);
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					// Local fields change only after server success. If the device is not in
					// DeviceDataCenter, the local update is skipped but onComplete still fires.
					// rcModel is stored only on InfraredControlledDevice instances.
					DumbDevice irCtledDev = DeviceDataCenter.getDumbDeviceById(devId);
					if(irCtledDev != null){
						irCtledDev.setName(devName);
						irCtledDev.setLocation(devLocation);
						irCtledDev.setCtl_type(type);
						irCtledDev.setFactory(factory);
						irCtledDev.setModel(model);
						if(irCtledDev instanceof InfraredControlledDevice){
							((InfraredControlledDevice) irCtledDev).setRcModel(rcModel);;
						}
						DeviceDataCenter.updateDevice(irCtledDev);
					}
					if(callback != null){
						callback.onComplete();
					}
				}
			}
		});
	}
	
	/**
	 * 添加受此遥控器控制的设备
	 * @param devName 设备名称
	 * @param brandFactory 品牌
	 * @param brandType 设备类型
	 * @param modelName 设备型号
	 * @param rcModelName 遥控器型号
	 * @param callback 添加结果回调
	 */
	public void addDevice(final String devName,final String brandFactory,final String brandType,
			final String modelName,final String rcModelName,final DataCallback<String> callback){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				// The new device is registered under this remote's id and its current location.
				CommandResult result = RemoteControlBiz.addDevice(getId(), getLocation().toString(),
						devName, brandType, brandFactory, modelName, rcModelName);
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					// result.data is read as a JSONObject, and its dev_id field goes to onSuccess;
					// a missing field gives an empty string.
					JSONObject obj = (JSONObject) result.data;
					if(callback != null){
						callback.onSuccess(obj.optString("dev_id", ""));
					}
				}
			}
		});
	}
	
	@Override
	public void beep(final BrandCallback callback) {
		DeviceCommander.beep(this,callback);
	}
	
	/**
	 * 验证电视红外码本文件是否匹配<br>
	 * 注意：验证为抽样验证，尽量保证待验证电视与此遥控器之间的发射范围处理无阻挡状态
	 * @param brandInfo 待测试的红外码本文件
	 * @param callback 验证结果回调
	 */
	public void verifyTvIrcFilePowerKey(final IrcFileInfo brandInfo,final BrandCallback callback){
		// Each verify method fixes the key name sent for the sample test: "power", "menu" or
		// "mute" for TVs and "open" or "close" for air conditioners.
		verifyTvIrcFile(brandInfo, "power", callback);
	}
	
	/**
	 * 验证电视红外码本文件是否匹配<br>
	 * 注意：验证为抽样验证，尽量保证待验证电视与此遥控器之间的发射范围处理无阻挡状态
	 * @param brandInfo 待测试的红外码本文件
	 * @param callback 验证结果回调
	 */
	public void verifyTvIrcFileMenuKey(final IrcFileInfo brandInfo,final BrandCallback callback){
		verifyTvIrcFile(brandInfo, "menu", callback);
	}
	
	/**
	 * 验证电视红外码本文件是否匹配<br>
	 * 注意：验证为抽样验证，尽量保证待验证电视与此遥控器之间的发射范围处理无阻挡状态
	 * @param brandInfo 待测试的红外码本文件
	 * @param callback 验证结果回调
	 */
	public void verifyTvIrcFileMuteKey(final IrcFileInfo brandInfo,final BrandCallback callback){
		verifyTvIrcFile(brandInfo, "mute", callback);
	}
	
	/**
	 * When callback is null the result is not inspected at all, and nothing is stored locally in
	 * either case.
	 */
	private void verifyTvIrcFile(final IrcFileInfo brandInfo,final String functionName,final BrandCallback callback){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				CommandResult result = BrandInfoBiz.verifyTvIrcFile(getId(), getAddr(), brandInfo, functionName);
				if(callback != null){
					if(result.isNetworkError()){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}else if(!result.isSuccess()){
						callback.onError(result.code, result.message);
					}else{
						callback.onComplete();
					}
				}
			}
		});
	}
	
	/**
	 * 验证空调红外码本文件是否匹配<br>
	 * 注意：验证为抽样验证，尽量保证待验证空调与此遥控器之间的发射范围处理无阻挡状态
	 * @param brandInfo 待测试的红外码本文件
	 * @param callback 验证结果回调
	 */
	public void verifyAcIrcFileOpenKey(final IrcFileInfo brandInfo,final BrandCallback callback){
		verifyAcIrcFile(brandInfo, "open", callback);
	}
	
	/**
	 * 验证空调红外码本文件是否匹配<br>
	 * 注意：验证为抽样验证，尽量保证待验证空调与此遥控器之间的发射范围处理无阻挡状态
	 * @param brandInfo 待测试的红外码本文件
	 * @param callback 验证结果回调
	 */
	public void verifyAcIrcFileCloseKey(final IrcFileInfo brandInfo,final BrandCallback callback){
		verifyAcIrcFile(brandInfo, "close", callback);
	}

	/**
	 * Same flow as verifyTvIrcFile, but the request goes through BrandInfoBiz.verifyAcIrcFile.
	 */
	private void verifyAcIrcFile(final IrcFileInfo brandInfo, final String functionName,final BrandCallback callback) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				CommandResult result = BrandInfoBiz.verifyAcIrcFile(getId(), getAddr(), brandInfo, functionName);
				if(callback != null){
					if(result.isNetworkError()){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}else if(!result.isSuccess()){
						callback.onError(result.code, result.message);
					}else{
						callback.onComplete();
					}
				}
			}
		});
	}
	

}
