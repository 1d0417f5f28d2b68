/*
 * Drives the robot with press-and-hold buttons. Pressing a head or movement button sends its named
 * action through the IoT manager and keeps resending it. Releasing or cancelling the touch sends a
 * stop command and ends the resend loop. Every send goes through one main-looper handler, so only
 * one repeating command is active at a time. The video button instead opens the call screen when
 * the availability check passes.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;

import java.io.UnsupportedEncodingException;

public class ActionControlActivity extends BaseActivity implements View.OnTouchListener {

	private StatedButton btnTaitou, btnDitou, btnVideo, btnLeft, btnRight, btnUp, btnDown;


	@Override
	protected void initToolbar2() {
		super.initToolbar2();
		toolbarTitle.setText(R.string.video_monitor);
	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_action_control);
		initToolbar2();
		setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

		btnTaitou = ViewUtils.findView(this, R.id.btn_taitou);
		btnDitou = ViewUtils.findView(this, R.id.btn_ditou);
		btnVideo = ViewUtils.findView(this, R.id.btn_video);
		btnLeft = ViewUtils.findView(this, R.id.btn_left1);
		btnRight = ViewUtils.findView(this, R.id.btn_right1);
		btnUp = ViewUtils.findView(this, R.id.btn_up);
		btnDown = ViewUtils.findView(this, R.id.btn_down);


		btnTaitou.setOnTouchListener(this);
		btnDitou.setOnTouchListener(this);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call screen opens only when this check passes.
				if (!LunchModeStartActivityForResultCompatibleActivity.checkCallAvailable(activity, false)) {
					return;
				}
				LunchModeStartActivityForResultCompatibleActivity.relaunch(activity, 113);
			}
		});
		btnLeft.setOnTouchListener(this);

		btnRight.setOnTouchListener(this);

		btnUp.setOnTouchListener(this);

		btnDown.setOnTouchListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	private String actionCmdFormat = "[action:]=%s";

	/**
	 * This handler is shared by every button, so removing its callbacks cancels whatever command
	 * is currently repeating.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private void sendAction(final int viewId, final boolean isTouchDown) {
		String cmd = "";
		// Maps the touched view to its action text while it is held and to the stop text on
		// release.
		switch (viewId) {
			case R.id.btn_taitou:
				cmd = isTouchDown ? "抬头" : "停止";
				break;
			case R.id.btn_ditou:
				cmd = isTouchDown ? "低头" : "停止";
				break;
			case R.id.btn_left1:
				cmd = isTouchDown ? "向左" : "停止";
				break;
			case R.id.btn_right1:
				cmd = isTouchDown ? "向右" : "停止";
				break;
			case R.id.btn_up:
				cmd = isTouchDown ? "前进" : "停止";
				break;
			case R.id.btn_down:
				cmd = isTouchDown ? "后退" : "停止";
				break;
		}

		final String command = cmd;
		// 发送指令后每 4.8 秒重复发送，直到收到停止指令
		Runnable sendAction = new Runnable() {
			@Override
			public void run() {
				logger.info("sendActionCmd", "发生动作指令:" + command);

				// The IoT config is read again on each send, so every repeat uses the addresses
				// stored at that moment.
				final IotConfig iotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
				DataPackage dp = new DataPackage();
				dp.setApi(Api.ExcuteActionGroupByName);
				dp.setDestAddr(DataPackage.Address.create(iotConfig.remoteAddress, false));
				dp.setSrcAddr(DataPackage.Address.create(iotConfig.localAddress, false));
				try {
					// The command text travels as its UTF-8 bytes in the package content.
					dp.content = command.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				iotManager.sendRequest(iotConfig, dp, new IotRequest() {
					@Override
					public void onResult(boolean success, DataPackage dataPackage) {
						logger.info("sendActionCmd", getString(success ? R.string.tips_send_successed : R.string.tips_send_failed));
					}
				});
				// The runnable schedules its own next run, which is what makes the command repeat.
				handler.postDelayed(this, 4800);
			}
		};

		sendAction.run();

		// Order matters here. The immediate run above has just posted its own repeat. This call
		// clears that repeat together with any loop left by an earlier press, so a stop is sent
		// once and not repeated.
		handler.removeCallbacksAndMessages(null);

		// Only a movement command is rescheduled. For stop, the loop ends here.
		if (!"停止".equals(command)) {
			handler.postDelayed(sendAction, 4800);
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				sendAction(v.getId(), true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				sendAction(v.getId(), false);
				break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
}
