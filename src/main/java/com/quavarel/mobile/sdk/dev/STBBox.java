package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.SdkRes;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.Callback;
import com.quavarel.mobile.sdk.net.NetResult;
import com.quavarel.mobile.sdk.util.DevCtrlUtil;
import com.quavarel.mobile.sdk.util.TaskExecutor;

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
	public void powerOnOff(Callback callback){
		// The same command serves both power on and power off, so the caller cannot request a
		// particular state.
		sendCommand(callback, "ott.open");
	}
	
	/**
	 * 音量加
	 * @param callback 回调
	 */
	public void volumeUp(Callback callback){
		sendCommand(callback, "ott.voice_up");
	}
	
	/**
	 * 音量减
	 * @param callback 回调
	 */
	public void volumeDown(Callback callback){
		sendCommand(callback, "ott.voice_down");
	}
	
	/**
	 * 菜单
	 * @param callback 回调
	 */
	public void menu(Callback callback){
		sendCommand(callback, "ott.menu");
	}
	
	/**
	 * 方向键上
	 * @param callback 回调
	 */
	public void keyUp(Callback callback){
		sendCommand(callback, "ott.up");
	}
	
	/**
	 * 方向键下
	 * @param callback 回调
	 */
	public void keyDown(Callback callback){
		sendCommand(callback, "ott.down");
	}
	
	/**
	 * 方向键左
	 * @param callback 回调
	 */
	public void keyLeft(Callback callback){
		sendCommand(callback, "ott.left");
	}
	
	/**
	 * 方向键右
	 * @param callback 回调
	 */
	public void keyRight(Callback callback){
		sendCommand(callback, "ott.right");
	}
	
	/**
	 * 确认（OK）
	 * @param callback 回调
	 */
	public void keyCenter(Callback callback){
		sendCommand(callback, "ott.ok");
	}
	
	/**
	 * 数字0
	 * @param callback 回调
	 */
	public void num0(Callback callback){
		// Digit keys send the bare digit as the command name, without the "ott." prefix used by
		// the other keys.
		sendCommand(callback, "0");
	}
	
	/**
	 * 数字1
	 * @param callback 回调
	 */
	public void num1(Callback callback){
		sendCommand(callback, "1");
	}
	
	/**
	 * 数字2
	 * @param callback 回调
	 */
	public void num2(Callback callback){
		sendCommand(callback, "2");
	}
	
	/**
	 * 数字3
	 * @param callback 回调
	 */
	public void num3(Callback callback){
		sendCommand(callback, "3");
	}
	
	/**
	 * 数字4
	 * @param callback 回调
	 */
	public void num4(Callback callback){
		sendCommand(callback, "4");
	}
	
	/**
	 * 数字5
	 * @param callback 回调
	 */
	public void num5(Callback callback){
		sendCommand(callback, "5");
	}
	
	/**
	 * 数字6
	 * @param callback 回调
	 */
	public void num6(Callback callback){
		sendCommand(callback, "6");
	}
	
	/**
	 * 数字7
	 * @param callback 回调
	 */
	public void num7(Callback callback){
		sendCommand(callback, "7");
	}
	
	/**
	 * 数字8
	 * @param callback 回调
	 */
	public void num8(Callback callback){
		sendCommand(callback, "8");
	}
	
	/**
	 * 数字9
	 * @param callback 回调
	 */
	public void num9(Callback callback){
		sendCommand(callback, "9");
	}
	
	/**
	 * 返回键
	 * @param callback 回调
	 */
	public void back(Callback callback){
		sendCommand(callback, "ott.back");
	}
	
	/**
	 * 发送控制指令
	 * @param callback 回调
	 * @param cmdName 指令名称
	 */
	private void sendCommand(final Callback callback,final String cmdName){
		// Each key press is an independent task with its own onStart and its own onComplete or
		// onError.
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				// The type name is derived from type and product code on every send. The command
				// goes through the hub id from DeviceDataCenter, addressed by this box's address
				// and id.
				String devType = DevCtrlUtil.getDevTypeName(getType(), getProductCode());
				NetResult result = DevCtrlUtil.sendCmd(DeviceDataCenter.getHubDeviceId(), devType, cmdName,"", 
						getAddr(), getId(), getProductCode());
				if(result.isNetError()){
					if(callback != null){
						callback.onError(result.code, SdkRes.getString( R.string.cy_network_error));
					}
				}else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.msg);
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
