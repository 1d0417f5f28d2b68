/*
 * PhoneStateListener that passes each forwarding-indicator change straight to
 * CallForwardingManager.notifyForwardingState for the manager it was built with.
 */
package com.welvetec.forwarding;

import android.telephony.PhoneStateListener;

final class ForwardingPhoneStateListener extends PhoneStateListener {

	final CallForwardingManager manager;

	ForwardingPhoneStateListener(CallForwardingManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onCallForwardingIndicatorChanged(boolean forwarding) {
		CallForwardingManager.notifyForwardingState(manager, forwarding);
	}
}
