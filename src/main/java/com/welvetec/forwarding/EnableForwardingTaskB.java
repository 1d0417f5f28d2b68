/*
 * Runs the same on-notification as the A task, through the owning ForwardNumberOperatorListener's
 * manager.
 */
package com.welvetec.forwarding;

final class EnableForwardingTaskB implements Runnable {

	final ForwardNumberOperatorListener owner;

	EnableForwardingTaskB(ForwardNumberOperatorListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		CallForwardingManager.notifyForwardingState(owner.manager, true);
	}
}
