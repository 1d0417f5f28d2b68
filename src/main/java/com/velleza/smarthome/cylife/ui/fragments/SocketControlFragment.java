/*
 * Shows one power button for a smart socket, whose ON/OFF label and pulsing background follow the
 * device's switch status. onCreateView inflates the layout and insets one background layer. It
 * also builds an endlessly repeating animator that pulses the inset of another layer, then asks
 * for the device status. onDeviceChanged copies the switch status into powerOn, sets the label and
 * starts or ends the pulse. A click flips powerOn, sends open or close to the socket, and the
 * callback posts progress, toast and redraw work back through handler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.Socket;
import com.quavarel.mobile.sdk.dev.WiseSocket;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * Smart Socket Control Fragment.
 * 智能插座
 */
public class SocketControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {

    private Button powerButton;             // 开|关按钮
    /**
     * The state the next click asks for: it is overwritten from the device on every
     * onDeviceChanged and flipped before each command is sent.
     */
    private boolean powerOn;                // 是否ON
    private ValueAnimator heartbeatAnimator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_controller_socket, null);

        // Initialize view components
        powerButton = (Button) rootView.findViewById(R.id.btn_power); // 开关按钮
        powerButton.setOnClickListener(this);

        // 获取背景Drawable对象
        final LayerDrawable layerDrawable = (LayerDrawable) powerButton.getBackground();
        // setLayerInset takes raw pixels, so this inset is 12 px on each side, not 12 dp.
        layerDrawable.setLayerInset(1, 12, 12, 12, 12); // 设置Drawable索引为1的内间距12
        // findIndexByLayerId exists only from API 23; below that the pulsing layer is taken to be
        // index 1, the same layer inset just above, whose inset the animator then overrides.
        final int animDrawableIndex = Build.VERSION.SDK_INT >= 23 ?
                layerDrawable.findIndexByLayerId(R.id.anim_heartbeat_circle) : 1;

        // 心跳动画
        heartbeatAnimator = ValueAnimator.ofInt(
                DensityUtil.dp2px(activity, 28), DensityUtil.dp2px(activity, 22)).setDuration(500);
        // The inset runs from 28 dp down to 22 dp in 500 ms, so the layer grows as the value
        // falls; the overshoot interpolator briefly carries it past 22 dp before settling.
        heartbeatAnimator.setInterpolator(new OvershootInterpolator());
        heartbeatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int padding = (int) animation.getAnimatedValue();
                Log.w(tag, "anim  animDrawableIndex:" + animDrawableIndex + "  padding:" + padding);
                // The current animated value is applied as an equal inset on all four sides of the
                // pulsing layer.
                layerDrawable.setLayerInset(animDrawableIndex, padding, padding, padding, padding);
            }
        });

        heartbeatAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Any stop puts the layer back at the 28 dp start inset, its smallest size, so a
                // stopped pulse never freezes mid-swing.
                int padding = DensityUtil.dp2px(activity, 28);
                layerDrawable.setLayerInset(animDrawableIndex, padding, padding, padding, padding);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending and cancelling share one reset so both stop paths leave the same resting
                // inset; cancel() also fires onAnimationEnd, which just applies the reset again.
                onAnimationCancel(animation);
            }
        });

        // With INFINITE repeats in REVERSE mode the inset swings 28→22→28 dp until end() or
        // cancel() is called.
        heartbeatAnimator.setRepeatCount(ValueAnimator.INFINITE);
        heartbeatAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The button and the first tap follow the device's reported state.
        loadDeviceStatus();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The infinite animator is stopped before the view goes away so its listener no longer
        // edits the drawable of a destroyed view.
        heartbeatAnimator.cancel();
        super.onDestroyView();
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        powerOn = ((DumbDevice) device).getSwitchStatus() == DumbDevice.SwitchStatus.ON;
        powerButton.setText(powerOn ? "ON" : "OFF");

        // 动画
        if (powerOn) {
            // Skipping start() while running keeps repeated ON reports from restarting the pulse
            // from its first frame.
            if (!heartbeatAnimator.isRunning()) {
                heartbeatAnimator.start();
            }
        } else {
            heartbeatAnimator.end();
        }
    }

    @Override
    public void onClick(View v) {
        // The flipped value is the requested state, not a confirmed one; the branches below use it
        // to choose open or close.
        powerOn = !powerOn;

        BrandCallback callback = new BrandCallback() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showProgress("");
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.hideProgress();
                        host.showToast(ErrorMessages.format(code, msg));
                        // After a failure the request is undone, and onDeviceChanged redraws the
                        // button and pulse from the device's reported status.
                        powerOn = !powerOn;
                        onDeviceChanged();
                    }
                });
            }

            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.hideProgress();
                        // On success the label and pulse are redrawn from the device's status
                        // instead of from the requested value.
                        onDeviceChanged();
                    }
                });
            }
        }; // callback

        if (device instanceof WiseSocket) { // Wise 智能插座开|关
            if (powerOn) {
                ((WiseSocket) device).open(callback);
            } else {
                // Closing stops the pulse at once, while opening waits for onDeviceChanged to
                // start it after the command completes.
                heartbeatAnimator.end();
                ((WiseSocket) device).close(callback);
            }
        } else if (device instanceof Socket) { // Smart 智能插座开|关
            if (powerOn) {
                ((Socket) device).open(callback);
            } else {
                heartbeatAnimator.end();
                ((Socket) device).close(callback);
            }
        }
    }
}
