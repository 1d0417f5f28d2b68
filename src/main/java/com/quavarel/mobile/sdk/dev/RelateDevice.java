/*
 * Manages a device's per-channel link to another device, a scene, the security service or the home
 * weather service. getRelationAt reads this device's stored DevRelation records and turns the
 * record for one channel into a RelationTarget subtype, filling in missing names and writing them
 * back onto that record. setRelation and deleteRelation run on AsyncExecutor and call RelationBiz,
 * and DevRelationStore changes only after the server reports success, so the local store follows
 * the server. Subclasses supply the lists of devices and services a user may pick as targets.
 */
package com.quavarel.mobile.sdk.dev;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.relation.DevRelation;
import com.quavarel.mobile.sdk.relation.DeviceRelationTarget;
import com.quavarel.mobile.sdk.relation.RelationBiz;
import com.quavarel.mobile.sdk.relation.DevRelationStore;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.relation.SceneRelationTarget;
import com.quavarel.mobile.sdk.relation.SecurityRelationTarget;
import com.quavarel.mobile.sdk.relation.WeatherRelationTarget;
import com.quavarel.mobile.sdk.scene.HomeWeather;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.List;

/**
 * 需要关联（联动）的设备
 */
public abstract class RelateDevice extends DumbDevice {
	private static final long serialVersionUID = 1L;

	/**
	 * 获取可选的关联设备列表
	 * @return 返回可选的关联设备列表
	 */
	public abstract List<Device> getAvailableRelateDevList();
	
	/**
	 * 获取可选的联动场景或服务列表
	 * @return 返回可选的联动场景列表
	 */
	public abstract List<Service> getAvailableRelateServiceList();
	
	/**
	 * 获取指定通道的关联
	 * @param devChannel 通道号
	 * @return 该通道关联的设备或场景
	 */
	public RelationTarget getRelationAt(int devChannel){
		// A null or empty record list for this device's id means no channel has a relation, so
		// null is returned.
		List<DevRelation> devRelations = DevRelationStore.getByDevId(getId());
		if(devRelations == null || devRelations.isEmpty()){
			return null;
		}else{
			// The first record whose dev_id equals this id and whose dev_channel matches decides
			// the result; if no record matches, the loop ends and null is returned.
			for(DevRelation devRelation : devRelations){
				if(devRelation.dev_id.equals(getId())){
					if(devRelation.dev_channel == devChannel){
						// uc_cate picks the kind of target: 1 is a device, 2 a scene-like service
						// found by uc_scene_id, 3 a service resolved by its runtime type; any
						// other value returns null.
						if(devRelation.uc_cate == 1){
							//关联设备
							RelationTarget rel = new DeviceRelationTarget(devRelation.uc_id);
							// A missing uc_name is taken from DeviceMgr, or set to the
							// unknown-device string if the device is gone, and written back into
							// the record so later calls reuse it.
							if(TextUtils.isEmpty(devRelation.uc_name)){
								Device dev = DeviceMgr.getDeviceById(devRelation.uc_id);
								if(dev != null){
									devRelation.uc_name = dev.getName();
								}else{
									devRelation.uc_name = ResourceUtil.getString(R.string.cy_unknown_device);
								}
							}
							rel.setName(devRelation.uc_name);
							return rel;
						}else if(devRelation.uc_cate == 2){//联动场景
							// With no security service loaded, the id must be known to
							// SceneDataCenter.getSceneById or null is returned, and a home weather
							// match is checked before the plain scene case.
							if(SecurityDataCenter.getSecurityService() == null){
								HomeWeather homeWeather = SceneDataCenter.getHomeWeather(devRelation.uc_scene_id);
								if(SceneDataCenter.getSceneById(devRelation.uc_scene_id) == null){
									return null;
								}
								if(homeWeather != null){
									RelationTarget rel = new WeatherRelationTarget(devRelation.uc_scene_id);
									rel.setName(ResourceUtil.getString(R.string.cy_home_weather));
									return rel;
								}else{
									RelationTarget rel = new SceneRelationTarget(devRelation.uc_scene_id);
									if(TextUtils.isEmpty(devRelation.uc_scene_name)){
										Scene scene = SceneMgr.getSceneById(devRelation.uc_scene_id);
										if(scene != null){
											devRelation.uc_scene_name = scene.getName();
										}else{
											devRelation.uc_scene_name = ResourceUtil.getString(R.string.cy_unknown_scene);
										}
									}
									rel.setName(devRelation.uc_scene_name);
									return rel;
								}
							}else{
								// With a security service loaded, the id is checked in order
								// against home weather, then the security service id, and
								// otherwise treated as a scene; here an unknown scene still yields
								// a SceneRelationTarget named with the unknown-scene string.
								HomeWeather homeWeather = SceneDataCenter.getHomeWeather(devRelation.uc_scene_id);
								if(homeWeather != null){
									RelationTarget rel = new WeatherRelationTarget(devRelation.uc_scene_id);
									rel.setName(ResourceUtil.getString(R.string.cy_home_weather));
									return rel;
								}else if(devRelation.uc_scene_id.equals(SecurityDataCenter.getSecurityService().getId())){
									RelationTarget rel = new SecurityRelationTarget(devRelation.uc_scene_id);
									rel.setName(ResourceUtil.getString(R.string.cy_family_security));
									return rel;
								}else{
									RelationTarget rel = new SceneRelationTarget(devRelation.uc_scene_id);
									if(TextUtils.isEmpty(devRelation.uc_scene_name)){
										Scene scene = SceneMgr.getSceneById(devRelation.uc_scene_id);
										if(scene != null){
											devRelation.uc_scene_name = scene.getName();
										}else{
											devRelation.uc_scene_name = ResourceUtil.getString(R.string.cy_unknown_scene);
										}
									}
									rel.setName(devRelation.uc_scene_name);
									return rel;
								}
							}
						}else if(devRelation.uc_cate == 3){//联动服务
							// rel stays null, and null is returned, when SceneDataCenter has no
							// service for the id or the service is none of Scene, SecurityService
							// or HomeWeather.
							RelationTarget rel = null;
							if(!TextUtils.isEmpty(devRelation.uc_scene_id)){
								Service service = SceneDataCenter.getService(devRelation.uc_scene_id);
								if(service == null){
									return rel;
								}
								// Unlike case 2, the scene name is always refreshed from the
								// service rather than only filled when empty.
								if(service instanceof Scene){
									Scene scene = (Scene) service;
									rel = new SceneRelationTarget(devRelation.uc_scene_id);
									if(scene != null){
										devRelation.uc_scene_name = scene.getName();
									}else{
										devRelation.uc_scene_name = ResourceUtil.getString(R.string.cy_unknown_scene);
									}
									rel.setName(devRelation.uc_scene_name);
								}else if(service instanceof SecurityService){
									rel = new SecurityRelationTarget(devRelation.uc_scene_id);
									rel.setName(ResourceUtil.getString(R.string.cy_family_security));
								}else if(service instanceof HomeWeather){
									rel = new WeatherRelationTarget(devRelation.uc_scene_id);
									rel.setName(ResourceUtil.getString(R.string.cy_home_weather));
								}
							}else{
								// With no scene id, the target is built from this relation's
								// uc_id.
								Device dev = DeviceMgr.getDeviceById(devRelation.uc_id);
								rel = new DeviceRelationTarget(devRelation.uc_id);
								// The name comes from the device only when it is a DumbDevice;
								// otherwise the unknown-device string is used, but a
								// DeviceRelationTarget is still returned.
								if(dev instanceof DumbDevice){
									devRelation.uc_name = dev.getName();
								}else{
									devRelation.uc_name = ResourceUtil.getString(R.string.cy_unknown_device);
								}
								rel.setName(devRelation.uc_name);
							}
							return rel;
						}else{
							return null;
						}
					}else{
						continue;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 设置关联
	 * @param devChannel 通道号
	 * @param relation 选择的联动对象（设备或场景）
	 * @param callback 结果回调
	 */
	public void setRelation(final int devChannel,final RelationTarget relation,final BrandCallback callback){
		// The callbacks are invoked from inside the task passed to AsyncExecutor, not directly by
		// the caller.
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				if(relation == null){
					if(callback != null){
						callback.onComplete();
					}
					return;
				}
				CommandResult result = null;
				if(relation instanceof DeviceRelationTarget){
					DeviceRelationTarget rel = (DeviceRelationTarget) relation;
					//设备
					Device dev = DeviceDataCenter.getDeviceById(rel.getDeviceId());
					if(dev == null){
						if(callback != null){
							callback.onError(652, ResourceUtil.getString(R.string.cy_dev_not_exist));
						}
						return;
					}
					result = setDevRelation(devChannel, dev); //结果
				}else if(relation instanceof SceneRelationTarget){
					//场景或服务
					SceneRelationTarget rel = (SceneRelationTarget) relation;
					// Scene targets go straight to setServiceRelation with no local check that the
					// scene exists.
					result = setServiceRelation(devChannel,rel.getSceneId());
				}else if(relation instanceof SecurityRelationTarget){
					//安防服务
					SecurityService service = SecurityDataCenter.getSecurityService();
					if(service == null){
						if(callback != null){
							callback.onError(652, ResourceUtil.getString(R.string.cy_security_data_load_uncompleted));
						}
						return;
					}
					// The id sent is that of the currently loaded security service, not the id
					// held by the relation target.
					result = setServiceRelation(devChannel,service.getId());
				}else if(relation instanceof WeatherRelationTarget){
					//天气
					HomeWeather homeWeather = SceneDataCenter.getHomeWeather(relation.getId());
					if(homeWeather == null){
						if(callback != null){
							callback.onError(652, ResourceUtil.getString(R.string.cy_homeweather_data_load_uncompleted));
						}
						return;
					}
					result = setServiceRelation(devChannel,homeWeather.getId());
				}
				// A network error reports the generic network string with the result code; other
				// failures pass the server's code and message through unchanged.
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					if(callback != null){
						callback.onComplete();
					}
				}
			}
		});
		
	}
	
	/**
	 * 设置关联设备
	 * @param dev_channel 设备通道
	 * @param device 关联对象设备
	 * @return 设置结果
	 */
	private CommandResult setDevRelation(final int dev_channel,final Device device){
		// A WiseTV target gets the command "play.newmsg", a Speaker gets "daily.recommend", and
		// any other device an empty command.
		String cmd = "";
		if(device instanceof WiseTV){
			cmd = "play.newmsg";
		}else if (device instanceof Speaker) {
			cmd = "daily.recommend";
		}
		CommandResult result = RelationBiz.setDevRelation(getId(), String.valueOf(dev_channel), device.getId(), cmd);
		// On success the link is stored as a uc_cate 1 record for this device and channel; uc_name
		// is left unset, so getRelationAt fills it on first read.
		if(result.isSuccess()){
			DevRelation devRelation = new DevRelation();
			devRelation.dev_id = getId();
			devRelation.dev_addr = getAddr();
			devRelation.dev_channel = dev_channel;
			devRelation.uc_id = device.getId();
			devRelation.uc_addr = device.getAddr();
			devRelation.uc_cate = 1;
			DevRelationStore.upsert(devRelation);
		}
		return result;
	}
	
	/**
	 * 设置关联服务（场景）
	 * @param dev_channel 设备通道
	 * @param uc_scene_id 联动场景或服务ID
	 * @return 设置结果
	 */
	private CommandResult setServiceRelation(final int dev_channel,final String uc_scene_id){
		// Only this device's id, its address, the channel and the target id carry values; the
		// other arguments are empty strings.
		CommandResult result = RelationBiz.setServiceRelation(getId(), getAddr(), String.valueOf(dev_channel), "",
				"", uc_scene_id, "");
		// Every service kind, security and weather included, is stored as uc_cate 2 with
		// uc_scene_id, and getRelationAt later tells them apart by looking the id up.
		if(result.isSuccess()){
			DevRelation devRelation = new DevRelation();
			devRelation.dev_id = getId();
			devRelation.dev_addr = getAddr();
			devRelation.dev_channel = dev_channel;
			devRelation.uc_cate = 2;
			devRelation.uc_scene_id = uc_scene_id;
			DevRelationStore.upsert(devRelation);
		}
		return result;
	}
	
	/**
	 * 删除关联
	 * @param devChannel 设备通道
	 * @param callback 结果回调
	 */
	public void deleteRelation(final int devChannel, final BrandCallback callback){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				CommandResult result = RelationBiz.deleteRelation(getId(), String.valueOf(devChannel));
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString(R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					// The local record is removed only after the server confirms, so a failed
					// delete leaves getRelationAt's answer unchanged.
					DevRelationStore.removeByDevIdAndChannel(getId(), devChannel);
					if(callback != null){
						callback.onComplete();
					}
				}
			}
		});
	}
}
