/*
 * Handles broadcasts for a logged-in user. This app's own heartbeat alarm either sends a heartbeat
 * directly or, when it is the boot-up alarm, starts a network check; this app's connectivity
 * broadcast on Lollipop or later and the system connectivity broadcast also start a check. The
 * check runs on one background thread, held in a static field. That thread pings hosts, sends a
 * local broadcast when the network is reachable, sets IotManager.enabled, and starts or connects
 * each engine according to its connection type and the active network type. Callers wake the
 * thread by setting pending and notifying on the shared string monitor.
 */
package com.velleza.smartrobot.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

/**
 * 心跳保持广播接收处理器
 */
public class HeartKeepingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Null when no checker thread exists; checkNetwork creates a thread only while this is null,
     * and the thread clears it when it exits.
     */
    private static Thread networkThread;
    /**
     * Set to true by a waker before notify and cleared by the thread at the start of each pass, so
     * a wake-up that arrives mid-pass makes the thread run again instead of waiting.
     */
    private static volatile boolean pending;
    public static final boolean[] alarmStarted = {false};

    @Override
    public synchronized void onReceive(final Context context, Intent intent) {// 定时任务到达
        String action = intent.getAction();
        String appId = intent.getStringExtra("AppId");
        // If the AppId extra is missing, equals(null) is false, so the broadcast counts as not
        // coming from this app.
        boolean fromThisApp = context.getPackageName().equals(appId);
        IotManager.log.warn("HeartKeepingBroadcastReceiver", "接收到广播:" + action);
        // Nothing below runs unless the user is logged in; otherwise the broadcast is only logged.
        if (VellezaConfig.isLoggedIn()) {// 如果用户已经登录
            String heartKeeping = "com.velleza.smartrobot.iot.ACTION.HeartKeeping";
            String connectivityChangeAction = "com.velleza.smartrobot.CONNECTIVITY_CHANGE";
            String netChangeAction = ConnectivityManager.CONNECTIVITY_ACTION;
            if (heartKeeping.equals(action)) {
                // 如果是本APP自身的定时任务
                if (fromThisApp) {
                    // Defaults to false, so a heartbeat alarm without the extra sends a heartbeat
                    // straight away.
                    boolean isBootUp = intent.getBooleanExtra("IsBootUp", false);
                    if (isBootUp) { // 如果是开机启动的唤醒定时器
                        checkNetwork(VellezaApplication.getInstance());
                    } else {// 如果可以直接发送心跳包，不用检查网络有效性
                        IotManager.log.warn("HeartKeepingBroadcastReceiver", "执行定时任务,发送心跳包...");
                        IotManager.heartbeat();
                    }
                }
            }
            // 检测到网络已经连接(本APP发出的广播)
            else if (VellezaApplication.getInstance().isLollipopOrLater() && connectivityChangeAction.equals(action) && fromThisApp) {
                checkNetwork(VellezaApplication.getInstance());
            }
            // 检测到网络已经连接(系统广播)
            else if (netChangeAction.equals(action)) {
                checkNetwork(VellezaApplication.getInstance());
            }
        } else {
            IotManager.log.warn("HeartKeepingBroadcastReceiver", "用户没有登录，不处理");
        }
    }

    private void checkNetwork(final Context context) {
        if (networkThread == null) {
            networkThread = new Thread() {
                boolean networkReachable;

                public void run() {
                    while (networkThread != null) {
                        pending = false;
                        try {
                            NetworkInfo netInfo = getNetworkInfo(context);
                            IotManager.log.warn("HeartKeepingBroadcastReceiver", "网络测试线程开始监听网络:" + netInfo);
                            IotManager iotManager = IotManager.getInstance();
                            // With no manager or no registered engines the pass does nothing, but
                            // the thread still goes on to wait.
                            if (iotManager != null && !IotManager.getEngines().isEmpty()) {
                                networkReachable = false;
                                // 先ping百度等测试网络连接
                                if (netInfo != null && netInfo.isConnected()) {
                                    // Tries the first configured server address, then a list of
                                    // public hosts, and stops at the first host that answers; each
                                    // ping blocks until its process exits, so an unreachable
                                    // network makes the pass wait on every host in turn.
                                    String[] netStrs = new String[]{IotConfig.serverAddresses[0], "www.baidu.com", "www.cnnic.net.cn", "www.pbc.gov.cn", "www.gov.cn"};
                                    for (String netStr : netStrs) {
                                        if (ping(netStr)) {
                                            networkReachable = true;
                                            break;
                                        }
                                    }
                                }
                                if (networkReachable) {
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velleza.smartrobot.iot.ACTION.NetworkConnectedAndActived"));
                                }

                                // Becomes false whenever there is no active network or it is not
                                // connected, because no ping is attempted then.
                                iotManager.enabled = networkReachable;

                                Map<String, BaseIotServiceEngine> engines = IotManager.getEngines();
                                Set<String> ks = engines.keySet();
                                for (String k : ks) {
                                    BaseIotServiceEngine e = engines.get(k);
                                    if (e != null) {
                                        IotManager.log.error("HeartKeepingBroadcastReceiver", "*****************检查" + e.getClass().getSimpleName() + "[" + k + "]***************");
                                        // Example: on mobile data with the network reachable, a
                                        // TCP or UDP engine is left alone because the network is
                                        // not Wi-Fi, while a disconnected Cloud engine is started.
                                        switch (e.getConnectionType()) {
                                            case TCP:// 仅在WiFi下处理
                                            case UDP:// 仅在WiFi下处理
                                                // On Wi-Fi, a reachable network starts an engine
                                                // that is not connected, and an unreachable one
                                                // calls connect instead.
                                                if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                                    if (networkReachable) {
                                                        if (!e.isConnected()) {// 当前没连接上可以启动引擎
                                                            iotManager.start(context, e.getEngineId());
                                                        }
                                                    } else {// 开始连接引擎
                                                        iotManager.connect(e.getEngineId());
                                                    }
                                                }
                                                // With no active network at all, connect is called
                                                // regardless of reachability.
                                                if (netInfo == null) {
                                                    iotManager.connect(e.getEngineId());
                                                }
                                                break;
                                            case Cloud:
                                                // Cloud engines are handled on any active network
                                                // type except Bluetooth.
                                                if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH) {
                                                    if (networkReachable) {
                                                        if (!e.isConnected()) {// 当前没连接上可以启动引擎
                                                            iotManager.start(context, e.getEngineId());
                                                        }
                                                    } else {// 开始连接引擎
                                                        iotManager.connect(e.getEngineId());
                                                    }
                                                }
                                                if (netInfo == null) {
                                                    iotManager.connect(e.getEngineId());
                                                }
                                                break;
                                            case Bluetooth:// 蓝牙
                                                if (netInfo != null) {
                                                    netInfo.getType();
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }


                            }
                        } catch (Exception e) {
                            // A failure in one pass is only printed; the thread keeps running and
                            // still waits for the next wake-up.
                            e.printStackTrace();
                        }
                        // String literals are interned, so this is the same monitor object that
                        // checkNetwork locks and notifies below.
                        synchronized ("com.velleza.smartrobot.iot.ACTION.HeartKeeping") {
                            try {
                                IotManager.log.warn("HeartKeepingBroadcastReceiver", "网络测试线程开始等待...");
                                // Skips the wait when a wake-up came in during the pass, because
                                // that notify had no waiter and would otherwise be lost.
                                if (!pending) {
                                    "com.velleza.smartrobot.iot.ACTION.HeartKeeping".wait();
                                }
                            } catch (InterruptedException e) {
                                // An interrupt ends the thread and clears the field, so the next
                                // checkNetwork creates a fresh thread.
                                networkThread = null;
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    networkThread = null;
                }
            };
            networkThread.start();
        }

        // Runs on every call, including the one that just created the thread; pending covers the
        // case where the new thread is not yet waiting.
        synchronized ("com.velleza.smartrobot.iot.ACTION.HeartKeeping") {
            IotManager.log.warn("HeartKeepingBroadcastReceiver", "开始唤醒网络测试线程");
            long b = System.currentTimeMillis();
            // Set under the lock before notify, so the thread cannot check pending between this
            // assignment and its wait.
            pending = true;
            "com.velleza.smartrobot.iot.ACTION.HeartKeeping".notify();
            IotManager.log.warn("HeartKeepingBroadcastReceiver", "已经唤醒网络测试线程,共耗时:" + (System.currentTimeMillis() - b) + "ms");
        }
    }

    /**
     * 判断是否连接成功
     */
    public static final boolean ping(String ip) {
        // A null host counts as unreachable without starting a process.
        if (ip == null) {
            return false;
        }
        String result = null;
        java.lang.Process p = null;
        try {
            IotManager.log.warn("------ping-----", "开始Ping:" + ip + " ...");
            // Sends three echo requests through the system ping command, passing -w 100 as the
            // deadline.
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping3次
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // Reads stdout to the end before waitFor so that the process cannot block on a full
            // output pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            IotManager.log.debug("------ping-----", "result content : " + stringBuffer.toString());
            int status = p.waitFor();
            // Only exit status 0 counts as reachable; the output text is logged but never parsed.
            if (status == 0) {
                result = "success";
                // The finally block still runs after this return, cleaning up the process and
                // logging "success".
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            // Closes all three process streams and destroys the process, whether it succeeded,
            // failed or threw.
            if (p != null) {
                closeQuietly(p.getInputStream());
                closeQuietly(p.getErrorStream());
                closeQuietly(p.getOutputStream());
                p.destroy();
            }
            IotManager.log.warn("----result---", "result = " + result);
        }
        // Reached on a nonzero exit status, an IOException or an InterruptedException.
        return false;
    }

    /**
     * Closes a stream and ignores any IOException, so cleanup in ping never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 获取网络信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Returns null in three cases: a null context, no connectivity service, or no active
        // network.
        if (context == null) {
            return null;
        }
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager == null) {
            return null;
        }
        NetworkInfo netWorkInfo = cwjManager.getActiveNetworkInfo();
        return netWorkInfo;
    }
}
