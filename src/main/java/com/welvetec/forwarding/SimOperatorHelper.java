/*
 * Picks a SIM operator code and hands it to a SimOperatorListener with a slot index and a flag
 * saying whether the slot-based path was used. Settings live in a private SharedPreferences file
 * named after the package plus "_SIM_CONFIG". With the isSingle flag false it reads the default
 * TelephonyManager. With that flag true it either reports a saved slot or asks the user to choose
 * between two slots in a dialog, whose SimSelectClickListener continues the flow.
 */
package com.welvetec.forwarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvetec.SimOperatorListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SimOperatorHelper {

	/**
	 * 获取sim卡运营商信息
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getSimOperator(Context context, SimOperatorListener callback) {

		if (isSingleSim(context)) {

			SharedPreferences mspSimConfig = context.getSharedPreferences(context.getPackageName() + "_SIM_CONFIG", Context.MODE_PRIVATE);
			// Unless both simcard_1 and simcard_2 are true, the select_sim_card slot (default "0")
			// is reported without asking; a non-numeric stored value makes Integer.parseInt throw.
			if (!mspSimConfig.getBoolean("simcard_1", false) || !mspSimConfig.getBoolean("simcard_2", false)) {

				Log.v("FORWARDING_TAG", "双卡单用");
				if (callback != null) {
					callback.onSimOperator(getOperatorForSlot(context, Integer.parseInt(mspSimConfig.getString("select_sim_card", "0"))), Integer.parseInt(mspSimConfig.getString("select_sim_card", "0")), true);
				}
				return;
			}

			Log.v("FORWARDING_TAG", "双卡双用");
			String operatorSIM1 = "";
			// Known operator codes map to a carrier label for the dialog; any other code leaves
			// the label empty.
			switch (getOperatorForSlot(context, 0)) {
				case "46000":
				case "46002":
				case "46007":
					operatorSIM1 = "移动";
					break;
				case "46001":
				case "46006":
					operatorSIM1 = "联通";
					break;
				case "46003":
				case "46005":
				case "46011":
					operatorSIM1 = "电信";
					break;
			}

			String operatorSIM2 = "";
			switch (getOperatorForSlot(context, 1)) {
				case "46000":
				case "46002":
				case "46007":
					operatorSIM2 = "移动";
					break;
				case "46001":
				case "46006":
					operatorSIM2 = "联通";
					break;
				case "46003":
				case "46005":
				case "46011":
					operatorSIM2 = "电信";
					break;
			}

			String[] items = new String[] { "SIM卡1:" + operatorSIM1, "SIM卡2:" + operatorSIM2 };
			// An AlertDialog needs an Activity context; with any other context slot 0 is reported
			// without asking.
			if (context instanceof Activity) {
				new AlertDialog.Builder(context).setTitle("请选择要操作的SIM卡").setItems(items, new SimSelectClickListener(mspSimConfig, callback, context)).setPositiveButton("关闭", null).create().show();
			} else if (callback != null) {
				callback.onSimOperator(getOperatorForSlot(context, 0), 0, true);
			}
		} else {

			if (callback != null) {
				TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
				String simOperator = "";
				// When the SIM is absent, locked or not yet ready, the listener receives an empty
				// code.
				if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
					simOperator = tm.getSimOperator();
				}
				callback.onSimOperator(simOperator, 0, false);
			}
			Log.v("FORWARDING_TAG", "单卡");
		}
	}

	public static boolean isSingleSim(Context context) {

		SharedPreferences simConfig = context.getSharedPreferences(context.getPackageName() + "_SIM_CONFIG", Context.MODE_PRIVATE);
		return simConfig.getBoolean("isSingle", false);
	}

	static String getOperatorForSlot(Context context, int slotID) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Per-slot methods are found by reflection; when TelephonyManager lacks them the
			// exception is caught and an empty string is returned.
			Method geminiSimState = TelephonyManager.class.getMethod("getSimStateGemini", int.class);
			Object simState = geminiSimState.invoke(tm, new Integer(slotID));
			// Compares text forms: an Integer state 5 becomes "5", matching SIM_STATE_READY.
			boolean isReady = (simState.toString()).equals("" + TelephonyManager.SIM_STATE_READY);
			if (isReady) {

				Method geminiSimOperator = TelephonyManager.class.getMethod("getSimOperatorGemini", int.class);
				Object simOperator = geminiSimOperator.invoke(tm, new Integer(slotID));

				return simOperator.toString();
			}
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
		}
		return "";
	}
}
