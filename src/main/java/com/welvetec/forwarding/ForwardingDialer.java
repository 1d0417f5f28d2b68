package com.welvetec.forwarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Dials the operator's call-forwarding code on the chosen card and posts the state report once
 * the dial has been handed to the phone app.
 */
final class ForwardingDialer {

	private ForwardingDialer() {
	}

	/** China Telecom cards are CDMA and use the *72 codes; the others use GSM's **21. */
	static boolean isCdma(String operator) {
		return "46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator);
	}

	static void dial(Context context, String code, int slot, boolean dualSim, Runnable report) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(code)));
		if (dualSim) {
			for (String key : CallForwardingManager.SLOT_KEYS) {
				intent.putExtra(key, slot);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		new Handler(Looper.getMainLooper()).post(report);
	}
}
