/*
 * Watches and reports the phone's call-forwarding indicator through one shared instance.
 * startListening stores the caller's ProvidersForwardingListener and registers a
 * ForwardingPhoneStateListener with TelephonyManager. forwardNumber and fetchSimOperator first ask
 * SimOperatorHelper for the SIM operator and continue in their listener objects. Every state
 * change, whether it comes from the platform or from the tasks those listeners run, goes through
 * notifyForwardingState, which turns the flag into an ErrorCode for the stored callback.
 * startListening is where this class sets that callback; until it runs, results are only logged.
 */
package com.welvetec.forwarding;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvetec.ErrorCode;
import com.welvetec.ProvidersForwardingListener;

public final class CallForwardingManager {

	static final String[] SLOT_KEYS = new String[] { "subscription", "Subscription", "com.android.phone.extra.slot", "phone", "com.android.phone.DialingMode", "simId", "simnum", "phone_type", "simSlot" };
	static CallForwardingManager instance;

	private TelephonyManager telephonyManager;

	private ForwardingPhoneStateListener phoneListener;

	ProvidersForwardingListener callback;

	/**
	 * 获取对象实例
	 * 
	 * @return
	 */
	public static CallForwardingManager getInstance() {

		// Created on the first call and reused afterwards, so listener and callback state carry
		// across callers.
		if (instance == null) {
			instance = new CallForwardingManager();
		}
		return instance;
	}

	/**
	 * 发送呼叫转移状态改变通知回调
	 * 
	 * @param manager
	 * @param forwarding
	 */
	static void notifyForwardingState(CallForwardingManager manager, boolean forwarding) {

		Log.v("FORWARDING_TAG", "ON_FORWARDING:" + forwarding);
		// Forwarding on sends code 300400 and off sends 300401; with no callback registered the
		// event is only logged.
		if (forwarding) {
			final ErrorCode err = new ErrorCode(300400);
			if (manager.callback != null) {
				manager.callback.onCallForwardingIndicatorChanged(err);
			}
		} else {
			final ErrorCode err = new ErrorCode(300401);
			if (manager.callback != null) {
				manager.callback.onCallForwardingIndicatorChanged(err);
			}
		}
	}

	/**
	 * 获取当前SIM卡运营商信息
	 * 
	 * @param context
	 */
	public void fetchSimOperator(final Context context) {
		// 获取sim卡运营商信息
		SimOperatorHelper.getSimOperator(context, new FetchSimOperatorListener(this, context));
	}

	/**
	 * 启动对呼叫转移状态改变通知监听
	 * 
	 * @param context
	 * @param callback
	 */
	public void startListening(Context context, ProvidersForwardingListener callback) {

		this.callback = callback;
		// Fetched once; later calls keep this manager even when given another context.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		Log.v("FORWARDING_TAG", "1-ON_FORWARDING:" + telephonyManager.getPhoneType() + "      " + TelephonyManager.PHONE_TYPE_NONE + "   " + (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
		// On a device reporting PHONE_TYPE_NONE no listener is made and nothing is registered.
		if (phoneListener == null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			phoneListener = new ForwardingPhoneStateListener(this);
		}
		if (phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
		}
		Log.v("FORWARDING_TAG", "2-ON_FORWARDING:" + telephonyManager.getPhoneType() + "      " + TelephonyManager.PHONE_TYPE_NONE + "   " + (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * 启动呼叫转移，重定向来电号码
	 * 
	 * @param context
	 * @param forwardingNum
	 */
	public void forwardNumber(Context context, String forwardingNum) {

		// An empty or null number skips the operator lookup and reports 300402.
		if (forwardingNum == null || forwardingNum.length() <= 0) {
			final ErrorCode err = new ErrorCode(300402);
			if (callback != null) {
				callback.onCallForwardingIndicatorChanged(err);
			}
		} else {
			SimOperatorHelper.getSimOperator(context, new ForwardNumberOperatorListener(this, forwardingNum, context));
		}
	}

	/**
	 * 恢复呼叫转移指示监听
	 */
	public void resumeListening() {
		// Has no effect before startListening has created both objects.
		if (telephonyManager != null && phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
		}
	}
}
