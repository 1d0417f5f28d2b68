/*
 * Shows the robot's battery level and drives a one-key recharge screen. A timer polls the robot
 * over the IoT link, and each reply is decoded into a battery percent, a charging flag and a
 * charge-pile-found flag, which pick one of five screen states: -1 offline, 0 idle, 1 robot
 * moving, 2 socket rising, 3 charging. recordState applies each state to the views, the animations
 * and the gradient text, and the poll callback, the battery-area click and the button handler all
 * feed it. Polling runs on a single-thread executor that onResume starts when a current device
 * exists and onPause shuts down. The layout set-up in loadViewAndDataAfterOnCreate must run before
 * any state change, because recordState uses the views, sizes and drawables prepared there.
 */
package com.velleza.smartrobot.activity;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

import com.coorchice.library.SuperTextView;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.PacketCodec;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OneKeyRechargeActivity extends BaseActivity {

    /**
     * Single-thread poll executor; it is null whenever polling is stopped, and that null is how
     * startTimer3 knows it must create a new one.
     */
    private ScheduledThreadPoolExecutor timerExecutor = null;

    private String actionFormat = "[action:]=%s";

    private AnimationDrawable ringAnimation;
    private AnimationDrawable flowerAnimation;

    /**
     * 144dp converted to pixels; the robot is parked at translationX -robotWidth, just off the
     * left edge of the screen.
     */
    private int robotWidth;

    /**
     * 76.6dp converted to pixels; the socket is hidden by translating it down this far, and in
     * state 2 it slides up to 0.
     */
    private int socketHeight;

    /**
     * Height given to the flower view, computed once after the first layout pass from the space
     * left below the battery circle.
     */
    private int chargeStatusHeight;

    /**
     * Set from bit 3 (value 8) of the status byte when the robot is not charging; a tap on the
     * battery area then sends the exit-charge action.
     */
    private boolean chargePileFound;
    /**
     * 机器人是否正在充电
     */
    private boolean charging;

    /**
     * Current screen state, from -1 to 3, which starts at 0 by default. recordState writes it, and
     * the poll callback also assigns it directly without changing any views.
     */
    private int state;
    /**
     * Number of consecutive failed polls; any success resets it, and two failures in a row switch
     * the screen to offline.
     */
    private int failCount;

    private SuperTextView electricityPercentText;

    private SuperTextView tipsText;

    private SuperTextView percentText;

    private View electricityContainer;

    private View socketView;

    private View chargeStatusView;

    private View robotView;

    int screenWidth;

    /**
     * True only in states 2 and 3; gradientAdjuster reads it to choose between gradient text and
     * plain text.
     */
    private boolean isAnimating;

    private View offlineView;

    /**
     * Endless robot-crossing animation for state 1. It is created lazily, once, and states -1, 0,
     * 2 and 3 and onDestroy cancel it.
     */
    private com.nineoldandroids.animation.ObjectAnimator animator;
    /**
     * One instance is shared by the three text views and runs before each draw of their text. It
     * applies the gradient while isAnimating and clears the shader otherwise, so a redraw is
     * needed after isAnimating changes; that is why each state calls percentText.invalidate().
     */
    private GradientAdjuster gradientAdjuster = new GradientAdjuster(SuperTextView.ShaderMode.LEFT_TO_RIGHT, 0xFF00D7FF, 0xFF00F797) {
        @Override
        protected void adjust(SuperTextView id, Canvas canvas) {
            if (isAnimating) {
                super.adjust(id, canvas);
            } else {
                id.getPaint().setShader(null);
            }
        }
    };


    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.one_key_recharge);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setBackgroundResource(R.drawable.nav_jiayuan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unless charging, each click steps the state forward by one: -1 to 0, 0 to 1, 1 to 2, 2 to 3.
     * At 3 nothing happens, and state 2 moves on to 3 by itself once the socket slide ends.
     */
    @Override
    public void onButtonClick(View btn) {
        final Button b = (Button) btn;
        if (charging) {
            return;
        }
        if (state == -1) {
            recordState(0);
        } else if (state == 0) {
            recordState(1);
        } else if (state == 1) {
            recordState(2);
        } else if (state == 2) {
            recordState(3);
        }
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle bundle) {
        setContentView(R.layout.activity_one_key_recharge);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

        electricityContainer = ViewUtils.findView(OneKeyRechargeActivity.this, R.id.container_electricity);
        offlineView=ViewUtils.findView(this,R.id.view_device_offline);
        electricityPercentText = (SuperTextView) ViewUtils.findView(OneKeyRechargeActivity.this, R.id.tv_electricity_percent);
        tipsText = (SuperTextView) ViewUtils.findView(OneKeyRechargeActivity.this, com.velleza.smartrobot.R.id.tv_tips);
        percentText = (SuperTextView) ViewUtils.findView(OneKeyRechargeActivity.this, R.id.tv_percent);
        socketView = ViewUtils.findView(OneKeyRechargeActivity.this, R.id.view_charage_socket);
        chargeStatusView = ViewUtils.findView(OneKeyRechargeActivity.this, R.id.view_charage_status);
        robotView = ViewUtils.findView(OneKeyRechargeActivity.this, R.id.view_robot);

        electricityPercentText.addAdjuster(gradientAdjuster);
        tipsText.addAdjuster(gradientAdjuster);
        percentText.addAdjuster(gradientAdjuster);

        // Both sizes are needed before any state runs, since every state parks or animates the
        // robot and socket by these offsets.
        robotWidth = DensityUtils.dpToPx(activity, 144.0f);
        socketHeight = DensityUtils.dpToPx(activity, 76.6f);

        screenWidth = VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class);
        ((ViewGroup.MarginLayoutParams) robotView.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams) socketView.getLayoutParams()).bottomMargin = 0;
        // Zeroing the margins above lets these translations alone place the views: the robot sits
        // just off the left edge and the socket just below its resting spot.
        com.nineoldandroids.view.ViewHelper.setTranslationX(robotView, -robotWidth);
        com.nineoldandroids.view.ViewHelper.setTranslationY(socketView, socketHeight);

        Resources resources = getResources();
        // The ring loops (setOneShot(false)) through five 500 ms frames, a 2.5 s cycle, and backs
        // the battery circle in states 2 and 3.
        ringAnimation = new AnimationDrawable();
        ringAnimation.setOneShot(false);
        ringAnimation.addFrame(resources.getDrawable(R.drawable.quan01), 500);
        ringAnimation.addFrame(resources.getDrawable(R.drawable.quan02), 500);
        ringAnimation.addFrame(resources.getDrawable(R.drawable.quan03), 500);
        ringAnimation.addFrame(resources.getDrawable(R.drawable.quan04), 500);
        ringAnimation.addFrame(resources.getDrawable(R.drawable.quan05), 500);

        // The flower loops through nine 250 ms frames, a 2.25 s cycle, and fills chargeStatusView
        // while charging.
        flowerAnimation = new AnimationDrawable();
        flowerAnimation.setOneShot(false);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_1), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_2), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_3), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_4), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_5), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_6), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_7), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_8), 250);
        flowerAnimation.addFrame(resources.getDrawable(R.drawable.hua_9), 250);

        chargeStatusView.setBackgroundDrawable(flowerAnimation);
        // The battery circle is sized to 5/8 of the screen width, and the container is scaled by
        // the same ratio as the offline view so their proportions hold. For example, a 1080 px
        // screen gives 675 px, and an offline view laid out at 450 px gives a rate of 1.5. This
        // relies on offlineView's layout width being a positive pixel size.
        int electricityWidth = screenWidth * 5 / 8;
        float rate = electricityWidth * 1.0f / offlineView.getLayoutParams().width;
        electricityContainer.getLayoutParams().width *= rate;
        electricityContainer.getLayoutParams().height *= rate;
        offlineView.getLayoutParams().width = electricityWidth;
        offlineView.getLayoutParams().height = electricityWidth;
        ((ViewGroup.MarginLayoutParams)electricityPercentText.getLayoutParams()).topMargin = (int) ((electricityWidth - (electricityPercentText.getTextSize() + percentText.getTextSize() * 2)) / 2.0f);
        // Runs after the first layout, once the container's screen position is known: height =
        // screenHeight - container bottom - 52dp + 48 px. For example, 1920 - (300 + 700) - 156 +
        // 48 = 812 at density 3. The listener removes itself so later layouts don't resize the
        // view again, and the API split exists because removeOnGlobalLayoutListener is only
        // available from Jelly Bean.
        electricityContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                electricityContainer.getLocationOnScreen(location);
                int screenHeight = VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight, Integer.class);
                chargeStatusHeight = screenHeight - (location[1] + electricityContainer.getMeasuredHeight()) - DensityUtils.dpToPx(activity, 52f) + 48;

                chargeStatusView.getLayoutParams().height = chargeStatusHeight;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    electricityContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    electricityContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // A tap on the battery circle does one of four things. Offline, it polls at once; idle, it
        // sends enter-charge and starts the robot animation; while charging, it only shows a
        // toast; after a pile was found, it sends exit-charge and returns to idle. charging is
        // tested before chargePileFound, so a tap never exits while charging.
        electricityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == -1) {
                    refreshSteeringEngineData(null);
                } else if (state == 0) {
                    // 点击进入充电
                    sendChargeAction(true);
                    recordState(1);
                } else if (charging) {
                    ToastUtils.showToastRes(activity, R.string.tips_charging_not_exit);
                } else if (chargePileFound) {
                    // 点击退出充电
                    sendChargeAction(false);
                    recordState(0);
                }
            }
        });

        // This is applied even though state already defaults to 0, because recordState never skips
        // state 0.
        recordState(0);
    }

    /**
     * Applies one screen state to the views and animations. A repeat of the current state is
     * skipped, except 0, so 0 can always be reapplied to reset the views. state is only written
     * after the switch, so the early-return check compares against the previous value.
     */
    private void recordState(int s) {
        if (state == s && s != 0) {
            return;
        }
        switch (s) {
            // Offline: the robot and socket are parked, the flower is hidden, the battery shows 00
            // and both drawables stop.
            case -1:
                isAnimating = false;
                if (animator != null) {
                    animator.cancel();
                }
                com.nineoldandroids.view.ViewHelper.setTranslationX(robotView, -robotWidth);
                com.nineoldandroids.view.ViewHelper.setTranslationY(socketView, socketHeight);
                chargeStatusView.setVisibility(View.GONE);
                electricityContainer.setBackgroundDrawable(null);
                offlineView.setVisibility(View.VISIBLE);
                showBatteryPercent(0);
                tipsText.setText(R.string.tips_device_offline_recharage);
                percentText.invalidate();
                flowerAnimation.stop();
                ringAnimation.stop();
                break;
            case 0:
                // 默认状态，可以充电
                isAnimating = false;
                percentText.invalidate();
                if (animator != null) {
                    animator.cancel();
                }
                // The robot is parked by the animator's cancel listener; only the socket is hidden
                // again here.
                com.nineoldandroids.view.ViewHelper.setTranslationY(socketView, socketHeight);
                chargeStatusView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                electricityContainer.setBackgroundDrawable(null);
                tipsText.setText(R.string.one_key_recharge);
                flowerAnimation.stop();
                ringAnimation.stop();
                break;
            case 1:
                isAnimating = false;
                // Created once. It sweeps the robot from off-left to past the right edge in 3 s,
                // accelerating, and repeats endlessly (a repeat count of -1 means infinite).
                // Cancelling it snaps the robot back off-screen.
                if (animator == null) {
                    animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(robotView, "translationX", new float[]{-robotWidth, robotWidth + screenWidth});
                    animator.setDuration(3000L);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.setRepeatCount(-1);
                    animator.setRepeatMode(-1);
                    animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                            com.nineoldandroids.view.ViewHelper.setTranslationX(robotView, -robotWidth);
                        }
                    });
                }
                percentText.invalidate();
                animator.start();
                chargeStatusView.setVisibility(View.GONE);
                electricityContainer.setBackgroundDrawable(null);
                offlineView.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.cancel_charging);
                break;
            case 2: {
                isAnimating = true;
                percentText.invalidate();
                electricityContainer.setBackgroundDrawable(ringAnimation);
                offlineView.setVisibility(View.GONE);
                // Cancelling the robot animator also parks the robot, through its cancel listener.
                if (animator != null) {
                    animator.cancel();
                }
                ringAnimation.start();
                // This local animator is separate from the field and slides the socket up from
                // hidden to 0 in 1.3 s. When it ends it moves to state 3, unless onDestroy has
                // already nulled flowerAnimation.
                com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(socketView, "translationY", new float[]{socketHeight, 0});
                animator.setDuration(1300L);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        if (flowerAnimation != null) {
                            recordState(3);
                        }
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationCancel(animation);
                    }
                });
                animator.start();
                break;
            }
            // Charging: drawables start only if they are not already running, so repeated polls
            // don't restart them. The socket is pinned at 0 so it shows even when state 3 is
            // reached without finishing state 2's slide.
            case 3:
                isAnimating = true;
                percentText.invalidate();
                tipsText.setText(R.string.charging);
                electricityContainer.setBackgroundDrawable(ringAnimation);
                offlineView.setVisibility(View.GONE);
                if (animator != null) {
                    animator.cancel();
                }
                chargeStatusView.setVisibility(View.VISIBLE);

                if (!flowerAnimation.isRunning()) {
                    flowerAnimation.start();
                }
                if (!ringAnimation.isRunning()) {
                    ringAnimation.start();
                }
                com.nineoldandroids.view.ViewHelper.setTranslationY(socketView, 0.0f);
                break;
        }
        this.state = s;
    }

    @Override
    protected void onDestroy() {
        // Stopping and nulling the drawables also stops a pending socket-slide end from entering
        // state 3, since that listener checks flowerAnimation.
        if (animator != null) {
            animator.cancel();
        }
        flowerAnimation.stop();
        ringAnimation.stop();
        flowerAnimation = null;
        ringAnimation = null;
        super.onDestroy();
    }

    /**
     * 显示电量
     */
    private void showBatteryPercent(int v) {
        // Pads to two digits: 5 becomes "05", 0 becomes "00", and 42 stays "42".
        electricityPercentText.setText((v <= 9 ? "0" : "") + v);
    }

    @Override
    protected void onResume() {
        // Polling only starts when a current device is set, while onPause always stops it.
        if (VellezaConfig.getCurrentDevice() != null) {
            startTimer3();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopTimer3();
        super.onPause();
    }

    private void sendChargeAction(boolean enter) {

        // The robot runs the action group named by these UTF-8 bytes; the package is addressed
        // with the current main IoT config. On success a poll follows at once, so the screen picks
        // up the new status.
        String target = enter ? "进入充电" : "退出充电";
        logger.debug("sendActionCmd", "发生动作指令:" + target);
        final IotConfig cfg = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        DataPackage pkg = new DataPackage();
        pkg.setApi(Api.ExcuteActionGroupByName);
        pkg.setDestAddr(DataPackage.Address.create(cfg.remoteAddress, false));
        pkg.setSrcAddr(DataPackage.Address.create(cfg.localAddress, false));
        try {
            pkg.content = target.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            e.printStackTrace();
        }
        iotManager.sendRequest(cfg, pkg, new IotRequest() {
            @Override
            public void onResult(boolean success, DataPackage pkg) {
                if (success) {
                    refreshSteeringEngineData(null);
                    ToastUtils.showToastRes(activity, R.string.tips_send_successed);
                } else {
                    ToastUtils.showToastRes(activity, R.string.tips_send_failed);
                }
                logger.debug("reCharage", getString(success ? R.string.tips_send_successed : R.string.tips_send_failed));
            }
        });
    }


    /**
     * Wraps an encoded SteeringEngineProtocol packet as transparent-transmission content for the
     * main IoT config's remote address; the caller's callback receives the raw reply package.
     */
    private void sendSteeringCommand(SteeringEngineProtocol.Api api, byte[] data, final IotRequest callback) {
        DataPackage pkg = new DataPackage();
        IotConfig mainIotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        pkg.setApi(Api.UnvarnishedTransmissionData);
        pkg.setDestAddr(DataPackage.Address.create(mainIotConfig.remoteAddress, false));
        pkg.setSrcAddr(DataPackage.Address.create(mainIotConfig.localAddress, false));
        byte[] content = SteeringEngineProtocol.create(api, data).encode();
        pkg.content = content;
        logger.debug("startTimer()", "发送舵机协议数据[" + api.name() + "]:" + PacketCodec.toHexString(content));
        iotManager.sendRequest(mainIotConfig, pkg, callback);
    }

    /**
     * Polls battery and charge status. A null view always runs at once. With a view, calls are
     * throttled through its tag, which holds the last run time: with tag 10000, a tap at 11500 is
     * ignored (1500 < 2000), while one at 12100 runs and stores 12100.
     */
    public void refreshSteeringEngineData(View v) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                sendSteeringCommand(SteeringEngineProtocol.Api.ReadBatteryCapacity, new byte[]{0, 0}, new IotRequest() {
                    @Override
                    public void onResult(boolean success, DataPackage pkg) {
                        // Replies that arrive after the activity has started finishing are
                        // dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            electricityContainer.setEnabled(true);
                            failCount = 0;
                            byte[] buf = SteeringEngineProtocol.decode(pkg.content);
                            // Only a 3-byte decoded reply is used: byte 1 holds the status bits
                            // and byte 2 the percent. Any other length leaves the state and text
                            // unchanged.
                            if (buf != null && buf.length == 3) {
                                byte percent = buf[2];
                                logger.debug("startTimer()", "电量:" + percent);
                                byte state_test = buf[1];
                                logger.debug("startTimer()", "充电状态:" + state_test);
                                // Either of the two low bits means charging, e.g. 0x01 or 0x02.
                                // From states -1, 0 or 1 the socket slide runs first; from 2 or 3
                                // the screen goes to 3.
                                if ((state_test & 0x3) > 0) {
                                    charging = true;
                                    chargePileFound = false;
                                    if (state != 3 && state != 2) {
                                        recordState(2);
                                    } else {
                                        recordState(3);
                                    }
                                } else {
                                    charging = false;
                                    // Bit 3 (value 8) means the pile was found. state is then set
                                    // to 1 directly, without recordState, so the views keep their
                                    // current look. Losing a previously found pile shows a toast
                                    // and goes back to idle.
                                    if ((state_test & 8) == 8) {
                                        chargePileFound = true;
                                        state = 1;
                                    } else {
                                        if (chargePileFound) {
                                            ToastUtils.showToast(activity, getString(R.string.tips_charging_pile_not_found));
                                        }
                                        chargePileFound = false;
                                        state = 0;
                                    }
                                    // Reached only with state 0; since recordState(0) is never
                                    // skipped, the idle views are reapplied on every such poll.
                                    if (state != 1) {
                                        recordState(0);
                                    }
                                }
                                // The percent is shown in both the charging and the not-charging
                                // branches.
                                showBatteryPercent(percent);
                            }
                        } else {
                            // Only two failures in a row go offline, because any success resets
                            // the count. The battery area stays disabled until the next successful
                            // poll enables it.
                            chargePileFound = false;
                            ++failCount;
                            if (failCount == 2) {
                                failCount = 0;
                                recordState(-1);
                                electricityContainer.setEnabled(false);

                            }
                        }
                    }
                });
            }
        };
        if (v == null) {
            cmd.run();
        } else {
            Long st = (Long) v.getTag();
            if (st == null) {
                v.setTag(SystemClock.elapsedRealtime());
                cmd.run();
            } else {
                long ct = SystemClock.elapsedRealtime();
                if (ct - st >= 2000) {
                    v.setTag(ct);
                    cmd.run();
                }
            }
        }
    }

    private void startTimer3() {
        logger.debug("startTimer()", "启动定时器");
        // Creates the executor only once. The first poll comes after 500 ms, then there are 15 s
        // between the end of one poll and the start of the next, and each poll runs on the
        // executor's thread.
        if (this.timerExecutor == null) {
            timerExecutor = new ScheduledThreadPoolExecutor(1);
            timerExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    refreshSteeringEngineData(null);
                }
            }, 500, 15000, TimeUnit.MILLISECONDS);
        }

    }

    private void stopTimer3() {
        logger.debug("stopTimer()", "取消定时器");
        // shutdownNow drops the scheduled task, and nulling the field lets the next onResume
        // create a fresh executor.
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdownNow();
            timerExecutor = null;
        }
    }

    /**
     * 渐变调整器，为SuperTextView的画笔设置线性渐变着色器
     */
    private static class GradientAdjuster extends SuperTextView.Adjuster {

        /**
         * 开始颜色
         */
        private int startColor;
        /**
         * 结束颜色
         */
        private int endColor;

        /**
         * 模式
         */
        private SuperTextView.ShaderMode mode;

        /**
         * Built on the first draw and then reused, so it keeps the size of the first view it was
         * drawn for. The other views sharing this adjuster reuse the same gradient, and later size
         * changes don't rebuild it.
         */
        private Shader shader;

        public GradientAdjuster(SuperTextView.ShaderMode mode, int startColor, int endColor) {
            // 调整的时机 BEFORE_TEXT表示在文本之前
            setOpportunity(Opportunity.BEFORE_TEXT);
            this.startColor = startColor;
            this.endColor = endColor;
            this.mode = mode;
        }

        @Override
        protected void adjust(SuperTextView id, Canvas canvas) {
            // 获取SuperTextView的实际画笔
            Paint paint = id.getPaint();

            if (shader == null) {
                // SuperTextView的实际高度（在布局中完成高度确定后才有此数据）
                int height = id.getHeight();
                // SuperTextView的实际宽度（在布局中完成宽度确定后才有此数据）
                int width = id.getWidth();


                // 创建一个线性渐变色域对象
                LinearGradient gradient = null;
                // 起始着色点位置
                float x0 = 0f;
                float y0 = 0f;

                // 结束着色点位置
                float x1 = 0f;
                float y1 = 0f;

                //开始颜色
                int s = startColor;
                //结束颜色
                int e = endColor;

                // Vertical modes run from the top (0) to height, horizontal ones from the left (0)
                // to width. The reversed modes swap the colours instead of the coordinates, so
                // RIGHT_TO_LEFT with these colours starts at 0xFF00F797 on the left.
                switch (mode) {
                    case TOP_TO_BOTTOM:
                        // 直接从 上 开始着色
                        x0 = 0;
                        y0 = 0;

                        // 直接到 下 结束着色
                        x1 = 0;
                        y1 = height;
                        break;

                    case LEFT_TO_RIGHT:
                        // 直接从 左 开始着色
                        x0 = 0;
                        y0 = 0;

                        // 直接到 右 结束着色
                        x1 = width;
                        y1 = 0;
                        break;

                    case RIGHT_TO_LEFT:
                        s = endColor;
                        e = startColor;

                        // 颜色互换，从 左 开始着色
                        x0 = 0;
                        y0 = 0;

                        // 到 右 结束着色
                        x1 = width;
                        y1 = 0;
                        break;

                    case BOTTOM_TO_TOP:
                        s = endColor;
                        e = startColor;

                        // 颜色互换，从 上 开始着色
                        x0 = 0;
                        y0 = 0;

                        // 到 下 结束着色
                        x1 = 0;
                        y1 = height;
                }

                // CLAMP repeats the end colours beyond the gradient line; for LEFT_TO_RIGHT that
                // line runs from (0,0) to (width,0).
                gradient = new LinearGradient(x0, y0, x1, y1,
                        s, e,
                        Shader.TileMode.CLAMP);
                shader = gradient;
            }
            // 将渐变色域对象设置为画笔的着色器
            paint.setShader(shader);
        }
    }
}
