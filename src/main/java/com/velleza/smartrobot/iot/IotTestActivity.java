/*
 * Gives a manual test screen for the IoT link. A radio group picks server or client mode, which
 * rebuilds the IotConfig. The toggle button starts the manager with that config or unbinds it. In
 * client mode the send button wraps the typed text in a heartbeat package and shows the reply. In
 * server mode the activity answers pass-through data with an "Ok" response and shows heartbeats.
 * onCreate also runs one compression and cipher pass and one packet decode for the log only, and
 * installs a crash handler that logs device fields and the stack trace before passing the crash
 * on.
 */
package com.velleza.smartrobot.iot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IotTestActivity extends Activity implements IotManager.IotDataListener {
	
	RadioGroup modeGroup;
	Button switchButton;
	Button sendButton;
	TextView statusView;
	EditText inputView; 
	
	String localAddress;
	String serverAddress;
	
	IotManager iotManager;		
	/**
	 * Mirrors the toggle button; it flips before start or unbind is called.
	 */
	boolean running;
	
	/**
	 * Rebuilt by applyMode on each mode change; remoteAddress is where client sends are addressed.
	 */
	IotConfig config;
	String remoteAddress;
	
	CrashHandler crashHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iot_test);		
		crashHandler = new CrashHandler();
		crashHandler.install(this);		
		
		modeGroup = (RadioGroup) findViewById(R.id.iot_model);
		switchButton = (Button) findViewById(R.id.btn_switch);
		sendButton = (Button) findViewById(R.id.btn_send);
		statusView = (TextView) findViewById(R.id.tv_status);
		inputView = (EditText) findViewById(R.id.et_input);
		
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int idx = modeGroup.getCheckedRadioButtonId();
				applyMode(idx == R.id.iot_server);
			}
		});	

		// Compression and encryption run on fixed bytes only so their hex forms show in the log;
		// nothing else uses the results.
		byte[] bytes = new byte[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x00, 0x01, 0x02};
		byte[] bytes2 = new byte[] {0x08, 0x06, 0x07, 0x07};
		try {
			Log.w("压缩前:", "content:" + PacketCodec.toHexString(bytes));
			byte[] destBytes = GzipUtil.gzipCompress(bytes);
			Log.w("压缩后:", "content:" + PacketCodec.toHexString(destBytes));
			
			Log.w("加密前:", "content:" + PacketCodec.toHexString(destBytes) + ",secretKey:" + PacketCodec.toHexString(bytes2));
			byte[] encryptedBytes = PacketCipher.encrypt(GzipUtil.gzipCompress(destBytes), bytes2);
			Log.w("加密后:", "content:" + PacketCodec.toHexString(encryptedBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A fixed packet is decoded with the UTF-8 bytes of "123", the same key applyMode sets,
		// and the result is not kept.
		String hexString = "5252003d04000000000b313535373439373939363048c06428943600b4f1116100524f5da8b83eddf963fd9481f65eb9802e3dced874f5e2d900000d0a";
		byte[] data = PacketCodec.hexToBytes(hexString);
		try {
			PacketCodec.decodePacket(data, "123".getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		modeGroup.check(R.id.iot_server);
		// Called directly as well, so config and iotManager exist even when check() changes
		// nothing and fires no callback.
		applyMode(true);
		
		switchButton.setText("启动");
		switchButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				running = !running;
				switchButton.setText(running ? "停止" : "启动");
				// Sending and input are enabled only while running in client mode.
				sendButton.setEnabled(running && modeGroup.getCheckedRadioButtonId() == R.id.iot_client);
				inputView.setEnabled(running && modeGroup.getCheckedRadioButtonId() == R.id.iot_client);
				if (running) {					
					// The first start binds the service; stopping unbinds it and stops the
					// service.
					iotManager.start(IotTestActivity.this, config);
				} else {
					iotManager.unbind();
				}
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String value = inputView.getText().toString();
				// Empty input sends nothing and leaves the status as it was.
				if (TextUtils.isEmpty(value)) return;
				
				Map<String, Object> dataScope = new HashMap<String, Object>();
				dataScope.put("str", value);
				statusView.setText("客户端发送:" + value);
				DataPackage dp = new DataPackage(Api.HeartPackage, dataScope);
				// The source address is created with the flag false, and the destination uses
				// config.addressFlag, which applyMode also sets to false in both modes.
				dp.setSrcAddr(DataPackage.Address.create(config.localAddress, false));
				dp.setDestAddr(DataPackage.Address.create(remoteAddress, config.addressFlag));
				iotManager.sendRequest(config, dp, new IotRequest() {					
					@Override
					public void onResult(boolean result, DataPackage dp) {
						// A null package, which is what a failed request delivers, or a
						// non-heartbeat reply is shown in full; a heartbeat reply shows its getOut
						// value.
						if (dp == null || dp.getApi() != Api.HeartPackage) {
							statusView.setText("服务端回复:" + (dp == null ? null : dp.toString()));	            					
						} else {
							statusView.setText("云端回复心跳包:" + dp.getOut());
						}
					}
				});
			}
		});
	}
	
	/**
	 * Server mode registers this activity as the config listener and disables sending; client mode
	 * swaps the local and remote addresses and sets no listener. Both modes turn on the static
	 * debug flag that IotLogger checks.
	 */
	private void applyMode(boolean server) {
		if (server) {
			config = new IotConfig();
			config.addressFlag = false;
			config.isServer = true;
			IotConfig.debug = true;
			config.localAddress = localAddress;
			config.remoteAddress = serverAddress;
			remoteAddress = serverAddress;
			
			config.listener = this;			
			iotManager = IotManager.getInstance();
			
			sendButton.setEnabled(false);
			inputView.setEnabled(false);
		} else {
			config = new IotConfig();
			config.addressFlag = false;
			config.isServer = false;
			IotConfig.debug = true;
			config.localAddress = serverAddress;
			config.remoteAddress = localAddress;
			remoteAddress = localAddress;
			config.listener = null;
			iotManager = IotManager.getInstance();		
		}
		
		config.serviceType = BaseIotServiceEngine.ServiceType.Cloud;
		config.key = "123";
	}
	
	@Override
	protected void onDestroy() {
		// The previous handler is restored only if ours is still installed, so a handler set later
		// elsewhere is left in place.
		if (crashHandler != null && Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
			Thread.setDefaultUncaughtExceptionHandler(crashHandler.defaultHandler);
		}
		crashHandler = null;
		super.onDestroy();
	}
	
	@Override
	public void onDataReceived(DataPackage dp) {
		Api api = dp.getApi();
		// Packages without an API are ignored.
		if (api == null) return;
		switch (api) {
		//应用层透传数据(业务数据指令)
		case UnvarnishedTransmissionData:
			dp.getOut();
			String rec = "服务端收到数据:" + (dp == null ? null : dp.toString()) + ",回复：" + "Ok";
			statusView.setText(rec);
			IotResponse response = new IotResponse();
			response.statusCode = 0;
			response.msg = "Ok";
			// The reply carries the incoming sessionId and goes to the sender's source address; a
			// null request means no callback is tracked.
			DataPackage sendDp = new DataPackage(response, api);
			sendDp.setSrcAddr(DataPackage.Address.create(config.localAddress, config.addressFlag));
			sendDp.setDestAddr(dp.getSrcAddr());
			sendDp.sessionId = dp.sessionId;
			iotManager.sendRequest(config, sendDp, null);
			break;
		case HeartPackage:
			statusView.setText("服务端收到心跳包:" + dp.getOut());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Logs the crash with app version and Build fields, then chains to the handler it replaced.
	 */
	class CrashHandler implements Thread.UncaughtExceptionHandler {
		final String lineSeparator = System.getProperty("line.separator");
		private Map<String, String> deviceInfo = new HashMap<String, String>(); 
		private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		
		private Context context;
		private Thread.UncaughtExceptionHandler defaultHandler; 
		
		private CrashHandler() {
		}
		
		public void install(Context context) {
			this.context = context;
			// The previous handler is kept so uncaughtException can chain to it and onDestroy can
			// restore it.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The crash is logged first, then the previous handler is called so the process ends
			// as usual.
			handleException(ex);
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
	        } 
		}
		
		/** 
	     * 自定义错误处理,收集错误信息并输出到日志. 
	     *  
	     * @param ex 
	     * @return true:如果处理了该异常信息;否则返回false. 
	     */  
	    private boolean handleException(Throwable ex) {  
	        // A null throwable logs nothing.
	        if (ex == null) {  
	            return false;  
	        }  
	  
	        // 收集设备参数信息   
	        collectDeviceInfo(context);  
	        // 输出崩溃日志   
	        saveCrashInfo(ex, context);  
	        return true;  
	    }  
		
		public void collectDeviceInfo(Context ctx) {  
	        try {  
	            PackageManager pm = ctx.getPackageManager();  
	            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),  
	                    PackageManager.GET_ACTIVITIES);  
	            if (pi != null) {  
	                String versionName = pi.versionName == null ? "null"  
	                        : pi.versionName;  
	                String versionCode = pi.versionCode + "";  
	                deviceInfo.put("versionName", versionName);  
	                deviceInfo.put("versionCode", versionCode);  
	            }  
	        } catch (PackageManager.NameNotFoundException e) {  
	            Log.e("CrashHandler", "an error occured when collect package info", e);  
	        }  
	  
	        // Each Build field is read statically with get(null); a field whose read or toString
	        // throws is logged and skipped, and the loop goes on.
	        Field[] fields = Build.class.getDeclaredFields();  
	  
	        for (Field field : fields) {  
	            try {  
	                field.setAccessible(true);  
	                deviceInfo.put(field.getName(), field.get(null).toString());  
	                
	                Log.d("CrashHandler", field.getName() + " : " + field.get(null));  
	            } catch (Exception e) {  
	            	Log.e("CrashHandler", "an error occured when collect crash info", e);  
	            }  
	        }  
	  
	    }  
		
		/**
		 * Writes one key=value line per collected field, then the stack trace and the trace of
		 * each cause in turn, and logs it all with a timestamp.
		 */
		private String saveCrashInfo(Throwable ex, Context ctx) {  
	  
	        StringBuffer sb = new StringBuffer();  
	  
	        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {  
	            String key = entry.getKey();  
	            String value = entry.getValue();  
	            sb.append(key + "=" + value + "\n");  
	        }  
	  
	        StringWriter writer = new StringWriter();  
	        PrintWriter printWriter = new PrintWriter(writer);  
	        ex.printStackTrace(printWriter);  
	        Throwable cause = ex.getCause();  
	        while (cause != null) {  
	            cause.printStackTrace(printWriter);  
	            cause = cause.getCause();  
	        }  
	        printWriter.close();  
	        String result = writer.toString();  
	        sb.append(result);  
	        long timestamp = System.currentTimeMillis();  
	        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));  
	            	            
	        Log.e("CrashHandler", sb.append("time=" + time).toString());  
	      
	        return null;  
	    }  
	}
}
