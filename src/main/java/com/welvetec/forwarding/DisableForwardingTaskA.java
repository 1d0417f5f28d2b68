/*
 * Runnable that reports forwarding as off for the manager held by its FetchSimOperatorListener
 * owner.
 */
package com.welvetec.forwarding;

final class DisableForwardingTaskA implements Runnable {

	final FetchSimOperatorListener owner;

	DisableForwardingTaskA(FetchSimOperatorListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		CallForwardingManager.notifyForwardingState(owner.manager, false);
	}
}
