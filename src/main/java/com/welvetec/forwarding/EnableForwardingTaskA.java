/*
 * Runnable that reports forwarding as on for the manager held by its ForwardNumberOperatorListener
 * owner.
 */
package com.welvetec.forwarding;

final class EnableForwardingTaskA implements Runnable {

	final ForwardNumberOperatorListener owner;

	EnableForwardingTaskA(ForwardNumberOperatorListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		CallForwardingManager.notifyForwardingState(owner.manager, true);
	}
}
