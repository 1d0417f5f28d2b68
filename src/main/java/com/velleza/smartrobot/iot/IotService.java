/*
 * Runs a bound Android service that keeps IoT engines keyed by address and service type, sends
 * encoded packets through them and matches replies to the requests waiting for them. Clients call
 * the binder stub: openIotService2 creates and opens an engine, and sendIotRequest2 registers a
 * pending request by session id and then sends the packet. The close, release, shutdown and
 * heartbeat methods manage engine lifetime and a repeating alarm. A background thread and the
 * main-thread handler share pendingRequests under lock: the thread flags requests that have timed
 * out. The handler, on message 1, removes the request, pulls any response from the running engines
 * and delivers it in-process or by broadcast.
 */
package com.velleza.smartrobot.iot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.iot.engine.CloudIotEngine;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IotService extends Service {
    static IotService instance;
    /**
     * Only setContext assigns this, and onCreate does not, so the handler, broadcasts and
     * heartbeat methods need setContext to have been called first.
     */
    private Context context;
    /**
     * 发送iotRequest列表(应答期望的请求)
     */
    private SparseArray<IotRequest> pendingRequests;
    /**
     * 线程
     */
    private Thread loopThread;

    /**
     * IOT管理器
     */
    IotManager iotManager;
    /**
     * iot连接器
     */
    IRemoteIotConnector connector;

    /**
     * 引擎表
     */
    Map<String, BaseIotServiceEngine> engines;

    /**
     * Keeps the application context rather than the given one, so this long-lived service holds no
     * activity.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private BaseIotServiceEngine findEngine(DataPackage pack) {
        if (engines.isEmpty()) return null;
        return null;
    }

    /**
     * Gates the timeout checker's loop and hasActiveEngine; opening an engine sets it true and
     * shutdown sets it false.
     */
    boolean running;
    /**
     * Guards pendingRequests and is the monitor the checker waits on while nothing is pending;
     * sendIotRequest2 notifies it after adding a request.
     */
    private Object lock = new Object();

    /**
     * Runs on loopThread, scanning pending requests under lock and handing each expired one to the
     * main handler as message 1 carrying its session id, where it is removed and answered.
     */
    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            while (running) {
                synchronized (lock) {
                    int count = pendingRequests.size();
                    // With nothing pending, wait releases the lock until sendIotRequest2 notifies
                    // or shutdown interrupts; count stays 0, so this pass does nothing and the
                    // loop then re-reads running.
                    if (count == 0) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // elapsedRealtime counts from boot and does not jump when the wall clock is
                    // changed, so elapsed times stay comparable.
                    long nowTime = SystemClock.elapsedRealtime();
                    for (int i = 0; i < count; i++) {
                        IotRequest request = null;
                        try {
                            request = pendingRequests.valueAt(i);
                        } catch (Exception ex) {
                        }
                        // A handled request has already been posted to the handler but may not be
                        // removed yet, so it is skipped to avoid posting it twice.
                        if (request == null || request.handled) {
                            continue;
                        }
                        // A negative difference or one past the timeout counts as expired:
                        // sendTime 1000, timeout 5000 and now 6500 give 5500 > 5000.
                        if (nowTime - request.sendTime < 0L || nowTime - request.sendTime > request.timeout) {
                            request.handled = true;
                            IotManager.log.debug("LoopThread", "请求超时,强制处理" + request.data.getApi().name() + "[" + request.data.sessionId + "]的请求");
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = request.data.sessionId;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the main looper; message 1 carries a boxed session id, and the request is removed
     * from pendingRequests here, so a second message for the same id finds no request.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://结果回调
                    synchronized (lock) {
                        int sessionId = (int) msg.obj;
                        IotRequest request = pendingRequests.get(sessionId);
                        pendingRequests.remove(sessionId);
                        // 在引擎中查找与它匹配的响应
                        Set<String> keys = engines.keySet();
                        DataPackage result = null;
                        // Running engines are asked in map order and the first non-null
                        // takeResponse wins; stopped engines are skipped.
                        for (String key : keys) {
                            BaseIotServiceEngine engine = engines.get(key);
                            if (engine == null || !engine.isRunning()) continue;
                            result = engine.takeResponse(sessionId);
                            if (result != null) break;
                        }
                        IotManager.log.debug("IotManager", "客户端收到服务端数据[" + sessionId + "]:" + result);
                        boolean success = false;

                        // success needs a response, a waiting request and non-null content; a
                        // timeout with no response leaves success false and result null.
                        if (result != null && request != null) {
                            request.data = result;
                            if (request.data.content != null) success = true;
                            if (success) {
                                IotManager.log.debug("IotManager", "客户端收到服务端数据:" + request.data.getOut());
                            }
                        }
                        if (request != null) {
                            request.handled = true;
                            boolean isMainProcess = iotManager.isMainProcess(context);
                            // In the main process the manager's callback is called directly; other
                            // processes get a broadcast limited to this package, carrying the id,
                            // the success flag and the response, which is null on timeout.
                            if (isMainProcess) {
                                iotManager.dispatchResult(request.requestId, success, result);
                            } else {
                                Intent receiveIotBroadcast = new Intent(context.getPackageName() + ".IOT.RECEIVE_IOT_SERVICE_DATA");
                                receiveIotBroadcast.setPackage(context.getPackageName());
                                receiveIotBroadcast.putExtra("IotRequestId", request.requestId);
                                receiveIotBroadcast.putExtra("IotRequestResult", success);
                                receiveIotBroadcast.putExtra("IotRequestReturnData", (Parcelable) result);
                                receiveIotBroadcast.putExtra("IotReceiveType", 1);
                                context.sendBroadcast(receiveIotBroadcast);
                            }
                        } else {
                            //没有对应的request,交给数据监听器
                            if (iotManager.dataListener != null) {
                                // Unsolicited data, or a reply whose request was already removed,
                                // goes to the listener, and result can be null here when no engine
                                // had a response.
                                iotManager.dataListener.onDataReceived(result);
                            }
                        }

                    }
                    break;
            }
        }
    };
    //包装器
    private IBinder binder = new IRemoteIotConnector.Stub() {
        // Picks the engine by config key, opens it if stopped, checks that a non-cloud engine
        // serves the packet's destination, registers the request when a reply is expected, then
        // encodes and sends the packet.
        @Override
        public void sendIotRequest2(IotConfig config, DataPackage pack, IotRequest request) {
            //当config为null值时,使用系统默认的Engine规则进行数据请求

            BaseIotServiceEngine engine;
            if (config == null)
                engine = findEngine(pack);
            else {
                String key = config.address + "_" + config.serviceType.name();
                engine = engines.get(key);
            }

            // A found but stopped engine is opened with the caller's config, or with its own
            // stored one when none was given; that config is used for the rest of the call.
            if (engine != null && !engine.isRunning()) {
                running = true;
                IotConfig engineConfig = null;
                if (config != null) engineConfig = config;
                else engineConfig = engine.getConfig();
                engine.open(engineConfig);
                config = engineConfig;
            }
            if (engine == null) {
                IotManager.log.info("sendIotRequest()", "没有找到IotEngine,无法发送请求");
                return;
            }
            // Cloud engines may send to any address; other engines need a configured address equal
            // to the destination, so an engine for "dev01" refuses a packet for "dev02".
            if (engine != null && pack != null && engine.getServiceType() != BaseIotServiceEngine.ServiceType.Cloud && !engine.getConfig().address.equals(pack.getDestAddr().addrStr)) {
                IotManager.log.info("sendIotRequest()", "没有找到处理与[" + pack.getDestAddr().addrStr + "]通讯的IotEngine!");
                return;
            }
            if (config == null || engine == null || pack == null) {
                return;
            }
            // Requests are registered only when a reply is expected; config.timeout replaces the
            // request's own value only when it is positive.
            if (!config.noResponse && request != null) {
                request.data = pack;
                request.sendTime = SystemClock.elapsedRealtime();
                if (config.timeout > 0) request.timeout = config.timeout;
                if (request.data != null) {
                    synchronized (lock) {
                        Api api = request.data.getApi();
                        // The session id comes from the packet's Api and is set on the packet
                        // before the put, so the encoded packet and the pending entry share it;
                        // notify wakes a checker waiting on an empty map.
                        request.data.sessionId = api.nextIndex();
                        pendingRequests.put(request.data.sessionId, request);
                        lock.notify();
                    }
                }
            }
            // The key string is first read as hex; if that yields null its UTF-8 bytes are used,
            // and a null config.key passes a null key to the codec.
            byte[] key = PacketCodec.hexToBytes(config.key);
            if (key == null && config.key != null) {
                try {
                    key = config.key.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            engine.send(pack.getApi(), pack.sessionId, PacketCodec.encodePacket(pack, key));
        }

        // Only drops the map entry; the engine itself is not closed or released.
        @Override
        public void removeEngine(IotConfig config) {
            String key = config.address + "_" + config.serviceType.name();
            engines.remove(key);
        }

        @Override
        public void closeEngines(String addrStr) {
            Set<String> keys = engines.keySet();
            BaseIotServiceEngine engine;
            for (String key : keys) {
                // Keys are matched by address followed by "_", so addrStr "dev0" does not match
                // "dev01_Cloud"; an empty addrStr matches every engine.
                if (key != null && (addrStr.isEmpty() || key.startsWith(addrStr + "_"))) {
                    engine = engines.get(key);
                    if (engine != null) {
                        engine.close();
                    }
                }
            }
        }

        // Uses the same address-prefix matching as closeEngines but releases the engines, which
        // stay in the map.
        @Override
        public void releaseEngines(String addrStr) {
            Set<String> keys = engines.keySet();
            BaseIotServiceEngine engine;
            for (String key : keys) {
                if (key != null && (addrStr.isEmpty() || key.startsWith(addrStr + "_"))) {
                    engine = engines.get(key);
                    if (engine != null) {
                        engine.release();
                    }
                }
            }
        }

        // Closes without removing the entry, so openIotService2 can find and reopen the same
        // engine under the same key.
        @Override
        public void closeEngine(IotConfig config) {
            if (config == null || config.serviceType == null) return;
            String key = config.address + "_" + config.serviceType.name();
            BaseIotServiceEngine engine = engines.get(key);
            if (engine != null) {
                IotManager.log.info("closeIotService()", "关闭IotEngine:" + key);
                engine.close();
            }
        }

        @Override
        public void releaseEngine(IotConfig config) {
            if (config == null || config.serviceType == null) return;
            String key = config.address + "_" + config.serviceType.name();
            BaseIotServiceEngine engine = engines.get(key);
            if (engine != null) {
                IotManager.log.info("releaseIotService()", "销毁IotEngine:" + key);
                engine.release();
            }
        }

        // Works on a clone so the id and mask writes below leave the caller's object untouched; if
        // cloning fails the caller's config is used directly.
        @Override
        public void openIotService2(IotConfig config) {
            iotManager = IotManager.getInstance();
            IotConfig newConfig = config;
            if (config != null) {
                try {
                    newConfig = (IotConfig) config.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            String key = newConfig.address + "_" + newConfig.serviceType.name();
            BaseIotServiceEngine engine = engines.get(key);
            // Only the Cloud service type has an engine class here; any other type logs and
            // returns without storing anything.
            if (engine == null) {
                switch (newConfig.serviceType) {
                    case Cloud:
                        engine = new CloudIotEngine(context, iotManager, handler);
                        break;
                }
                if (engine == null) {
                    IotManager.log.info("openIotService()", "No IotEngine for " + key);
                    return;
                }
                engines.put(key, engine);
                IotManager.log.debug("IotService", "openIotService()----->创建了一个IotEngine:" + key);
            }
            // An engine that is already running is closed and given 100 ms before it is reopened
            // with the new config.
            if (engine.isRunning()) {
                engine.close();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            IotManager.log.debug("IotManager", "打开IotService");


            // Fills the config's id and mask from the codec's shared templates over their own
            // lengths, and stores flag and noResponse in codec-wide static slots, so the config
            // opened last sets them for every engine.
            System.arraycopy(PacketCodec.ZERO_ID[0], 0, newConfig.id, 0, newConfig.id.length);
            System.arraycopy(PacketCodec.FF_MASK[0], 0, newConfig.mask, 0, newConfig.mask.length);
            PacketCodec.FLAG_A[0] = newConfig.flag;
            PacketCodec.FLAG_B[0] = newConfig.noResponse;
            engine.open(newConfig);

            // The timeout checker is needed only when replies are expected; a new thread is made
            // when none exists or when the previous one has ended while running was false.
            if (!newConfig.noResponse) {
                if (!running && loopThread != null && loopThread.getState() == Thread.State.TERMINATED
                        || loopThread == null) {
                    loopThread = new Thread(timeoutChecker);
                    // The checker loops only while running, so it is set before the thread starts.
                    running = true;
                    loopThread.start();
                }
            }
            // Set on every open, including noResponse ones, so hasActiveEngine can report running
            // engines.
            running = true;
        }

        @Override
        public boolean hasActiveEngine() {
            // Returns false after shutdown even if an engine still reports running; otherwise true
            // as soon as any engine is running.
            if (!running) return false;
            Set<String> keys = engines.keySet();
            for (String key : keys) {
                BaseIotServiceEngine engine = engines.get(key);
                if (engine == null) continue;
                boolean isRunning = engine.isRunning();
                if (isRunning) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isEngineRunning(IotConfig config) {
            if (config == null || config.serviceType == null) return false;
            String key = config.address + "_" + config.serviceType.name();
            BaseIotServiceEngine engine = engines.get(key);
            if (engine != null) {
                return engine.isRunning();
            }
            return false;
        }

        // running is cleared before the interrupt so the checker, woken from wait, leaves its loop
        // instead of waiting again; all engines are released, the maps cleared and the heartbeat
        // alarm cancelled.
        @Override
        public void shutdown() {
            running = false;
            Set<String> keys = engines.keySet();
            BaseIotServiceEngine engine;
            for (String key : keys) {
                engine = engines.get(key);
                if (engine != null) {
                    engine.release();
                }
            }
            engines.clear();
            synchronized (lock) {
                pendingRequests.clear();
            }
            try {
                if (loopThread != null) loopThread.interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cancelHeartbeat();

            IotManager.log.debug("IotManager", "关闭IotService");
        }

        // Suspends each engine but leaves them in the map and leaves running unchanged.
        @Override
        public void suspendEngines() {
            Set<String> keys = engines.keySet();
            BaseIotServiceEngine engine;
            for (String key : keys) {
                engine = engines.get(key);
                if (engine != null) {
                    engine.suspend();
                }
            }
        }

        // Checks once, 30 s later on the main thread, whether the manager is disabled or no engine
        // is active, and if so broadcasts the heart-keeping action with IsBootUp true inside this
        // package; connector wraps this service's own binder, so hasActiveEngine runs locally.
        @Override
        public void scheduleHeartbeat() {
            iotManager = IotManager.getInstance();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!iotManager.enabled || !connector.hasActiveEngine()) {
                            IotManager.log.debug("IotManager", "发送广播测试是否可以重新启动IOT服务...");
                            Intent wakeIntent = new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping");
                            wakeIntent.setPackage(context.getPackageName());
                            wakeIntent.putExtra("AppId", context.getPackageName());
                            wakeIntent.putExtra("IsBootUp", true);
                            context.sendBroadcast(wakeIntent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }, 30000L);
        }


        // The PendingIntent matches the one from startHeartbeat (same action, package and request
        // code 0, with extras ignored in matching), so AlarmManager cancels that alarm; resetting
        // the flag lets startHeartbeat arm it again.
        @Override
        public void cancelHeartbeat() {
            HeartKeepingBroadcastReceiver.alarmStarted[0] = false;
            Intent intent = new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping");
            intent.setPackage(context.getPackageName());
            intent.putExtra("AppId", context.getPackageName());
            // PendingIntent: 当用intent启动一个Activity，Service，BroadcastReceiver时。当前app为其授予权利
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        // The shared alarmStarted flag stops a second call from re-arming; the repeating alarm
        // fires at once, then every interval milliseconds, waking the device on elapsed time.
        @Override
        public void startHeartbeat(long interval) {
            if (HeartKeepingBroadcastReceiver.alarmStarted[0]) {
                return;
            }
            HeartKeepingBroadcastReceiver.alarmStarted[0] = true;
            Intent intent = new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping");
            intent.setPackage(context.getPackageName());
            intent.putExtra("AppId", context.getPackageName());
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pendingIntent);
        }
    };

    /**
     * Builds the maps before any client can reach the stub; asInterface on a binder in the same
     * process returns the stub itself, so connector calls stay local.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        iotManager = IotManager.getInstance();
        pendingRequests = new SparseArray<IotRequest>();
        engines = new ConcurrentHashMap<String, BaseIotServiceEngine>();
        connector = IRemoteIotConnector.Stub.asInterface(binder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
     * deliver the last intent again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_REDELIVER_INTENT;
    }
}
