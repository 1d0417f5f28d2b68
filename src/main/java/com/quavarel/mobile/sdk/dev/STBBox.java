package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.util.DeviceCommander;
import com.quavarel.mobile.sdk.util.AsyncExecutor;

/**
 * 机顶盒设备
 */
public class STBBox extends WiseDevice {
	private static final long serialVersionUID = 1L;

	public STBBox() {
		setType(DeviceType.STB_BOX);
	}
	
	/**
	 * 开关机
	 * @param callback 回调
	 */
	public void powerOnOff(BrandCallback callback){
		// The same command serves both power on and power off, so the caller cannot request a
		// particular state.
		sendCommand(callback, "ott.open");
	}
	
	/**
	 * 音量加
	 * @param callback 回调
	 */
	public void volumeUp(BrandCallback callback){
		sendCommand(callback, "ott.voice_up");
	}
	
	/**
	 * 音量减
	 * @param callback 回调
	 */
	public void volumeDown(BrandCallback callback){
		sendCommand(callback, "ott.voice_down");
	}
	
	/**
	 * 菜单
	 * @param callback 回调
	 */
	public void menu(BrandCallback callback){
		sendCommand(callback, "ott.menu");
	}
	
	/**
	 * 方向键上
	 * @param callback 回调
	 */
	public void keyUp(BrandCallback callback){
		sendCommand(callback, "ott.up");
	}
	
	/**
	 * 方向键下
	 * @param callback 回调
	 */
	public void keyDown(BrandCallback callback){
		sendCommand(callback, "ott.down");
	}
	
	/**
	 * 方向键左
	 * @param callback 回调
	 */
	public void keyLeft(BrandCallback callback){
		sendCommand(callback, "ott.left");
	}
	
	/**
	 * 方向键右
	 * @param callback 回调
	 */
	public void keyRight(BrandCallback callback){
		sendCommand(callback, "ott.right");
	}
	
	/**
	 * 确认（OK）
	 * @param callback 回调
	 */
	public void keyCenter(BrandCallback callback){
		sendCommand(callback, "ott.ok");
	}
	
	/**
	 * 数字0
	 * @param callback 回调
	 */
	public void num0(BrandCallback callback){
		// Digit keys send the bare digit as the command name, without the "ott." prefix used by
		// the other keys.
		sendCommand(callback, "0");
	}
	
	/**
	 * 数字1
	 * @param callback 回调
	 */
	public void num1(BrandCallback callback){
		sendCommand(callback, "1");
	}
	
	/**
	 * 数字2
	 * @param callback 回调
	 */
	public void num2(BrandCallback callback){
		sendCommand(callback, "2");
	}
	
	/**
	 * 数字3
	 * @param callback 回调
	 */
	public void num3(BrandCallback callback){
		sendCommand(callback, "3");
	}
	
	/**
	 * 数字4
	 * @param callback 回调
	 */
	public void num4(BrandCallback callback){
		sendCommand(callback, "4");
	}
	
	/**
	 * 数字5
	 * @param callback 回调
	 */
	public void num5(BrandCallback callback){
		sendCommand(callback, "5");
	}
	
	/**
	 * 数字6
	 * @param callback 回调
	 */
	public void num6(BrandCallback callback){
		sendCommand(callback, "6");
	}
	
	/**
	 * 数字7
	 * @param callback 回调
	 */
	public void num7(BrandCallback callback){
		sendCommand(callback, "7");
	}
	
	/**
	 * 数字8
	 * @param callback 回调
	 */
	public void num8(BrandCallback callback){
		sendCommand(callback, "8");
	}
	
	/**
	 * 数字9
	 * @param callback 回调
	 */
	public void num9(BrandCallback callback){
		sendCommand(callback, "9");
	}
	
	/**
	 * 返回键
	 * @param callback 回调
	 */
	public void back(BrandCallback callback){
		sendCommand(callback, "ott.back");
	}
	
	/**
	 * 发送控制指令
	 * @param callback 回调
	 * @param cmdName 指令名称
	 */
	private void sendCommand(final BrandCallback callback,final String cmdName){
		// Each key press is an independent task with its own onStart and its own onComplete or
		// onError.
		AsyncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				// The type name is derived from type and product code on every send. The command
				// goes through the hub id from DeviceDataCenter, addressed by this box's address
				// and id.
				String devType = DeviceCommander.getProtocol(getType(), getProductCode());
				CommandResult result = DeviceCommander.sendCommand(DeviceDataCenter.getHubDeviceId(), devType, cmdName,"", 
						getAddr(), getId(), getProductCode());
				if(result.isNetworkError()){
					if(callback != null){
						callback.onError(result.code, ResourceUtil.getString( R.string.cy_network_error));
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

}
