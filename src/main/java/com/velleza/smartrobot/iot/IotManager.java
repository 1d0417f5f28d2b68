/*
 * Keeps one process-wide manager that starts and binds IotService, then passes configs and
 * requests to it through the IRemoteIotConnector binder and sends results back to the callers.
 * start() binds on first use and holds the config in pendingConfig. onServiceConnected then calls
 * start() again and wakes the sendRequest worker threads that wait on bindLock. Each request is
 * stored by id in the requests array before it runs on the executor. The broadcast receiver, or
 * the failure path, passes its result to dispatchResult, which calls the request once and removes
 * it. unbind() undoes the binding and resets the shared state.
 */
package com.velleza.smartrobot.iot;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class IotManager {	
	/**
	 * Created lazily by getInstance; the static helpers do nothing while it is null, and IotLogger
	 * stays silent until it exists.
	 */
	private static IotManager instance;
	public static IotLogger log = new IotLogger();	
	
	/**
	 * Volatile because onServiceConnected and onServiceDisconnected write it on the main thread
	 * while executor threads in sendRequest read it; it is null before binding, after a disconnect
	 * and after unbind.
	 */
	private volatile IRemoteIotConnector connector;
	boolean enabled;	
	IotDataListener dataListener;		
	/**
	 * Pending callbacks keyed by requestId: sendRequest appends them and dispatchResult removes
	 * them, and dispatchResult runs on the main thread, from the receiver or from a main-looper
	 * Handler.
	 */
	private SparseArray<IotRequest> requests = new SparseArray<IotRequest>();	
	IotService service;
	/**
	 * A cached pool makes threads on demand, which matters because each request task can block up
	 * to BIND_TIMEOUT in awaitConnector.
	 */
	private ExecutorService executor = null;
	private ServiceConnection connection = null;
	/**
	 * The application context the service is bound with, and the config to open once it is.
	 */
	private Context context;
	/**
	 * Set only while binding is in progress and read once, then cleared, in onServiceConnected.
	 */
	private IotConfig pendingConfig;
	private final Object bindLock = new Object();
	/**
	 * Guarded by bindLock; true from onServiceConnected until a disconnect or unbind.
	 */
	private boolean bound;
	
	private IotManager() {
		executor = Executors.newCachedThreadPool();	
		// Warm up the pool with a few short-lived threads
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public static synchronized IotManager getInstance() {
		if (instance == null) {
			instance = new IotManager();
		}
		return instance;
	}

	public void setDataListener(IotDataListener dataListener) {
		this.dataListener = dataListener;
	}
	
	public static void configure(IotConfig config) {
		if (instance != null && config != null) {
			try {
				// Before binding the connector is null, so this call throws inside the try and the
				// exception is only printed.
				instance.connector.openIotService2(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setServerAddress(String address) {
		if (instance != null) {
			// Writes slot 0 of the static address array that every IotConfig shares, and only once
			// the manager exists.
			IotConfig.serverAddresses[0] = address;
		}
	}
	
	public static Map<String, BaseIotServiceEngine> getEngines() {
		if (instance != null && instance.service != null) {
			// Hands back the service's own map object; callers see null until the service is
			// bound.
			return instance.service.engines;
		} else {
			return null;
		}
	}
		
	public void connect(IotConfig config) {
		try {
			connector.openIotService2(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts and binds IotService, registers the result receiver, then opens an engine for config
	 * and starts the heartbeat. Binding completes on the main thread, so before that the config
	 * waits in pendingConfig.
	 */
	public synchronized void start(Context context, IotConfig config) {		
		log.warn("IotManager", "启动IotService...");
		// For example, the first call stores config, binds and returns; onServiceConnected later
		// calls start again with connector set, so that call takes the path below.
		if (connector == null) {
			pendingConfig = config;
			bind(context);
			return;
		}
		service.setContext(context);		
		try {
			connector.openIotService2(config);
			// The heartbeat is restarted at 60000 ms on every start, which replaces any interval
			// set through setHeartbeatInterval.
			connector.startHeartbeat(HEARTBEAT_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}		

	private static final long HEARTBEAT_INTERVAL = 60000L;

	private void bind(Context ctx) {
		// Returning early keeps repeated start calls made before the connection from registering
		// the receiver twice.
		if (connection != null) return;
		// The application context keeps the binding and receiver independent of the calling
		// activity's lifetime.
		context = ctx.getApplicationContext();
		// The action is built from the package name, and onReceive checks for the same string.
		IntentFilter filter = new IntentFilter(context.getPackageName() + ".IOT.RECEIVE_IOT_SERVICE_DATA");
		// Results come from this app only; from API 33 the receiver is closed to other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// This takes the same monitor as start and unbind; Java monitors are reentrant, so
				// the nested start call does not block.
				synchronized (IotManager.this) {
					service = IotService.instance;
					connector = IRemoteIotConnector.Stub.asInterface(binder);
					IotConfig config = pendingConfig;
					pendingConfig = null;
					// context here is the application context saved by bind; connector is now set,
					// so start opens the engine instead of binding again.
					if (config != null) start(context, config);
				}
				// Requests waiting for the service go on once the engine is open.
				synchronized (bindLock) {
					bound = true;
					bindLock.notifyAll();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				synchronized (bindLock) {
					bound = false;
				}
				connector = null;
			}
		};
		Intent intent = new Intent(context, IotService.class);
		// Starting the service as well as binding it keeps it running past unbindService until
		// unbind calls stopService.
		context.startService(intent);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Waits (off the main thread) until the service is bound; false after the timeout.
	 */
	private boolean awaitConnector(long timeoutMs) {
		// Each pass waits only for the time still left before the deadline, so a 10000 ms timeout
		// woken early at 4000 ms waits about 6000 ms more.
		long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		synchronized (bindLock) {
			while (!bound) {
				long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
				if (left <= 0) return false;
				try {
					bindLock.wait(left);
				} catch (InterruptedException e) {
					// An interrupt counts as a failed wait.
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Shuts the engines down and lets the service go, as on sign-out.
	 */
	public synchronized void unbind() {
		try {
			// Engines are shut down through the binder before it is released below.
			if (connector != null) connector.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The teardown runs only if bind() ran, because the receiver and connection exist only
		// from then.
		if (connection != null) {
			context.unregisterReceiver(receiver);
			context.unbindService(connection);
			context.stopService(new Intent(context, IotService.class));
			connection = null;
			connector = null;
			service = null;
			synchronized (bindLock) {
				bound = false;
			}
		}
	}	
	
	public boolean isMainProcess(Context context) {
		String pkgName = context.getPackageName();
		String processName = getProcessName(context);
		// True only in the process whose name equals the package name, which is the app's default
		// process.
		return pkgName.equals(processName);
	}
	
	public static String getProcessName(Context context) {
		String processName = "";
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// The name is empty when the process list is null or when no entry matches this pid.
		if (processes == null) return "";
		ActivityManager.RunningAppProcessInfo process = null;
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
		while (iterator.hasNext()) {
			process = iterator.next();
			if (process.pid == android.os.Process.myPid()) {
				processName = process.processName;
				break;
			}
		}
		
		return processName;
	}
	
	void dispatchResult(int requestId, boolean result, DataPackage dp) {
		IotRequest action = requests.get(requestId);
		if (action != null) {
			action.onResult(result, dp);
		}
		// The entry is removed even if no callback was found, so a second result for the same id
		// is ignored.
		requests.remove(requestId);
	}

	public boolean isConfigValid(IotConfig config) {
		try {
			// Any failure, including a null connector before binding, gives false.
			return connector.isEngineRunning(config);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void sendRequest(final IotConfig config, final DataPackage dataPackage, final IotRequest request) {		
		// The link is started on first use, with the application's context.
		if (connector == null && connection == null) {
			start(VellezaApplication.getInstance(), config);
		}
		if (request != null) {
			// init runs before requestId is used as the key, so it must be ready by then.
			request.init();
			requests.append(request.requestId, request);
		}	
		try {
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						log.error("sendIotRequest()", "线程池开始执行任务-->" + dataPackage.getApi() + "[" + (dataPackage.getApi().getIndex() + 1) + "]");
						if (request != null) {
							request.onStart();
						}
						// A timeout is only logged; the call below then runs against whatever
						// connector is set.
						if (!awaitConnector(BIND_TIMEOUT)) {
							log.error("sendIotRequest()", "IotService未绑定");
						}
						// Unbound (a null connector) or a throwing call fails the request at once.
						connector.sendIotRequest2(config, dataPackage, request);
						if (request != null) {
							request.onEnd();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (request != null) {
							request.onEnd();
							// onEnd runs first, then the failure result is posted to the main
							// thread, where receiver results also arrive.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									dispatchResult(request.requestId, false, null);
								}
							});
						}
					}
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void shutdown() {
		if (instance != null) {
			try {
				instance.connector.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static final long BIND_TIMEOUT = 10000L;

	public void close() {
		try {
			connector.closeEngines("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
	
	public void setHeartbeatInterval(long heartbeatInterval) {
		try {
			// Before binding this throws and is only printed, so the interval is not kept.
			connector.startHeartbeat(heartbeatInterval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The heartbeat alarm's work: each engine reconnects if its link is down and tells the server
     * it is alive.
     */
    public static void heartbeat() {
        Map<String, BaseIotServiceEngine> engines = getEngines();
        // There are no engines before the service is bound; null entries in the map are skipped.
        if (engines == null) return;
        for (BaseIotServiceEngine engine : engines.values()) {
            if (engine != null) engine.heartbeat();
        }
    }

    public interface IotDataListener {    	
    	void onDataReceived(DataPackage message);
    }
    
    /**
     * Each method logs only while a manager exists and IotConfig.debug is set, returning Log's
     * value or -1 when it logs nothing.
     */
    public static final class IotLogger {
    	public int debug(String tag, String message) {
    		if (instance != null && IotConfig.debug) {
    			return Log.d(tag, message);
    		} else {
    			return -1;
    		}    		
    	}   

    	public int info(String tag, String message) {
    		if (instance != null && IotConfig.debug) {
    			return Log.i(tag, message);
    		} else {
    			return -1;
    		}
    	}

    	public int warn(String tag, String message) {
    		if (instance != null && IotConfig.debug) {
    			return Log.w(tag, message);
    		} else {
    			return -1;
    		}
    	}    	
    	
    	public int warn(String message) {
    		if (instance != null && IotConfig.debug) {
    			return Log.w("", message);
    		} else {
    			return -1;
    		}
    	}
    	
    	public int error(String tag, String message) {
    		if (instance != null && IotConfig.debug) {
    			return Log.e(tag, message);
    		} else {
    			return -1;
    		}
    	}
    	
    	public int error(String tag, Throwable exception) {
    		if (instance != null && IotConfig.debug) {
    			// A null throwable is logged as the text "null"; otherwise its toString form is
    			// logged.
    			return error(tag, exception == null ? "null" : exception.toString());
    		} else {
    			return -1;
    		}
    	}
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + ".IOT.RECEIVE_IOT_SERVICE_DATA")) {
            	// A missing id or type reads as -1, so such broadcasts reach no request.
            	int requestId = intent.getIntExtra("IotRequestId", -1);
            	int receiveType = intent.getIntExtra("IotReceiveType", -1);
            	DataPackage dataPackage = intent.getParcelableExtra("IotRequestReturnData");
            	
            	// type 1: result of a request, type 2: incoming data
            	if (requestId != -1 && receiveType == 1) {
            		boolean result = intent.getBooleanExtra("IotRequestResult", false);
            		dispatchResult(requestId, result, dataPackage);
            	}
            	
            	// Type 2 goes to the data listener whether or not the package extra was present.
            	if (receiveType == 2 && dataListener != null) {
            		dataListener.onDataReceived(dataPackage);
            	}
            }
        }
    };
}
