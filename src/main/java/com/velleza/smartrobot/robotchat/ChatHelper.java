/*
 * Keeps one shared helper that runs a voice-chat session with a robot device over the IoT client.
 * It registers the current user as the device's main guardian, switches the device's chat mode on
 * or off, keeps the link alive with periodic heartbeat messages, and passes incoming chat packets
 * to a listener. switchRobotChatState chains these steps: a login message through sendMessage,
 * then the mode request, then a check that the device reports this client's local address, then
 * enableChat and the heartbeat thread. Progress goes to a weakly held RobotChatActivity through
 * updateConnectionState: 0 when starting, 1 on success and -1 on failure. The heartbeat thread and
 * stopHeartRate coordinate through heartRateLock and heartRateRunning.
 */
package com.velleza.smartrobot.robotchat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotRequest;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The constructor registers this class as the IoT client's data listener, so every packet the
 * client pushes arrives in onDataReceived.
 */
public class ChatHelper implements IotManager.IotDataListener {
    /**
     * Set by getInstance; the nested callbacks below reach the helper and its IoT client through
     * this field.
     */
    public static ChatHelper instance;
    /**
     * The list that getActiveSession searches for the active session.
     */
    private List<ChatMessage.ChatSession> messages = new ArrayList<>();

    /**
     * Callback base with empty defaults, so callers override only what they need; when sendMessage
     * drives it, onResult gets 0 for an accepted request and 1 otherwise.
     */
    public abstract static class ChatListener {
        public void onMessage(String srcAddr, ChatMessage message) {
        }

        public void onResult(int errorCode) {
        }
    }

    /**
     * The single receiver for incoming RobotChat packets; while it is null, onDataReceived drops
     * everything.
     */
    private ChatListener messageListener;
    private HashSet<String> pendingLoginNames = new HashSet<>();

    /**
     * Held weakly so the static singleton does not keep a finished activity in memory; every use
     * re-reads it and checks for null.
     */
    WeakReference<RobotChatActivity> activityRef = null;
    private Context context;

    /**
     * The current heartbeat thread; a running thread compares itself with this field to learn
     * whether it has been replaced.
     */
    private Thread heartRateThread = null;
    /**
     * A dedicated String instance used only as a monitor; new String makes it a distinct object
     * instead of the shared interned literal.
     */
    private Object heartRateLock = new String("HeartRateThreadLock");
    /**
     * Read and written only while heartRateLock is held; false tells the heartbeat loop to exit
     * after its current wait.
     */
    private boolean heartRateRunning = false;
    /**
     * Set by enableChat once the device confirms this client as guardian; cleared by stopHeartRate
     * and by failed steps.
     */
    boolean chatEnabled;

    /**
     * retryCount limits how often the whole sequence restarts when the device rejects a disable
     * request or reports a different guardian on enable.
     */
    public void switchRobotChatState(final boolean enable, final String deviceId, final int retryCount) {
        IotConfig cfg = null;
        try {
            cfg = (IotConfig) VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        final IotConfig config = cfg;

        final DataPackage dp = new DataPackage();
        dp.setApi(Api.SetKfcRobotState);
        dp.setDestAddr(DataPackage.Address.create(config.remoteAddress, false));
        dp.setSrcAddr(DataPackage.Address.create(config.localAddress, false));

        // The payload is type byte 3 followed by 1 to enable or 0 to disable, with no length
        // prefix; toBytes gives {3, 1} for enable.
        Tlv tlv = new Tlv((byte) 3, (byte) (enable ? 1 : 0));
        dp.content = tlv.toBytes();

        RobotChatActivity activity = null;

        if (enable) {
            if (activityRef != null)
                activity = activityRef.get();
            if (activity != null) {
                // 0 signals that a connection attempt has started.
                activity.updateConnectionState(0);
            }
            //重新登陆时，需要停掉之前的心跳线程
            stopHeartRate();
            //为设备注册主监护人
            String loginName = VellezaConfig.getCurLoginName();
            // This is null when no login name is set or no user is stored; then nothing is sent
            // and -1 is reported below, if an activity is present.
            final ChatMessage message = buildLoginMessage(loginName);

            if (message != null) {
                sendMessage(deviceId, message, new ChatHelper.ChatListener() {
                    @Override
                    public void onResult(int errcode) {

                        Log.w("switchRobotChatState", "主监护人注册结果:" + errcode);

                        // The mode request goes out only after the device accepts the login
                        // message.
                        if (errcode == 0) {
                            //注册成功后，发送打开mic请求
                            instance.iotClient.sendRequest(config, dp, new IotRequest() {
                                @Override
                                public void onResult(boolean accepted, DataPackage dp) {
                                    Log.w("switchRobotChatState", "语音对讲模式是否打开:" + accepted);
                                    RobotChatActivity activity = null;
                                    if (accepted) {
                                        // Only the first type-3 entry in the reply decides the
                                        // outcome, because both branches return; a reply with no
                                        // type-3 entry leaves everything unchanged.
                                        for (Tlv v : Tlv.parseAll(dp.content)) {
                                            if (v.type != 3)
                                                continue;
                                            String tag = null;
                                            if (v.value != null && v.value.length > 1) {
                                                //指令按1字节类型码+字符串的方式传递过来
                                                byte[] tagBytes = Tlv.ByteUtils.subBytes(1, v.value.length, v.value);
                                                try {
                                                    tag = new String(tagBytes, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The device must echo this client's local address as
                                            // guardian; a value of one byte or less leaves tag
                                            // null, which also counts as a mismatch and starts a
                                            // retry.
                                            if (!config.localAddress.equals(tag)) {
                                                Log.w("switchRobotChatState", "设备没有注册主监护人，重新连接");
                                                // Start over from the login step. retryCount goes
                                                // down by one and is capped at 2: 5 becomes 2, and 2
                                                // becomes 1; retries end when it reaches 0.
                                                if (retryCount > 0)
                                                    switchRobotChatState(enable, deviceId, retryCount < 3 ? retryCount - 1 : 3 - 1);
                                                return;
                                            }
                                            // Chat is enabled and the heartbeat started only after
                                            // the guardian check passes.
                                            instance.enableChat();
                                            instance.startDeviceHeartRate2(deviceId);
                                            if (activityRef != null)
                                                activity = activityRef.get();
                                            if (activity != null) {
                                                activity.updateConnectionState(1);
                                            }
                                            return;
                                        }
                                    } else {
                                        // A rejected mode request leaves chat off and reports -1,
                                        // with no retry on this path.
                                        instance.chatEnabled = false;
                                        if (activityRef != null)
                                            activity = activityRef.get();
                                        if (activity != null) {
                                            activity.updateConnectionState(-1);
                                        }
                                    }
                                }
                            });
                        } else {
                            // The login was not accepted, so -1 is reported and the mode request
                            // is never sent.
                            instance.chatEnabled = false;
                            RobotChatActivity activity = null;
                            if (activityRef != null)
                                activity = activityRef.get();
                            if (activity != null) {
                                activity.updateConnectionState(-1);
                            }
                        }
                    }
                });
            } else if (activity != null) {
                // No login message could be built, so nothing was sent.
                activity.updateConnectionState(-1);
            }
        } else {
            instance.iotClient.sendRequest(config, dp, new IotRequest() {
                @Override
                public void onResult(boolean accepted, DataPackage dp) {
                    // Disabling retries only on rejection; for example, retryCount 1 retries once
                    // with 0, and a further rejection then stops.
                    if (!accepted && retryCount > 0) {
                        instance.switchRobotChatState(enable, deviceId, retryCount < 3 ? retryCount - 1 : 3 - 1);
                    }
                }
            });
        }
    }

    /**
     * The shared IoT client; every request in this class goes through it.
     */
    IotManager iotClient;

    /**
     * Keeps the application context, so passing an activity does not tie the singleton to it; once
     * the instance exists, later calls ignore their argument.
     */
    public static synchronized ChatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ChatHelper(Context context) {
        iotClient = IotManager.getInstance();
        // Registers for packets pushed by the IoT client, which are delivered to onDataReceived.
        iotClient.setDataListener(this);
        this.context = context;
    }

    /**
     * Builds a type-0, channel-1 login message carrying the stored user's profile and this app's
     * package and version; returns null when loginName is null, differs from the current login
     * name, or no user is stored.
     */
    private ChatMessage buildLoginMessage(String loginName) {
        // 检测是否可以登陆，并组装msg
        String curLoginName = VellezaConfig.getCurLoginName();

        if (loginName != null && loginName.equals(curLoginName)) {
            VellezaUser user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);

            if (user != null) {
                ChatMessage login = new ChatMessage();
                login.type = 0;
                login.channel = 1;

                ChatMessage.ChatSession login_msg = new ChatMessage.ChatSession();
                login_msg.loginName = user.getLoginName();
                login_msg.nickName = user.getNickName();
                login_msg.packageName = context.getPackageName();
                login_msg.sex = user.getSex();
                // Any sex value that does not contain "male" becomes "male": "female" and "male"
                // stay as they are, while an empty value or "M" becomes "male".
                if (TextUtils.isEmpty(login_msg.sex)
                        || !login_msg.sex.contains("male")) {
                    login_msg.sex = "male";
                }
                login_msg.phone = user.getPhone();
                login_msg.email = user.getEmail();

                PackageManager pm = context.getPackageManager();
                try {
                    // Only the version fields depend on this lookup; if the package is not found
                    // they stay unset and the message is still built.
                    PackageInfo pinfo = pm.getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
                    login_msg.versionName = pinfo.versionName == null ? "unknown"
                            : pinfo.versionName;
                    login_msg.versionCode = String.valueOf(pinfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                login_msg.active = true;
                // The login names list holds just this user's own name.
                login_msg.loginNames = Arrays.asList(login_msg.loginName);
                login.content = login_msg.toString();
                return login;
            }
        }

        return null;
    }

    /**
     * Starts a new heartbeat thread for deviceId and retires any earlier one: the old thread,
     * woken by notify, sees that heartRateThread no longer points to itself and leaves its loop.
     */
    public void startDeviceHeartRate2(final String deviceId) {
        Log.w("ChatHelper", "startDeviceHeartRate()");
        synchronized (heartRateLock) {
            heartRateRunning = true;
            if (heartRateRunning) {
                heartRateRunning = false;
                // Wakes a thread waiting in its 40-second sleep; that thread can resume only after
                // this block releases the lock, by which time heartRateThread already names the
                // new thread.
                heartRateLock.notify();
            }
            heartRateRunning = true;
            heartRateThread = new Thread() {
                // Counts failed heartbeats in total; a success does not reset it.
                int failureCount = 0;

                @Override
                public void run() {
                    synchronized (heartRateLock) {
                        // Loops while heartbeats are on and this is still the current thread; the
                        // wait below releases the lock so that stop and restart can get in.
                        while (heartRateRunning && heartRateThread == this) {
                            if (failureCount > 6) {
                                return;
                            }
                            final ChatMessage message = new ChatMessage();
                            message.type = 0;
                            message.channel = 2;
                            Log.w("ChatHelper", "用户端开始发送心跳包给设备...");
                            // A type-0, channel-2 message with no text is the heartbeat; its
                            // result arrives asynchronously, so failureCount can change while the
                            // loop waits.
                            sendMessage(deviceId, message, new ChatListener() {
                                @Override
                                public void onResult(int errcode) {
                                    if (errcode != 0) {
                                        failureCount++;
                                    }
                                    Log.w("ChatHelper", "心跳包发送：" + (errcode == 0 ? "成功" : "失败"));
                                    // On the seventh failure the heartbeat stops, the activity
                                    // gets -1 and the count resets; for example, failures on beats
                                    // 2, 5, 6, 9, 10, 11 and 13 end it at beat 13.
                                    if (failureCount > 6) {
                                        stopHeartRate();
                                        Log.e("ChatHelper", "与设备断开连接!");
                                        RobotChatActivity activity = null;
                                        if (activityRef != null)
                                            activity = activityRef.get();
                                        if (activity != null) {
                                            activity.updateConnectionState(-1);
                                        }
                                        failureCount = 0;
                                    }
                                }
                            });

                            try {
                                // Sends one heartbeat about every 40 seconds; a notify from
                                // stopHeartRate or a restart ends the wait early.
                                heartRateLock.wait(40000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Clears the field only if no newer thread has replaced this one.
                        if (heartRateThread == this)
                            heartRateThread = null;
                    }
                }
            };
            heartRateThread.start();
        }
    }

    /**
     * Also turns chat off; the waiting heartbeat thread wakes, sees heartRateRunning false and
     * ends.
     */
    public void stopHeartRate() {
        chatEnabled = false;
        synchronized (heartRateLock) {
            heartRateRunning = false;
            heartRateLock.notify();
        }
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void enableChat() {
        chatEnabled = true;
    }

    public void setActivity(RobotChatActivity activity) {
        activityRef = new WeakReference<RobotChatActivity>(activity);
    }

    /**
     * When destroy is true, the activity is finished unless it is already finishing; the reference
     * is dropped in every case, so state updates go nowhere until setActivity is called again.
     */
    public void closeActivity(boolean destroy) {
        if (destroy && activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                    activityRef.clear();
                }
            }
        }
        activityRef = null;
    }

    public boolean isBusy() {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Returns the first session marked active, or null when none is.
     */
    public ChatMessage.ChatSession getActiveSession() {
        for (ChatMessage.ChatSession item : messages) {
            if (item.active) {
                return item;
            }
        }
        return null;
    }

    /**
     * Parses only RobotChat packets, and only while a message listener is set; the sender address
     * comes from the packet, not from the message body.
     */
    @Override
    public void onDataReceived(DataPackage msg) {
        if (messageListener != null && msg != null) {
            Log.w("ChatHelper", "onServerAccept  作为服务端接收到对方主动发送过来的数据:" + msg.getOut());
            if (msg.getApi() == Api.RobotChat) {
                // Content that cannot be parsed yields null and is dropped without notice.
                ChatMessage chatMessage = ChatMessage.parse(msg.getOut());
                if (chatMessage != null) {
                    chatMessage.sourceAddress = msg.getSrcAddr().addrStr;
                    messageListener.onMessage(chatMessage.sourceAddress, chatMessage);
                }
            }
        }
    }

    /**
     * Sends one chat message to deviceId using a copy of the main config; listener gets 0 when the
     * request is accepted and 1 otherwise.
     */
    public void sendMessage(final String deviceId, ChatMessage message,
                            final ChatListener listener) {
        IotConfig cfg = null;
        try {
            cfg = (IotConfig) VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // On this copy the remote address is replaced by deviceId.
        cfg.remoteAddress = deviceId;
        // The timeout is 1.8 times the first table entry in integer arithmetic; an entry of 5000
        // gives 9000.
        cfg.timeout = IotConfig.timeoutTable[0] * 9 / 5;
        DataPackage dp = new DataPackage(Api.RobotChat, null);
        dp.setDestAddr(DataPackage.Address.create(cfg.remoteAddress, false));
        dp.setSrcAddr(DataPackage.Address.create(cfg.localAddress, false));
        // Encodes with the platform default charset, which is UTF-8 on Android.
        dp.content = message.toString().getBytes();
        // Starts the client with this config before sending if the client does not report the
        // config as valid.
        if (!iotClient.isConfigValid(cfg)) {
            iotClient.start(context, cfg);
        }

        Log.w("ChatHelper", String.format("用户向机器人 %s 发送语音文本消息: %s", deviceId, message.text));

        iotClient.sendRequest(cfg, dp, new IotRequest() {
            @Override
            public void onResult(boolean accepted, DataPackage dp) {
                if (listener != null) {
                    listener.onResult(accepted ? 0 : 1);
                }
            }
        });
    }

    /**
     * Replaces any previous listener; passing null stops delivery of incoming messages.
     */
    public void setMessageListener(ChatListener listener) {
        messageListener = listener;
    }

}
