/*
 * Turns unconditional forwarding on once the card's operator is known. It builds the dial code
 * around the stored number and hands it to ForwardingDialer with the enable report task for the
 * single-slot or dual-slot path.
 */
package com.welvetec.forwarding;

import android.content.Context;

import com.welvetec.SimOperatorListener;

/**
 * Turns forwarding on to the given number once the card's operator is known.
 */
final class ForwardNumberOperatorListener implements SimOperatorListener {

	final CallForwardingManager manager;
	private final String number;
	private final Context context;

	ForwardNumberOperatorListener(CallForwardingManager manager, String number, Context context) {
		this.manager = manager;
		this.number = number;
		this.context = context;
	}

	@Override
	public void onSimOperator(String operator, int slot, boolean dualSim) {
		// Example with number 12345: an operator isCdma accepts dials "*7212345", any other dials
		// "**21*12345#".
		String code = ForwardingDialer.isCdma(operator) ? "*72" + number : "**21*" + number + "#";
		ForwardingDialer.dial(context, code, slot, dualSim,
				dualSim ? new EnableForwardingTaskB(this) : new EnableForwardingTaskA(this));
	}
}
