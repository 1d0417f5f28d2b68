/*
 * Holds a security sensor's trigger flag and trigger history, and refreshes or clears them through
 * SecurityBiz. Each operation runs on AsyncExecutor, reports onStart, changes local state only
 * when the server result succeeds, and then reports success or the error to the callback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.msg.AlarmMsg;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

import java.util.ArrayList;

/**
 * 安防设备
 */
public abstract class SecurityDevice extends DumbDevice {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by queryTriggerState from SecurityDevInfo.isAlarm, or directly through setTriggering.
	 */
	private boolean isTriggering = false;
	/**
	 * Serialized with the device, so a restored device still has a list; queryTriggerHistory
	 * rebuilds it.
	 */
	private ArrayList<AlarmMsg> devAlarmHistories = new ArrayList<AlarmMsg>();//触发记录
	
	public boolean isTriggering() {
		return isTriggering;
	}

	public void setTriggering(boolean isTriggering) {
		this.isTriggering = isTriggering;
	}

	/**
	 * 获取触发记录
	 * @return 触发记录
	 */
	public ArrayList<AlarmMsg> getAlarmHistory() {
		// Returns the live list, which the background tasks change while holding this list's own
		// monitor.
		return devAlarmHistories;
	}
	
	/**
	 * 查询是否触发
	 * @param callback 查询结果回调
	 */
	public void queryTriggerState(final DataCallback<Boolean> callback){
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				CommandResult result = SecurityBiz.querySecurityDevInfo(getId());
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString( R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					SecurityDevInfo securityDevInfo = (SecurityDevInfo) result.data;
					// The flag is stored before onSuccess, so the value delivered and
					// isTriggering() agree.
					isTriggering = securityDevInfo.isAlarm();
					if(callback != null){
						callback.onSuccess(isTriggering);
					}
				}
			}
		});
	}
	
	/**
	 * 查询触发记录
	 * @param callback 查询结果回调
	 */
	public void queryTriggerHistory(final BrandCallback callback){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				CommandResult result = SecurityBiz.querySensorDevTriggerRecordList(getId());
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString( R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					// The list is refilled in place rather than replaced, so references from
					// getAlarmHistory see the new records; result.data is cast unchecked to
					// ArrayList<AlarmMsg>.
					synchronized (devAlarmHistories) {
						devAlarmHistories.clear();
						devAlarmHistories.addAll((ArrayList<AlarmMsg>)result.data);
					}
					if(callback != null){
						callback.onComplete();
					}
				}
			}
		});
	}
	
	/**
	 * 清除触发状态
	 * @param callback 操作结果回调
	 */
	public void clearTriggerState(final BrandCallback callback){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				CommandResult result = SecurityBiz.clearSensorDevAlarm(getId());
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString( R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}else{
					// A successful clear also empties the local history, while isTriggering keeps
					// its current value.
					synchronized (devAlarmHistories) {
						devAlarmHistories.clear();
					}
					if(callback != null){
						callback.onComplete();
					}
				}
			}
		});
	}
}
