/*
 * Runs a video call screen for a robot device on top of the UCSCall SDK, either as an incoming
 * call that rings or as an outgoing call that first sends a command to the device and then
 * broadcasts a dial request. onCreate reads the intent extras, registers callReceiver and sets up
 * the cameras. From then on, call-state broadcasts to callReceiver update the views and post
 * numbered messages to uiHandler, which refreshes or closes cameras, shows the network signal and
 * finishes the screen. The flags inCall, callAnswered, callConnected and finishing are shared by
 * the receiver, the handler, click handling and the lifecycle callbacks. Movement buttons send
 * their tag text to the device as pass-through data, and every close goes through the finish
 * override, which hangs up.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.StatedButton;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;
import com.yzx.api.UCSService;
import com.yzx.im_demo.ConverseActivity;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.tools.CameraWindow;
import com.yzx.tools.ContactTools;
import com.yzx.tools.FileTools;
import com.yzx.tools.LoginConfig;
import com.yzx.tools.UIDfineAction;
import com.yzxtcp.UCSManager;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.CustomLog;
import com.yzxtcp.tools.NetWorkTools;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VideoMonitorActivity extends ConverseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this instance; onCreate compares it with the intent's "callId" extra,
     * and a match means the incoming call is treated as already hung up.
     */
    public static String incomingCallId;//存取通话callId

    private LinearLayout remoteLayout, localLayout;//手机界面（远程图像）,(本地图像)

    private ImageButton speakerButton, switchButton;//扬声器按钮，摄像头切换按钮

    private LinearLayout functionLayout;

    private TextView callStateText, networkInfoText, clientText;//拨号状态,网络监测信息,对方名称

    private ImageView networkSignalImage;//远程界面信号

    private LinearLayout networkTimeLayout;

    private TextView callTimeText;//通话时间

    /**
     * Set by readIntentExtras, then replaced by userId for outgoing calls and for call_type 5; it
     * is the dial target in startDialing and is stored in the call record.
     */
    private String phoneNumber;//通话号码

    /**
     * 由被叫逻辑进入
     */
    private boolean inCall;
    /**
     * 是否正在通话中
     */
    private boolean callAnswered;

    public String userId;//对方的UserId

    public String callPhone;//对方的电话号码

    public String userName;//对方名称

    private String callTime;//通话时长

    private String callStartTime = null;//通话开始时间

    protected ImmersionBar immersionBar;

    /**
     * Holds the system sound-effects setting read in onCreate; when it is 1, onCreate turns the
     * setting off and onDestroy turns it back on. It stays 0 if reading the setting fails, so
     * nothing is restored then.
     */
    private int soundEffectsEnabled;

    private AudioManager audioManager;
    /**
     * 是否首次onResume
     */
    private boolean firstResume = true;

    /**
     * A value of 5 changes the client label, makes phoneNumber equal userId, and makes onDestroy
     * skip the call record.
     */
    private int callType;//通话类型
    /**
     * Read from VellezaConfig in onCreate before startDialing runs, because both startDialing and
     * controlCamera address the device by its SerialNumber.
     */
    private Device device;
    private int deviceTypeId;
    private UcsClient ucsClient;
    /**
     * Source bytes that frameTask slices into frames using frameOffsets.
     */
    private byte[] videoData;

    /**
     * 网络检测判断标志位
     */
    private boolean showNetworkDebug = false;
    /**
     * finish标志位
     */
    private boolean finishing = false;
    /**
     * 是否被踢下线
     */
    private volatile boolean kickedOut = false;

    /**
     * Stays null when onCreate returns early for an incoming call that already ended, which is why
     * onResume, onPause and onDestroy all check it before use.
     */
    private OrientationEventListener orientationListener = null;

    /**
     * Static, set in onCreate from the current configuration and passed as the first argument of
     * every videoUpdateLocalRotation call.
     */
    private static int orientationMode;// 0竖屏 1横屏

    private String actionFormat = "[action:]=%s";//动作指令格式

    /**
     * 界面消息处理：刷新摄像头、关闭摄像头、结束界面、网络状态
     */
    private Handler uiHandler = new Handler() {
        // Overrides dispatchMessage, so it sees every message before handleMessage would. The
        // no-argument Handler is bound to the looper of the thread that builds the activity. The
        // message codes are 0 for a camera refresh, 1 for closing the camera, 2 for finishing and
        // 3 for a signal update.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CustomLog.i("Video status refresh begin....");
                    // Once the call is incoming or answered, the refresh picks a mode; before
                    // that, only the local preview is refreshed.
                    if (inCall || callAnswered) {
                        if (remoteVideoOnly) {
                            UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
                        } else {
                            // A message from the answer broadcast has a null obj, so it refreshes
                            // ALL. A message from onResume carries "onResume", so it refreshes
                            // BACKGROUNDCAMERA. The remote-only mode set in onClick overrides
                            // both.
                            if (TextUtils.isEmpty((CharSequence) msg.obj)) {
                                UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.FULLSCREEN);
                            } else {
                                UCSCall.refreshCamera(UCSCameraType.BACKGROUNDCAMERA, UCSFrameType.FULLSCREEN);
                            }
                        }
                    } else {
                        UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.FULLSCREEN);
                    }
                    CustomLog.i("Video status refresh end....");
                    break;
                case 1:
                    // Message 2 sets finishing before finish(), so the onPause that finish
                    // triggers posts message 1, and that message skips closing the camera.
                    if (!finishing) {
                        UCSCall.closeCamera(UCSCameraType.BACKGROUNDCAMERA);
                        CustomLog.v("Video status close ....");
                    }
                    break;
                case 2:
                    // Must be set before finish() so that the pause which follows already sees it.
                    finishing = true;
                    finish();
                    break;
                case 3:
                    // Maps arg1 to a signal image: 0, 1 and 10 show video_signal3, 2 shows
                    // video_signal2, 3 shows video_signal1 and 4 shows video_signal0. Any other
                    // value leaves the image unchanged.
                    switch (msg.arg1) {
                        case 0:
                        case 1:
                            networkSignalImage.setBackgroundResource(R.drawable.video_signal3);
                            break;
                        case 2:
                            networkSignalImage.setBackgroundResource(R.drawable.video_signal2);
                            break;
                        case 3:
                            networkSignalImage.setBackgroundResource(R.drawable.video_signal1);
                            break;
                        case 4:
                            networkSignalImage.setBackgroundResource(R.drawable.video_signal0);
                            break;
                        case 10:
                            networkSignalImage.setBackgroundResource(R.drawable.video_signal3);
                            break;
                        default:
                            break;
                    }
                    // Shown only after the five-tap gesture on the local view; the text joins the
                    // broadcast's video message with the SDK's debug string.
                    if (showNetworkDebug) {
                        networkInfoText.setVisibility(View.VISIBLE);
                        networkInfoText.setText( msg.obj + "\n" + UCSCall.getCpsParamterDebug(VideoMonitorActivity.this));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 接收通话状态及耳机广播
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each intent matches one of the six actions in the filter built in onCreate; the
            // branches are tested in order, and DIAL_STATE comes first.
            if (intent.getAction().equals(UIDfineAction.ACTION_DIAL_STATE)) {

                int intExtra = intent.getIntExtra("state", 0);

                CustomLog.i("VIDEO_CALL_STATE:" + intExtra);

                // The status text comes from the dialState map; a code not in the map leaves the
                // text unchanged, but the close checks below still run.
                if (UIDfineAction.dialState.keySet().contains(intExtra)) {

                    // This code also swaps the timer layout back to the status text so that the
                    // final message stays readable.
                    if (intExtra == 300226) {
                        networkTimeLayout.setVisibility(View.GONE);
                        callStateText.setVisibility(View.VISIBLE);
                    }
                    callStateText.setText(UIDfineAction.dialState.get(intExtra));
                }

                // 以下状态停止回铃并在一秒后关闭界面
                if (intExtra == 300213 || intExtra == 300225 ||
                        intExtra == 300226 || intExtra == 300248
                        || intExtra == 300227 || intExtra == 300228
                        || intExtra == 300261) {
                    // Stops the ringback, then posts message 2 after one second so the status text
                    // stays on screen before the screen closes.
                    UCSCall.stopCallRinging(VideoMonitorActivity.this);
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }

                // 其余结束状态一秒后关闭界面
                else if (intExtra >= 300210 && intExtra <= 300260 && intExtra
                        != 300221 && intExtra != 300222 &&
                        intExtra != 300247 || intExtra ==
                        300221) {
                    // The condition groups as (inside 300210..300260 and not 300221, 300222 or
                    // 300247) or equal to 300221, so in effect every code in the range closes the
                    // screen except 300222 and 300247. For example, 300230 closes after one second
                    // and 300222 leaves the screen open.
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }

                // For an outgoing call, this code switches the view back to the local preview
                // only, without closing.
                if (!inCall && intExtra == 300247) {
                    UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.FULLSCREEN);
                }

                //当前没有网络状态
                if (intExtra == 300318) {
                    // This code is outside the range above, so it is handled on its own: set the
                    // text, stop ringing, close after one second.
                    callStateText.setText("当前处于无网络状态");
                    UCSCall.stopRinging(VideoMonitorActivity.this);
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }

            }
            //控制界面按钮显示
            else if (intent.getAction().equals(UIDfineAction.ACTION_ANSWER)) {
                // Call type 5 replaces the client label once the call is answered.
                if (callType == 5) {
                    clientText.setText("同振通话中");
                }
                // From now on the hardware volume keys adjust the voice-call stream.
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                callStateText.setVisibility(View.GONE);

                networkTimeLayout.setVisibility(View.VISIBLE);

                //接通
                callAnswered = true;
                // The speaker is forced on when the call is answered, and the button gets the
                // pressed look to match.
                UCSCall.setSpeakerphone(VideoMonitorActivity.this, true);

                //扬声器默认监听状态
                speakerButton.setBackgroundResource(R.drawable.converse_speaker_down);

                //停止铃声
                UCSCall.stopCallRinging(VideoMonitorActivity.this);
                UCSCall.stopRinging(VideoMonitorActivity.this);

                //显示按钮视图
                localLayout.setVisibility(View.VISIBLE);
                remoteLayout.setVisibility(View.VISIBLE);
                speakerButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.VISIBLE);
                // The headset handling below works only after this is set, so a plug event before
                // answering changes nothing.
                callConnected = true;
                // Runs only when no preview is active: an outgoing call shows both cameras at
                // once, while an incoming call goes through message 0 with a null obj.
                if (!UCSCall.isCameraPreviewStatu(VideoMonitorActivity.this)) {
                    if (!inCall) {
                        UCSCall.switchVideoMode(UCSCameraType.ALL);
                    } else {
                        uiHandler.sendEmptyMessage(0);
                    }
                }
                //通话开始时间
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd-HH:mm");
                // Stays null unless the call is answered; onDestroy passes it to the call record
                // either way.
                callStartTime = format.format(new Date());
                speakerButton.setClickable(true);
                switchButton.setClickable(true);
                remoteLayout.setClickable(true);
            } else if (intent.getAction().equals(UIDfineAction.ACTION_CALL_TIME)) {
                // 设置显示通话时间
                callTime = intent.getStringExtra("timer");
                // A timer tick can arrive at any time, so a missing view is skipped instead of
                // failing.
                if (callTimeText != null)
                    callTimeText.setText(callTime);
            } else if (intent.getAction().equals(UIDfineAction.ACTION_NETWORK_STATE)) {
                int intExtra = intent.getIntExtra("state", 0);
                String msg = intent.getStringExtra("videomsg");
                // Posted with zero delay so the signal update runs through case 3 of uiHandler
                // with the level in arg1 and the text in obj.
                Message message = uiHandler.obtainMessage();
                message.what = 3;
                message.arg1 = intExtra;
                message.obj = msg;
                uiHandler.sendMessageDelayed(message, 0);

            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Plugging in a headset remembers whether the speaker was on and turns it off.
                // Unplugging turns the speaker back on only if it was on at plug time.
                if (intent.getIntExtra("state", 0) == 1 && callConnected) {
                    CustomLog.e("Speaker false");
                    speakerButton.setBackgroundResource(R.drawable.converse_speaker);
                    speakerWasOn = UCSCall.isSpeakerphoneOn(VideoMonitorActivity.this);
                    UCSCall.setSpeakerphone(VideoMonitorActivity.this, false);
                } else if (intent.getIntExtra("state", 0) == 0 && callConnected) {
                    CustomLog.e("headset unplug");
                    if (speakerWasOn) {
                        CustomLog.e("Speaker true");
                        speakerButton.setBackgroundResource(R.drawable.converse_speaker_down);
                        UCSCall.setSpeakerphone(VideoMonitorActivity.this, true);
                    }

                }

            } else if (intent.getAction().equals(UIDfineAction.ACTION_NET_ERROR_KICKOUT)) {
                // Volatile because it is read in onPause; once set, pausing no longer posts the
                // close-camera message.
                VideoMonitorActivity.this.kickedOut = true;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomLog.v("1 onCreate callback....");
        //转屏辅助
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // Captures the starting orientation once; the orientation listener then reports
            // rotations relative to this mode.
            orientationMode = 0;
        } else {
            orientationMode = 1;
        }

        //每1.5秒输出一次连接状态
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomLog.w("UCSService.isConnected():" + UCSService.isConnected());
                mainHandler.postDelayed(this, 1500);
            }
        }, 1500);

        try {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // getInt throws SettingNotFoundException when the setting is absent; the catch logs it
            // and the call setup goes on.
            soundEffectsEnabled = Settings.System.getInt(this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
            if (soundEffectsEnabled == 1) {
                Settings.System.putInt(this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
                audioManager.unloadSoundEffects();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            CustomLog.v("SettingNotFound SOUND_EFFECTS_ENABLED ...");

        }
        // Keeps the screen on for the whole time the screen is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_monitor);

        //沉浸式状态栏 全屏
        immersionBar = ImmersionBar.with(this).barColor(android.R.color.transparent).fullScreen(false).fitsSystemWindows(true);
        immersionBar.init();

        // The views must be found first, because initControls sets listeners on them and
        // readIntentExtras writes to clientText.
        findViews();
        initControls();
        readIntentExtras();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UIDfineAction.ACTION_DIAL_STATE);
        intentFilter.addAction(UIDfineAction.ACTION_ANSWER);
        intentFilter.addAction(UIDfineAction.ACTION_CALL_TIME);
        intentFilter.addAction(UIDfineAction.ACTION_NETWORK_STATE);
        intentFilter.addAction(UIDfineAction.ACTION_NET_ERROR_KICKOUT);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered before any dialing or ringing starts, so no state broadcast is missed;
        // onDestroy unregisters it.
        registerReceiver(callReceiver, intentFilter);

        initEmpty();

        //获取当前设备
        device = VellezaConfig.getCurrentDevice();
        deviceTypeId = device.DeviceTypeID;
        ucsClient = VellezaConfig.getObject(VellezaConfig.Config.CurUcsClientUser, UcsClient.class);

        // 初始化本地和远程图像控件
        UCSCall.initCameraConfig(this, remoteLayout, localLayout);
        networkTimeLayout.setVisibility(View.GONE);

        if (inCall) {
            // A network type of 2 only shows a toast; the incoming-call setup continues.
            if (NetWorkTools.getCurrentNetWorkType(this) == 2) {
                Toast.makeText(this, "网络状态差", Toast.LENGTH_SHORT).show();
            }
            callStateText.setText("视频电话来电");
            // 设置默认扬声器
            UCSCall.setSpeakerphone(this, true);
            //打开铃声
            startRing(this);
            CustomLog.v("IncomingCallId = " + incomingCallId + ",callId = " + getIntent().getStringExtra(
                    "callId"));
            // When the intent's callId matches the stored incomingCallId, the screen shows the
            // hung-up text, stops ringing, closes after one second and returns early. That skips
            // the camera switch, the clickable setup and the orientation listener.
            if (getIntent().hasExtra("callId") && getIntent().getStringExtra("callId").equals(incomingCallId)) {
                callStateText.setVisibility(View.VISIBLE);
                callStateText.setText("对方挂断电话");
                UCSCall.stopRinging(this);
                uiHandler.sendEmptyMessageDelayed(2, 1000);
                return;
            }
        } else {
            // For an outgoing call, the camera window is shown here and dismissed in onDestroy.
            // phoneNumber is replaced by userId before dialing, overriding what readIntentExtras
            // chose.
            CameraWindow.show(this);
            functionLayout.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
            phoneNumber = userId;
            startDialing();

            callStateText.setText("正在呼叫");
            localLayout.setVisibility(View.VISIBLE);
            remoteLayout.setVisibility(View.VISIBLE);
        }

        // Starts on camera index 1; the switch button toggles between 0 and 1.
        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);

        // Stays unclickable until the answer broadcast makes these clickable again.
        speakerButton.setClickable(false);
        remoteLayout.setClickable(false);

        initOrientationListener();
    }


    /**
     * Set by the answer broadcast and gates the headset plug and unplug handling.
     */
    private boolean callConnected = false;//是否已接通
    /**
     * Toggled by the video button and also read by message 0, so a refresh keeps the remote-only
     * view.
     */
    private boolean remoteVideoOnly = false;//是否只显示远程画面
    /**
     * Records the speaker state when a headset was plugged in, so that unplugging can restore it.
     */
    private boolean speakerWasOn = false;//插入耳机前扬声器是否打开

    private void initControls() {
        switchButton.setOnClickListener(this);
        remoteLayout.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        // The speaker button starts with the released look, which the answer broadcast and onClick
        // then update.
        speakerButton.setBackgroundResource(R.drawable.converse_speaker);
    }

    private void findViews() {
        clientText = (TextView) findViewById(R.id.converse_client);
        callStateText = (TextView) findViewById(R.id.converse_information);
        networkInfoText = (TextView) findViewById(R.id.network_information);
        networkTimeLayout = (LinearLayout) findViewById(R.id.ll_video_network_time);
        networkSignalImage = (ImageView) findViewById(R.id.converse_network);
        callTimeText = (TextView) findViewById(R.id.converse_time);
        switchButton = (ImageButton) findViewById(R.id.converse_call_switch);
        speakerButton = (ImageButton) findViewById(R.id.converse_call_speaker);

        remoteLayout = (LinearLayout) findViewById(R.id.remotelayout);
        localLayout = (LinearLayout) findViewById(R.id.locallayout);

        functionLayout = (LinearLayout) findViewById(R.id.ll_video_function);
    }

    /**
     * 控制摄像头移动
     */
    public void controlCamera(View view) {
        switch (view.getId()) {
            case R.id.btn_stand_up://站立 下蹲
            case R.id.btn_left_sideslip://左横移
            case R.id.btn_right_sideslip://右横移
            case R.id.btn_left_shaking_head://左摇头
            case R.id.btn_right_shaking_head://右摇头
                // The tag string is what the device receives, and it is captured by the callbacks
                // below.
                String tag = view.getTag().toString();
                if (tag != null && device != null) {
                    //透传动作指令给设备
                    final ClickGuard guard = ClickGuard.forView(view);
                    if (guard.isBusy()) {
                        return;
                    }
                    guard.busy = true;
                    UCSManager.sendTransData(device.SerialNumber, new UCSTransStock() {
                        @Override
                        public String onTranslate() {
                            return tag;
                        }
                    }, new OnSendTransRequestListener() {
                        @Override
                        public void onSuccess(String id, String json) {
                            guard.busy = false;
                            if (R.id.btn_stand_up == view.getId()) {
                                // The callback's thread is not tied to the UI, so the label change
                                // is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatedButton button = (StatedButton) view;
                                        if ("站立".equals(tag)) {
                                            button.setTag("下蹲");
                                            button.setText(R.string.squat);
                                        } else {
                                            button.setTag("站立");
                                            button.setText(R.string.stand_up);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            guard.busy = false;
                            ToastUtils.showShortToast(VideoMonitorActivity.this, message);
                            Log.e("动作控制", "errorCode:" + code + ",errorMsg:" + message);
                        }
                    });
                }
                break;
            // Hangs up right away, stops the recall timer by broadcast and closes after one
            // second; finish then hangs up once more.
            case R.id.btn_ring_off:
                CustomLog.v("界面挂断电话");
                UCSCall.stopRinging(this);
                UCSCall.hangUp("");
                sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra
                        ("isStopRecall", true));
                uiHandler.sendEmptyMessageDelayed(2, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Works out the dial target and the display name. "call_phone" wins over "phoneNumber"; a
     * contact title, when found, replaces userName; the label falls back to phoneNumber when there
     * is no name; and call_type 5 overrides both the label and phoneNumber. For example, with
     * userId "a", call_phone "b" and call_type 5, phoneNumber ends up as "a".
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("inCall")) {
            inCall = getIntent().getBooleanExtra("inCall", false);

        }//被动拨打

        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("call_phone")) {
            callPhone = getIntent().getStringExtra("call_phone");
        }

        if (getIntent().hasExtra("userName")) {
            userName = getIntent().getStringExtra("userName");
        }

        if (getIntent().hasExtra("phoneNumber")) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }

        if (getIntent().hasExtra("call_phone")) {//主动拨叫

            phoneNumber = getIntent().getStringExtra("call_phone");
            CustomLog.v("dialing phone :" + phoneNumber);

        } else if (getIntent().hasExtra("phoneNumber")) {//被动拨打

            phoneNumber = getIntent().getStringExtra("phoneNumber");

        }

        // 获取备注名称
        if (phoneNumber != null && phoneNumber.length() > 0) {
            // Looks up a stored display title for the number; an empty result keeps the name from
            // the intent.
            String v = ContactTools.getConTitle(phoneNumber);
            if (!TextUtils.isEmpty(v)) {
                userName = v;
            }
        }

        if (userName == null || "".equals(userName)) {
            clientText.setText(phoneNumber);
        } else {
            clientText.setText(userName);
        }

        if (getIntent().hasExtra("call_type")) {
            callType = getIntent().getIntExtra("call_type", -1);
            if (callType == 5) {
                clientText.setText("视频同振中");
                phoneNumber = userId;
            }
        }

    }

    /**
     * 先透传指令给设备，成功后发起呼叫
     */
    private void startDialing() {

        // The dial broadcast is sent only after the device accepts a fixed command string. On
        // failure, a toast is shown and the screen closes through finish. An empty phoneNumber
        // sends nothing, so the screen stays on the calling text.
        UCSManager.sendTransData(device.SerialNumber, new UCSTransStock() {
            @Override
            public String onTranslate() {
                return "[slilent:]=true";
            }
        }, new OnSendTransRequestListener() {
            @Override
            public void onSuccess(String targetId, String data) {

                if (phoneNumber != null && phoneNumber.length() > 0) {
                    // The speaker is turned off while dialing; the answer broadcast turns it on
                    // later.
                    UCSCall.setSpeakerphone(VideoMonitorActivity.this, false);
                    // The dial type is taken from the call_type extra when present; otherwise it
                    // defaults to 3.
                    if (getIntent().hasExtra("call_type")) {
                        sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL).putExtra("call_uid",
                                phoneNumber).putExtra("type", getIntent().getIntExtra
                                ("call_type", -1)));
                    } else {
                        sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL).putExtra("call_uid",
                                phoneNumber).putExtra("type", 3));
                    }
                }

            }

            @Override
            public void onError(int code, String message) {
                Log.e("dial", "透传消息发送失败!!!");
                ToastUtils.showShortToast(VideoMonitorActivity.this, "连接断开");
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        CustomLog.v("1 onDestroy callback....");
        // Stops the repeating connection-state log posted in onCreate.
        mainHandler.removeCallbacksAndMessages(null);
        CameraWindow.dismiss();
        // Call type 5 writes no record. Otherwise the first argument is 2 for an unanswered
        // incoming call, 3 for an unanswered outgoing call and 1 for an answered call, whether
        // incoming or outgoing.
        if (!(getIntent().hasExtra("call_type") && getIntent().getIntExtra("call_type", -1) == 5)) {
            if (inCall && !callAnswered) {
                addCallRecord(2, inCall, userName, phoneNumber, callPhone, 2, callStartTime, callTime);
            } else if (!inCall && !callAnswered) {
                addCallRecord(3, inCall, userName, phoneNumber, callPhone, 2, callStartTime, callTime);
            } else {
                addCallRecord(1, inCall, userName, phoneNumber, callPhone, 2, callStartTime, callTime);
            }
        }

        // Restores the sound-effects setting only if onCreate turned it off.
        if (soundEffectsEnabled == 1) {
            Settings.System.putInt(this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
            audioManager.loadSoundEffects();
        }

        // Both ringing stops are wrapped so that an SDK exception cannot stop the receiver from
        // being unregistered below.
        try {
            UCSCall.stopRinging(this);
            UCSCall.stopCallRinging(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterReceiver(callReceiver);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        CustomLog.v("1 onResume callback....");
        // The first resume follows onCreate, which has already set up the cameras; later resumes
        // post message 0 with "onResume" so that an active call refreshes the background camera.
        if (!firstResume) {

            Message message = uiHandler.obtainMessage();
            message.what = 0;
            message.obj = "onResume";
            uiHandler.sendMessage(message);
        } else {
            firstResume = false;
        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        CustomLog.v("1 onRestart callback....");
        super.onRestart();

    }

    @Override
    protected void onPause() {
        CustomLog.v("1 onpause callback....");
        // Asks uiHandler to close the camera when leaving the screen, unless the account was
        // kicked out; the message is ignored once finishing is set.
        if (!kickedOut) {
            uiHandler.sendEmptyMessage(1);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Every close path reaches this method, including message 2 and a failed dial. It clears
        // the saved current call, stops ringing, hangs up and stops the recall timer before the
        // activity ends.
        LoginConfig.saveCurrentCall(this, 0);
        UCSCall.stopRinging(VideoMonitorActivity.this);
        UCSCall.hangUp("");
        sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra
                ("isStopRecall", true));
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One tap on this button does two things: it saves a remote-camera snapshot to the SD card
        // under a timestamped name, and it toggles the microphone mute.
        if (id == R.id.converse_call_mute) {//拍照并切换静音
            String picPath = "remote_00000000000_"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            UCSCall.videoCapture(UCSCameraType.REMOTECAMERA, picPath, FileTools
                    .getSdCardFilePath());

            UCSCall.setMicMute(!UCSCall.isMicMute());
        } else if (id == R.id.converse_call_video) {
            if (remoteVideoOnly) {
                remoteVideoOnly = false;
                UCSCall.switchVideoMode(UCSCameraType.ALL);

            } else {
                remoteVideoOnly = true;
                UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
            }


        } else if (id == R.id.converse_call_speaker) {
            // The icon is chosen from the speaker state before the toggle, and then the speaker is
            // set to the opposite state.
            if (UCSCall.isSpeakerphoneOn(this)) {
                speakerButton.setBackgroundResource(R.drawable.converse_speaker);
            } else {
                speakerButton.setBackgroundResource(R.drawable.converse_speaker_down);
            }
            UCSCall.setSpeakerphone(this, !UCSCall.isSpeakerphoneOn(this));

        }

        //切换摄像头
        else if (id == R.id.converse_call_switch) {
            CustomLog.e("当前摄像头：" + UCSCall.getCurrentCameraIndex());
            // Index 0 switches to 1; any other index switches to 0.
            if (UCSCall.getCurrentCameraIndex() == 0) {
                UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
            } else {
                UCSCall.switchCameraDevice(0, RotateType.DEFAULT);
            }

        } else if (id == R.id.video_call_answer) {
            // Marks the call as answered before the SDK answers, so that onDestroy records it as
            // answered even if the answer broadcast never comes.
            CustomLog.v("接通电话");
            callStateText.setVisibility(View.GONE);
            networkTimeLayout.setVisibility(View.VISIBLE);
            callAnswered = true;
            UCSCall.stopRinging(this);
            UCSCall.answer("");
            // The speaker is turned off here; if the answer broadcast arrives, its handler turns
            // it back on.
            UCSCall.setSpeakerphone(this, false);

        } else if (id == R.id.video_call_hangup) {
            CustomLog.v("界面挂断电话");
            UCSCall.stopRinging(this);
            UCSCall.hangUp("");
            sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra
                    ("isStopRecall", true));
            uiHandler.sendEmptyMessageDelayed(2, 1000);
        } else if (id == R.id.remotelayout) {
            toggleFunctionBar();
        } else if (id == R.id.locallayout) {
            // When debug info is showing, the first tap hides it and still counts toward the next
            // five-tap gesture.
            if (showNetworkDebug) {
                showNetworkDebug = !showNetworkDebug;
                networkInfoText.setText("");
                networkInfoText.setVisibility(View.GONE);
            }

            // 2秒内连点5次显示网络检测信息
            clickTimes.add(SystemClock.uptimeMillis());
            // Compares the first and fifth tap times. For taps at 0, 400, 800, 1200 and 1600 ms,
            // the span is 1600, which is under 2000, so the debug info turns on. If the fifth tap
            // comes at 2500 ms, only that tap is kept as the start of a new run.
            if (clickTimes.size() == 5) {
                if (clickTimes.get(clickTimes.size() - 1) - clickTimes.get(0) < 2000) {
                    clickTimes.clear();
                    showNetworkDebug = true;
                    networkInfoText.setText("");
                    networkInfoText.setVisibility(View.VISIBLE);
                } else {
                    //点击太慢
                    Long last = clickTimes.get(clickTimes.size() - 1);
                    clickTimes.clear();
                    clickTimes.add(last);
                }
            }
        }
    }

    /**
     * Holds at most five tap times; it is cleared or cut down to one entry each time it reaches
     * five.
     */
    ArrayList<Long> clickTimes = new ArrayList<Long>();
    /**
     * Bound to the main looper and used only for the repeating connection log.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tapping the remote view shows or hides the function bar and the switch button together.
     */
    private void toggleFunctionBar() {
        if (functionLayout.getVisibility() == View.VISIBLE) {
            functionLayout.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
        } else {
            functionLayout.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
        }
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                Log.v("onOrientationChanged", rotation + "");
                // A rotation of -1 is OrientationEventListener.ORIENTATION_UNKNOWN; in that case
                // the code sends 0 in portrait mode and 90 in landscape mode.
                if (rotation == -1) {
                    if (orientationMode == 0) {
                        UCSCall.videoUpdateLocalRotation(orientationMode, 0);
                    } else if (orientationMode == 1) {
                        UCSCall.videoUpdateLocalRotation(orientationMode, 90);
                    }
                } else {
                    // Maps the device angle to a local video rotation: (45,135] gives 270,
                    // (135,225] gives 180, (225,315] gives 90, and anything else gives 0. For
                    // example, 100 gives 270 and 350 gives 0.
                    if (rotation > 45 && rotation <= 315) {
                        if (rotation > 45 && rotation <= 135) {
                            UCSCall.videoUpdateLocalRotation(orientationMode, 270);
                        } else if (rotation > 135 && rotation <= 225) {
                            UCSCall.videoUpdateLocalRotation(orientationMode, 180);
                        } else if (rotation > 225 && rotation <= 315) {
                            UCSCall.videoUpdateLocalRotation(orientationMode, 90);
                        }

                    } else {
                        UCSCall.videoUpdateLocalRotation(orientationMode, 0);
                    }
                }
            }
        };
    }

    /**
     * Frame i occupies videoData from frameOffsets[i] up to, but not including, frameOffsets[i+1].
     */
    private int[] frameOffsets = new int[10000];//各帧在数据中的起始位置
    private int frameCount = 0;

    Timer frameTimer = new Timer();
    /**
     * Starts at one byte and grows to fit the largest frame seen so far; it is never shrunk.
     */
    byte[] frameBuffer = new byte[1];
    int frameIndex = 0;

    // 按偏移量逐帧送入外部视频采集
    TimerTask frameTask = new TimerTask() {
        @Override
        public void run() {
            // Reallocates only when the next frame is larger, so the buffer can hold leftover
            // bytes from earlier frames; this is why the frame length is passed to the SDK
            // separately.
            if (frameBuffer.length < frameOffsets[frameIndex + 1] - frameOffsets[frameIndex]) {
                frameBuffer = new byte[frameOffsets[frameIndex + 1] - frameOffsets[frameIndex]];
            }

            for (int pos = frameOffsets[frameIndex]; pos < frameOffsets[frameIndex + 1]; pos++) {
                frameBuffer[pos - frameOffsets[frameIndex]] = videoData[pos];
            }
            // Frames are forwarded only when more than 10 frames exist and external capture is on;
            // the index still advances either way.
            if (frameCount > 10 && UCSCall.getVideoExternCapture()) {
                UCSCall.VideoIncomingFrame(frameBuffer, frameOffsets[frameIndex + 1] - frameOffsets[frameIndex]);
            }
            frameIndex++;
            // Wraps back to frame 0 once the index reaches frameCount - 4. For example, with
            // frameCount 20 it plays frames 0 to 15 and then starts over.
            if (frameIndex >= frameCount - 4) {
                frameIndex = 0;
            }
        }
    };

    private void initEmpty() {
    }

}
