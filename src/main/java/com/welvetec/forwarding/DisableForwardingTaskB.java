/*
 * Same as the A task: reports forwarding off through the owning FetchSimOperatorListener's
 * manager.
 */
package com.welvetec.forwarding;

final class DisableForwardingTaskB implements Runnable {

	final FetchSimOperatorListener owner;

	DisableForwardingTaskB(FetchSimOperatorListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		CallForwardingManager.notifyForwardingState(owner.manager, false);
	}
}
