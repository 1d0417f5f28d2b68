/*
 * Once the card's operator is known, dials the code that erases unconditional forwarding: "*720"
 * for operators ForwardingDialer.isCdma accepts, "##21#" otherwise. It then hands ForwardingDialer
 * the disable report task that matches the single-slot or dual-slot path.
 */
package com.welvetec.forwarding;

import android.content.Context;

import com.welvetec.SimOperatorListener;

/**
 * Turns forwarding off on the card whose operator was fetched.
 */
final class FetchSimOperatorListener implements SimOperatorListener {

	final CallForwardingManager manager;
	private final Context context;

	FetchSimOperatorListener(CallForwardingManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onSimOperator(String operator, int slot, boolean dualSim) {
		String code = ForwardingDialer.isCdma(operator) ? "*720" : "##21#";
		ForwardingDialer.dial(context, code, slot, dualSim,
				dualSim ? new DisableForwardingTaskB(this) : new DisableForwardingTaskA(this));
	}
}
