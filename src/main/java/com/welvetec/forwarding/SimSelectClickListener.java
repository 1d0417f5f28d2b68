/*
 * Handles a pick in the SIM chooser dialog: the picked index is stored as a string under
 * "select_sim_card", then, if a callback is set, that slot's operator is looked up and passed on
 * with dualSim true.
 */
package com.welvetec.forwarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welvetec.SimOperatorListener;

/**
 * The SIM chooser's item click: remembers the chosen slot as text and reports its operator.
 */
final class SimSelectClickListener implements DialogInterface.OnClickListener {

	private final SharedPreferences simConfig;
	private final SimOperatorListener callback;
	private final Context context;

	SimSelectClickListener(SharedPreferences simConfig, SimOperatorListener callback, Context context) {
		this.simConfig = simConfig;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The list position is used directly as the slot number; apply() saves without blocking
		// the click.
		simConfig.edit().putString("select_sim_card", String.valueOf(which)).apply();
		if (callback != null) {
			callback.onSimOperator(SimOperatorHelper.getOperatorForSlot(context, which), which, true);
		}
	}
}
