/*
 * Full-screen voice chat screen that speaks incoming messages aloud and sends recognized speech
 * back as chat messages. start() launches it with a sender id and an optional message, and
 * refreshFromIntent reads both on creation and on every new intent. The hang-up button opens a
 * recognizer dialog whose callbacks, through SpeechRecognizerListener, post tasks that display and
 * send the text. A registered broadcast receiver sends text recognized elsewhere in the same way.
 * messageView is the one status line that connection updates, speech, recognition and send results
 * all overwrite.
 */
package com.velleza.smartrobot.robotchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.R;

public class RobotChatActivity extends Activity {
    static final String TAG = "RobotChatActivity";

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; the broadcast
     * receiver passes its own context here with a null sender and message.
     */
    public static void start(Context context, String from, ChatMessage message){
        Intent intent = new Intent(context, RobotChatActivity.class);
        intent.putExtra("Sender", from);
        intent.putExtra("Message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ImageView iconView;
    private TextView titleView;
    private TextView targetView;
    /**
     * Package-private so the helper tasks and listeners in this package can write status text to
     * it directly.
     */
    TextView messageView;
    private TextView hangUpButton;

    ChatHelper chatHelper;
    IflytekUtils speechHelper;
    /**
     * Null whenever no dialog is held: the hang-up button sets it, and the start of synthesized
     * speech dismisses and clears it.
     */
    RecognizerDialog recognizerDialog;

    String senderId;
    /**
     * Also set to null by connection states 0 and -1; the delayed clear in state 1 checks it, so a
     * message that arrived meanwhile stays visible.
     */
    ChatMessage message;

    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // Closes any open recognizer dialog when speech starts, so refreshFromIntent's check
            // and the button again see no active dialog.
            if (recognizerDialog != null){
                recognizerDialog.dismiss();
                recognizerDialog = null;
            }

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // Clears the status line through runOnUiThread so the view is only touched on the UI
            // thread, whatever thread reports completion.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageView.setText("");
                }
            });
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    /**
     * May be called from any thread, because the switch runs inside runOnUiThread. Values other
     * than 0, 1 and -1 leave the view unchanged.
     */
    public void updateConnectionState(final int connectionState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (connectionState) {
                    case 0:
                        messageView.setText(R.string.tips_device_connecting);
                        messageView.setTextColor(0xff00a2e8);
                        messageView.setOnClickListener(null);
                        message = null;
                        break;

                    case 1:
                        messageView.setText(R.string.tips_device_connect_success);
                        messageView.setTextColor(0xff2ac558);
                        messageView.setOnClickListener(null);
                        // After 500 ms the success tip is wiped only if no message has been set in
                        // that time. For example, a message delivered 200 ms after connecting
                        // keeps its text on screen.
                        messageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (message == null) {
                                    messageView.setText("");
                                }
                            }
                        }, 500);
                        break;

                    case -1:
                        messageView.setText(R.string.tips_device_disconnected);
                        messageView.setTextColor(0xffff0000);
                        // Tapping the disconnected tip repeats the state switch that onCreate
                        // makes, with the same sender and code 3.
                        messageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatHelper.switchRobotChatState(true, senderId, 3);
                            }
                        });
                        message = null;
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private RecognizerListener recognizerListener = new SpeechRecognizerListener(this);

    /**
     * Static so it holds the activity only through the explicit field; the UI-thread tasks reach
     * messageView, chatHelper and senderId through that field.
     */
    static class SpeechRecognizerListener implements RecognizerListener {
        final RobotChatActivity activity;
        StringBuffer resultBuffer = new StringBuffer();

        SpeechRecognizerListener(RobotChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {
            activity.messageView.setText(R.string.tips_listening);
            activity.messageView.setTextColor(0xfff0f0f0);
        }

        @Override
        public void onEndOfSpeech() {
            // The end of speech only notifies chatHelper with code 5; the text is handled later by
            // onResult.
            activity.chatHelper.switchRobotChatState(true, activity.senderId, 5);
        }

        @Override
        public void onResult(final RecognizerResult recognizerResult, final boolean autoSend) {
            // Parses the raw result string here but touches the view only in the posted task. The
            // boolean is forwarded unchanged as the task's send flag.
            RecognizedTextTask runnable = new RecognizedTextTask(this, activity.speechHelper.parseResult(recognizerResult.getResultString()), autoSend);
            activity.runOnUiThread(runnable);
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.e(TAG, "recognizerListener error:"+speechError.getErrorCode());
            activity.runOnUiThread(new ClearMessageTask(this));

            // After clearing the status line, notifies chatHelper with code 4, so an error ends in
            // a different state call than onEndOfSpeech.
            activity.chatHelper.switchRobotChatState(true, activity.senderId, 4);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only acts while this activity
     * exists. Text is sent to the active session's device, not to senderId.
     */
    private BroadcastReceiver asrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while chat is disabled or when the action does not match the
            // one registered in onCreate.
            if (chatHelper.isChatEnabled() && "com.cityeasy.action.asr_result".equals(action)){
                String messageText = intent.getStringExtra("text");
                Log.w("ChatHelper", "接收到机器人发来的语音文本:"+messageText);
                if (!TextUtils.isEmpty(messageText)){
                    ChatMessage.ChatSession session = chatHelper.getActiveSession();
                    // Without an active session the text is dropped and the status line is left
                    // unchanged.
                    if (session != null){
                        ChatMessage message = new ChatMessage();
                        message.type = 2;
                        message.content = messageText;
                        messageView.setText(messageText);
                        messageView.setTextColor(0xffffffff);
                        chatHelper.sendMessage(session.deviceId, message, new ChatHelper.ChatListener() {
                            @Override
                            public void onResult(int code) {
                                // A non-zero code announces the failure through the TTS broadcast;
                                // the status line is cleared on every result.
                                if (code != 0)
                                    broadcastTts("发送失败");
                                messageView.setText("");
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_robot_chat);

        iconView = (ImageView)findViewById(R.id.iv_target_icon);
        titleView = (TextView)findViewById(R.id.tv_title);
        targetView = (TextView)findViewById(R.id.tv_target);
        messageView = (TextView)findViewById(R.id.tv_message);
        hangUpButton = (TextView)findViewById(R.id.btn_hang_up);

        iconView.setImageResource(R.drawable.icon_robot);
        // Oval background with two explicit states, pressed and not pressed, each given a
        // background color and no stroke.
        hangUpButton.setBackgroundDrawable(buildStateDrawable(GradientDrawable.OVAL, null,
                new int[][]{
                    new int[]{android.R.attr.state_pressed},
                        new int[]{0xff556bda}},
                new int[][]{
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{0xff7789e7}}));
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only while chat is enabled and nothing is being spoken, so a
                // tap during speech does nothing.
                if (chatHelper.isChatEnabled() && !speechHelper.isSpeaking()){
                    recognizerDialog = speechHelper.showRecognizerDialog(recognizerListener);
                }
            }
        });

        hangUpButton.setVisibility(View.VISIBLE);

        // chatHelper and speechHelper must exist before refreshFromIntent, which calls both, and
        // before the button can be tapped.
        chatHelper = ChatHelper.getInstance(getApplication());
        chatHelper.setActivity(this);

        // The margins are changed before the first layout pass, so they apply without a
        // requestLayout call.
        int top = DensityUtils.dpToPx(this, 48.0F);
        ((ViewGroup.MarginLayoutParams)iconView.getLayoutParams()).topMargin = top;
        ((ViewGroup.MarginLayoutParams)hangUpButton.getLayoutParams()).bottomMargin = top;

        speechHelper = IflytekUtils.getInstance();
        // Initialization failure is only logged; later speak and recognizer calls still go to the
        // same helper.
        speechHelper.init(this, new InitListener() {
            @Override
            public void onInit(int i) {
                if (i != 0){
                    Log.e(TAG, "语音识别(合成)引擎初始化失败:"+i);
                }else{
                    Log.w(TAG, "语音识别(合成)引擎初始化成功");
                }
            }
        });

        refreshFromIntent();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cityeasy.action.asr_result");
        registerReceiver(asrReceiver, filter);

        // Uses senderId as set by refreshFromIntent just above; when the receiver launched the
        // screen it is null.
        chatHelper.switchRobotChatState(true, senderId, 3);
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: switches the state off with the same code 3, unregisters the receiver,
        // then releases the speech engine.
        chatHelper.switchRobotChatState(false, senderId, 3);
        unregisterReceiver(asrReceiver);
        chatHelper.closeActivity(false);
        speechHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because refreshFromIntent reads getIntent(); without it the first
        // intent would be re-read.
        setIntent(intent);
        refreshFromIntent();
    }

    private void refreshFromIntent(){
        Intent intent = getIntent();
        senderId = intent.getStringExtra("Sender");
        message = intent.getParcelableExtra("Message");

        targetView.setText(senderId);
        // With no message only the target name is refreshed; nothing is spoken and chat is not
        // enabled.
        if (message != null){
            // Enables chat only once. Later messages skip the heart-rate restart while chat stays
            // enabled.
            if (!chatHelper.isChatEnabled()) {
                chatHelper.stopHeartRate();
                chatHelper.enableChat();
                chatHelper.startDeviceHeartRate2(senderId);
            }

            // While the recognizer dialog is showing, the incoming message is neither displayed
            // nor spoken.
            if (recognizerDialog == null || !recognizerDialog.isShowing()){
                messageView.setText(message.content);
                messageView.setTextColor(0xffc98ae6);
                // Listening stops before speaking begins, so the recognizer does not run during
                // speech.
                speechHelper.stopListening();
                speechHelper.speak(message.content, synthesizerListener);
            }
        }
    }

    /**
     * The listen extra is always true; the failure path in asrReceiver is the only caller.
     */
    private void broadcastTts(String text){
        Intent intent = new Intent("com.cityeasy.action.CUSTOM_TTS");
        intent.putExtra("text", text);
        intent.putExtra("listen", true);
        sendBroadcast(intent);
    }

    /**
     * 动态构造 StateListDrawable.
     * @param shape 可以为矩形 GradientDrawable.RECTANGLE, 也可以为其它形状.
     * @param corners 4角的圆角半径值. null表示无,
     *                1个元素值表示4个角的半径都为这个元素值,
     *                4个元素值表示分别为4个角的半径,
     *                8个元素画表示每个角需要设置的水平及数值半径值.
     * @param stateColorPairs 各个状态及颜色值列表. 如{{pressed}, {0xff009999}}, {{normal}, {0xff555555, 0xffff0000, 2}}.
     *                        颜色值说明: 第1个为背景色; 如果长度不小于3, 则第2个为边框色, 第3个为边框宽度.
     * @return 构造的 StateListDrawable, 参数不合法时为 null
     */
    public static StateListDrawable buildStateDrawable(int shape, float[] corners, int[][]... stateColorPairs){
        StateListDrawable sDrawable = new StateListDrawable();
        for (int i = 0; i < stateColorPairs.length; i++) {
            int[][] pair = stateColorPairs[i];
            // Returns null at the first malformed pair, discarding the states already added.
            if (pair == null || pair.length != 2) return null;

            int[] states = pair[0];
            int[] colors = pair[1];
            if (states == null || colors == null) return null;

            GradientDrawable gDrawable = new GradientDrawable();
            gDrawable.setShape(shape);//shape
            if (corners != null) {//圆角值
                if (corners.length == 1) {//4个角的半径都为这个值
                    gDrawable.setCornerRadius(corners[0]);
                } else if (corners.length == 8) {//每个角的水平及垂直半径
                    gDrawable.setCornerRadii(corners);
                } else if (corners.length == 4) {//分别为4个角的半径
                    // Four radii are doubled into the eight values setCornerRadii takes: {4, 8,
                    // 12, 16} becomes {4, 4, 8, 8, 12, 12, 16, 16}. A corners array of any other
                    // length leaves the corners square.
                    float[] radii = new float[8];
                    for (int j = 0; j < corners.length; j++) {
                        radii[j * 2] = corners[j];
                        radii[j * 2 + 1] = corners[j];
                    }
                    gDrawable.setCornerRadii(radii);
                }
            }

            gDrawable.setColor(colors[0]);//背景色
            if (colors.length >= 3) {//描边: 第3个为宽度, 第2个为颜色
                // setStroke takes the width first, which is why index 2 comes before index 1.
                gDrawable.setStroke(colors[2], colors[1]);
            }

            // StateListDrawable uses the first state set that matches, so the order of the pairs
            // decides priority.
            sDrawable.addState(states, gDrawable);
        }

        return sDrawable;
    }
}
