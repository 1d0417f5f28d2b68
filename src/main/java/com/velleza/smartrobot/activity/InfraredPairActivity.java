/*
 * Runs the infrared code-matching screen. Starting a pair run sends one candidate code group every
 * 1.5 seconds from a single background timer thread while three staggered wave animations play,
 * and the user can stop the run at any point. Each send is a synchronous API call whose reply is
 * handed to a main-thread Handler that shows the group number. The group last sent is kept as a
 * tag on the group TextView, and the previous/next buttons and the save flow read it back from
 * there. Saving appends a new InfraredDevice to the stored list and uploads the whole list, which
 * is persisted locally only when the server reply matches the expected text.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;

import cc.velleza.smarthome.utils.InfraredTools;
import cc.velleza.smarthome.utils.InfraredTools.InfraredDeviceType;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.ExpandProtocol_582;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.Config;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.DeviceSerializer;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.JsonUtil;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.dialog.EditDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InfraredPairActivity extends BaseActivity {

    private EditDialog editDialog;

    private ViewGroup llGroup;
    private TextView tvGroup;
    private TextView tvInfraredDevice;

    private AnimationSet wave1Animation;
    private AnimationSet wave2Animation;
    private AnimationSet wave3Animation;

    private String groupTextFormat;
    private String serialNumber;
    /**
     * Candidate codes parsed from the device's indexRow. The timer sends slots 1 to length-1; it
     * restarts at 1, so index 0 is never sent by the timer.
     */
    private int[] infraredCodes;
    private TextView tvTips;
    private TextView btnPair;
    /**
     * True while a timer run is active. While it is set, prev/next are ignored and the pair button
     * acts as stop.
     */
    private boolean isSending = false;

    /**
     * Recreated for each run because a shut-down executor cannot accept new tasks. It is set back
     * to null whenever a run ends or is stopped.
     */
    private ScheduledThreadPoolExecutor sendExecutor = null;

    /**
     * -1 means no run has started yet. The timer turns any value below 1 into group 1, and a
     * finished run leaves it at 0 so the next run starts again from 1.
     */
    private int currentGroup = -1;
    /**
     * Cleared by prev/next so the next timer tick resends the hand-picked group once instead of
     * skipping past it; that tick then sets it back to true.
     */
    private boolean isForward = true;
    private ImageView wave1, wave2, wave3;

    private List<InfraredDevice> infraredDeviceList;

    // Delayed messages start the second and third wave one after another
    private Handler waveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 546 and 819 are only message tags, posted 600 ms and 1200 ms after the first wave
            // starts.
            if (msg.what == 546)
                wave2.startAnimation(wave2Animation);
            else if (msg.what == 819)
                wave3.startAnimation(wave3Animation);
            super.handleMessage(msg);
        };
    };
    /**
     * Runs on the main thread and receives one message per send: what is the group number and obj
     * is the raw server reply. The reply is compared with a fixed success text only for the log
     * line.
     */
    private Handler sendResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            final int currentGroup = msg.what;
            boolean isSuccess = "\u547d\u4ee4\u63d0\u4ea4\u6210\u529f".equals((String) msg.obj);
            llGroup.setVisibility(View.VISIBLE);
            tvGroup.setText(Html.fromHtml(String.format(groupTextFormat, currentGroup + "")));
            logger.debug(tag, "\u7b2c" + currentGroup + "\u7ec4\u53d1\u9001" + (isSuccess == true ? "\u6210\u529f" : "\u5931\u8d25"));
        };
    };

    private InfraredDevice infraredDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the device lets a recreated activity read it from the bundle instead of the
        // launching intent; the line below picks whichever source applies.
        outState.putSerializable("InfraredDevice", infraredDevice);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_infrared_pair);

        infraredDevice = (InfraredDevice) (savedInstanceState == null ? getIntent()
                        .getSerializableExtra("InfraredDevice") : savedInstanceState
                        .getSerializable("InfraredDevice"));

        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        btnPair = ViewUtils.findView(this, R.id.btn_pair);
        tvTips = ViewUtils.findView(this, com.velleza.smartrobot.R.id.tv_tips);
        tipsInfrared = ViewUtils.findView(this, R.id.tips_infrared);
        llGroup = ViewUtils.findView(this, R.id.ll_group);
        wave3 = ViewUtils.findView(this, R.id.wave3);
        wave1 = ViewUtils.findView(this, R.id.wave1);
        wave2 = ViewUtils.findView(this, R.id.wave2);
        tvGroup = ViewUtils.findView(this, R.id.tv_group);
        tvInfraredDevice = ViewUtils.findView(this, R.id.tv_infrared_device);
        llGroup.setVisibility(View.GONE);
        // Parsed once per screen. The timer, the next button and the save flow all index into this
        // array with the group number.
        infraredCodes = InfraredTools.parseIndexRow(infraredDevice.indexRow);
        serialNumber = VellezaConfig.getUserId();
        wave1Animation = createWaveAnimation();
        wave2Animation = createWaveAnimation();
        wave3Animation = createWaveAnimation();
        // The format takes the group number as its one %s argument and is rendered as HTML.
        groupTextFormat = getString(R.string.current_slected_infrared_device_group);

        // Only TV, set-top box and projector types show an extra hint; other types leave the hint
        // view as laid out.
        if (infraredDevice != null) {
            InfraredDeviceType infraredDeviceType = infraredDevice.getInfraredType();
            switch (infraredDeviceType) {
                case STB:
                case TV:
                    tipsInfrared.setVisibility(View.VISIBLE);
                    tipsInfrared.setText(R.string.tips_infrared_tv_or_stb);
                    break;
                case Projector:
                    tipsInfrared.setVisibility(View.VISIBLE);
                    tipsInfrared.setText(R.string.tips_infrared_projector);
                    break;
            }
        }
    }

    /**
     * Stops the timer first so no further sends or handler messages are produced, then clears the
     * animations and any pending wave messages.
     */
    protected void onDestroy() {
        if (sendExecutor != null && !sendExecutor.isShutdown()) {
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
        stopWaveAnimation();
        super.onDestroy();
    };

    @Override
    public void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.infrared_code_match);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Each wave grows from 1x to 2.3x around its own centre (pivot type 1 at 0.5, 0.5) while
     * fading from full to 0.1 alpha. The set's 1800 ms duration applies to both children, and both
     * repeat forever.
     */
    private AnimationSet createWaveAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2.3f, 1, 2.3f, 1,
                0.5f, 1, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(1800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    /**
     * The three identical waves start 0, 600 and 1200 ms apart, one third of the 1800 ms cycle
     * each, so the rings stay evenly spaced.
     */
    private void startWaveAnimation() {
        tvTips.setText(R.string.stop_pair);
        wave1.startAnimation(wave1Animation);
        waveHandler.sendEmptyMessageDelayed(546, 600);
        waveHandler.sendEmptyMessageDelayed(819, 1200);
    }

    private void startSendingCodes() {
        startWaveAnimation();
        tvInfraredDevice.setText(getResources().getString(R.string.curInfraredDevice)
                + serialNumber);
        isSending = true;
        // Runs on the executor's single thread. The first tick comes after 1500 ms, then each tick
        // follows 1500 ms after the previous one finishes, so a slow synchronous call stretches
        // the gap instead of overlapping sends.
        sendExecutor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                // Example with 4 codes after prev picked group 2: isForward is false, so this tick
                // resends 2 and resets the flag. The next tick sends 3, and the one after that
                // exceeds 3 and ends the run.
                if (currentGroup < 1) {
                    currentGroup = 1;
                } else {
                    if (isForward)
                        currentGroup++;
                    else
                        isForward = true;
                }
                // Past the last index the run ends by itself: the executor is shut down from its
                // own thread and the animation is stopped on the UI thread, since views may not be
                // touched here.
                if (currentGroup > infraredCodes.length - 1) {
                    currentGroup = 0;
                    sendExecutor.shutdownNow();
                    sendExecutor = null;
                    isSending = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopWaveAnimation();
                        }
                    });
                    return;
                }

                int code = infraredCodes[currentGroup];
                InfraredDeviceType infraredDeviceType = infraredDevice.getInfraredType();
                int commandType = 0;
                // Maps the device type to a command type; types not listed keep 0.
                switch (infraredDeviceType) {
                    case TV:
                        commandType = 5;
                        break;
                    case DVD:
                        commandType = 17;
                        break;
                    case Projector:
                        commandType = 2;
                        break;
                    case STB:
                        commandType = 19;
                        break;
                    case Arc:
                    case Fan:
                    case IPTV:
                        commandType = 1;
                        break;
                }
                int[] infrareds = null;
                boolean hasExtra = false;
                // Arc devices send six extra fixed values after the three common ones, and
                // hasExtra later sets the payload's t field to 1.
                if (InfraredDeviceType.Arc == infraredDeviceType) {
                    infrareds = new int[] { infraredDeviceType.getId(), code, commandType, 25, 1, 2,
                            1, 1, 1 };
                    hasExtra = true;
                } else {
                    infrareds = new int[] { infraredDeviceType.getId(), code, commandType };
                }

                // The inner JSON {cmd, data{t, d}} is UTF-8 encoded and sent as a JSON list of
                // bytes in the Data field of the outer request, together with the user id and a
                // fixed command string.
                String baseRequestData = "{'Serialnumber':'%s','Command':'%s','Data':%s}";
                String content = "{'cmd':1,'data':{'t':%s,'d':%s}}";
                String newContent = null;
                String requestContent = null;
                byte[] rawContents = null;
                try {
                    newContent = String.format(content,
                            hasExtra ? 1 : 0, JsonUtil.toJson(JsonUtil.toList(infrareds, Integer.class,
                                    false)));
                    rawContents = newContent.getBytes("UTF-8");
                    requestContent = String.format(
                            baseRequestData,
                            serialNumber,
                            "636B",
                            JsonUtil.toJson(JsonUtil.toList(rawContents, Byte.class, true)));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset on every Java platform, so this branch is not
                    // expected; if it did run, requestContent would stay null.
                    e.printStackTrace();
                }

                // Blocking call made on the timer thread, not the UI thread. Its reply is not
                // checked here; sendResultHandler only logs it.
                String result = apiClient.invokeSync(Api.SHX520_Send_Device_Command.name(), requestContent,
                        String.class);
                logger.debug("test", "\u53d1\u9001\u7b2c" + currentGroup + "\u7ec4\u7ea2\u5916\u7801\u6570\u636e:" + newContent);
                Message message = Message.obtain();
                message.what = currentGroup;
                message.obj = result;
                // The tag records the last group sent, and prev, next and the save dialog read it
                // back as the group to use.
                tvGroup.setTag(currentGroup);
                sendResultHandler.sendMessage(message);
            }
        }, 1500, 1500, TimeUnit.MILLISECONDS);
    }

    private TextView tipsInfrared;

    private void stopWaveAnimation() {
        tvTips.setText(R.string.start_pair);
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();
        // Removing all waveHandler messages keeps a pending second or third wave from starting
        // after the stop.
        waveHandler.removeCallbacksAndMessages(null);
    }

    public void doClick(View view) {
        switch (view.getId()) {
            // Toggles the run, which requires a current controlled device.
            case R.id.btn_pair:
                if (VellezaConfig.getCurrentDevice() == null) {
                    showToastDialog(R.string.tips_no_controled_device);
                    return;
                }

                if (!isSending) {
                    // A fresh single-thread executor is needed for each start because the previous
                    // one was shut down with shutdownNow.
                    sendExecutor = new ScheduledThreadPoolExecutor(1);
                    startSendingCodes();
                } else {
                    isSending = false;
                    stopWaveAnimation();
                    if (sendExecutor != null) {
                        sendExecutor.shutdownNow();
                        sendExecutor = null;
                    }
                }
                break;
            case R.id.btn_prev:
                if (isSending)
                    return;

                // Prev and next act only between runs and stay within groups 1 to length-1.
                // Because isForward is cleared, the chosen group is the first one sent on the next
                // run.
                currentGroup = (Integer) tvGroup.getTag();
                if (currentGroup > 1) {
                    currentGroup--;
                    isForward = false;
                    tvGroup.setText(Html.fromHtml(String.format(groupTextFormat, currentGroup
                                    + "")));
                    tvGroup.setTag(currentGroup);
                }
                break;
            case R.id.btn_next:
                if (isSending)
                    return;

                currentGroup = (Integer) tvGroup.getTag();
                if (currentGroup < infraredCodes.length - 1) {
                    currentGroup++;
                    isForward = false;
                    tvGroup.setText(Html.fromHtml(String.format(groupTextFormat, currentGroup
                                    + "")));
                    tvGroup.setTag(currentGroup);
                }
                break;
        }
    }

    /**
     * Stops any run, then asks for a name and saves the last sent group as a new device.
     */
    public void hasPaired(View view) {
        if (sendExecutor != null && !sendExecutor.isShutdown()) {
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
        isSending = false;
        stopWaveAnimation();
        // -1 means the timer has never run and a missing tag means no send has finished, so
        // there is no group to save.
        if (currentGroup == -1 || tvGroup.getTag() == null) {
            showToastDialog(R.string.tips_do_match_infrared_code_first);
            return;
        }

        // The dialog and its listener are built once and reused. The listener reads the group tag
        // when the user confirms, so it uses the group shown at that moment.
        if (editDialog == null) {
            editDialog = new EditDialog(this);
            editDialog.setEditDialogListener(new EditDialog.EditDialogListener() {

                @Override
                public void requestOk(String editText) {
                    // The new device takes its code from infraredCodes at the tagged group, and
                    // its type and brand from the device this screen was opened for.
                    final InfraredDevice device = new InfraredDevice();
                    currentGroup = (Integer) tvGroup.getTag();
                    tvGroup.setText(Html.fromHtml(String.format(groupTextFormat, currentGroup + "")));
                    device.setIndex(infraredCodes[currentGroup]);
                    device.setUi_dev_id(serialNumber);
                    device.setInfraredType(infraredDevice.getInfraredType());
                    device.setBrandName(infraredDevice.getBrandName());
                    device.setName(editText);
                    device.setType(infraredDevice.getInfraredType().getId());
                    try {
                        // The stored list is reloaded on each confirm. If loading fails or nothing
                        // is stored, a new list is used, so the upload carries the stored devices
                        // plus this one.
                        infraredDeviceList = VellezaConfig.getList(Config.InfraredDeviceList,
                                InfraredDevice.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (infraredDeviceList == null) {
                        infraredDeviceList = new ArrayList<InfraredDevice>();
                    }
                    infraredDeviceList.add(device);

                    // The upload sends an empty Data array and the whole serialized list under the
                    // cloud key for saved remote-control data.
                    apiExecutor.executeRequest(Api.SHX520_Send_Device_Command_V2,
                            new BaseRequester(activity) {

                                @Override
                                public Call createRequest(Api api,
                                        @ResponseType Class responseType,
                                        RequestParams params) {
                                    params.setResultType(false, String.class);
                                    String baseRequestData = "{'Serialnumber':'%s',"
                                            + "'Command':'%s','Data':%s,'Cache_Desc':'%s','Cache_DataSre':'%s'}";
                                    return apiClient.request(api.name(), false,
                                            String.format(
                                                    baseRequestData,
                                                    serialNumber,
                                                    "636B",
                                                    "[]",
                                                    ExpandProtocol_582.SavaRemoteControlData
                                                            .getCloudDataKey(),
                                                    DeviceSerializer.serializeCollect(
                                                            infraredDeviceList).toString()),
                                            responseType, params);
                                }

                                @Override
                                public void onError(Throwable ex) {
                                    Log.e(tag, "onError" + ex.getMessage());
                                    // Removing the device on an error or an invalid reply keeps
                                    // the in-memory list equal to what was last saved.
                                    infraredDeviceList.remove(device);
                                    showToastDialog(R.string.tips_add_failed);
                                }

                                @Override
                                public boolean isValid(Object result) {
                                    // Success means the reply equals the same fixed text that
                                    // sendResultHandler checks.
                                    return "\u547d\u4ee4\u63d0\u4ea4\u6210\u529f".equals(result);
                                }

                                @Override
                                public void onResult(Object result, boolean isValid) {
                                    // The list is written to local config and the application flag
                                    // is set only when the reply is valid.
                                    if (isValid) {
                                        ((VellezaApplication) getApplication()).setFlagA(true);
                                        showToastDialog(R.string.tips_add_successed);
                                        VellezaConfig.putObject(Config.InfraredDeviceList,
                                                infraredDeviceList);
                                    } else {
                                        showToastDialog(R.string.tips_add_failed);
                                        infraredDeviceList.remove(device);
                                    }
                                }
                            });
                }
            });
        }
        if (editDialog != null && !editDialog.isShowing()) {
            editDialog.show();
        }
    }

}
