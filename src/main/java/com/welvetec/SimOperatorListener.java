package com.welvetec;

public interface SimOperatorListener {

	/**
	 * @param operator MCC and MNC of the card, empty when unknown
	 * @param slot     the card's slot
	 * @param dualSim  true on the two-slot path
	 */
	void onSimOperator(String operator, int slot, boolean dualSim);
}
