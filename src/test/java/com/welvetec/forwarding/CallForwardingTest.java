/*
 * Tests call forwarding against Robolectric's TelephonyManager with a ready SIM. Each setUp clears
 * the CallForwardingManager singleton and registers a listener that appends every reported
 * ErrorCode's int to codes. Dialled strings are read from the ACTION_CALL intents that were
 * started. The tests cover the dial codes for two operator settings, refusal of an empty number,
 * the two-card chooser and relaying of the system's forwarding indicator.
 */
package com.welvetec.forwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welvetec.ErrorCode;
import com.welvetec.ProvidersForwardingListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallForwardingTest {

	private Application app;
	/**
	 * Codes arrive in report order, so the tests compare whole lists.
	 */
	private final List<Integer> codes = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the static instance makes getInstance build a fresh manager, so no listener
		// from an earlier test stays attached.
		CallForwardingManager.instance = null;
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// Operator code for the default tests; telecomCardsUseTheCdmaCodes overrides it.
		shadowOf(tm).setSimOperator("46001");
		CallForwardingManager.getInstance().startListening(app, new ProvidersForwardingListener() {
			@Override
			public void onCallForwardingIndicatorChanged(ErrorCode code) {
				codes.add(code.getCode());
			}
		});
	}

	/**
	 * Takes the next started activity, requires it to be a call, and returns the dialled text
	 * after the URI scheme.
	 */
	private String dialled() {
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void readsTheSingleCardOperator() {
		final String[] seen = new String[1];
		// The callback gets operator, slot and a dual flag; one card reports slot 0 and dual
		// false.
		SimOperatorHelper.getSimOperator(app, (operator, slot, dual) -> seen[0] = operator + "/" + slot + "/" + dual);
		assertEquals("46001/0/false", seen[0]);
	}

	@Test
	public void enablingAndDisablingDialsTheGsmCodesAndReportsTheState() {
		// Enabling dials **21* followed by the number and #.
		CallForwardingManager.getInstance().forwardNumber(app, "13800000000");
		assertEquals("**21*13800000000#", dialled());
		// The looper is idled so the listener receives the codes posted after each dial.
		ShadowLooper.idleMainLooper();
		// Here fetchSimOperator is what dials the disabling code ##21#.
		CallForwardingManager.getInstance().fetchSimOperator(app);
		assertEquals("##21#", dialled());
		ShadowLooper.idleMainLooper();
		// 300400 follows enabling and 300401 follows disabling.
		assertEquals(List.of(300400, 300401), codes);
	}

	@Test
	public void telecomCardsUseTheCdmaCodes() {
		// With this operator code the expected strings change to *72 followed by the number, and
		// *720 for disabling.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
		CallForwardingManager.getInstance().forwardNumber(app, "10086");
		assertEquals("*7210086", dialled());
		CallForwardingManager.getInstance().fetchSimOperator(app);
		assertEquals("*720", dialled());
	}

	@Test
	public void anEmptyNumberIsRefusedWithoutDialling() {
		CallForwardingManager.getInstance().forwardNumber(app, "");
		// The empty number is reported as 300402 and no call is started.
		assertEquals(List.of(300402), codes);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theDualCardChooserRemembersTheSlotAndDialsOnIt() {
		// These preferences, stored under the package name plus _SIM_CONFIG, lead forwardNumber to
		// show a card chooser instead of dialling at once.
		app.getSharedPreferences(app.getPackageName() + "_SIM_CONFIG", Context.MODE_PRIVATE).edit()
				.putBoolean("isSingle", true).putBoolean("simcard_1", true).putBoolean("simcard_2", true).commit();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CallForwardingManager.getInstance().forwardNumber(activity, "10010");
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Choosing the second item stores "1" as the selected card and dials with simSlot 1.
		shadowOf(chooser).clickOnItem(1);
		assertEquals("1", app.getSharedPreferences(app.getPackageName() + "_SIM_CONFIG", Context.MODE_PRIVATE)
				.getString("select_sim_card", null));
		// The context passed was the activity, so the call intent is read from that activity.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, call.getIntExtra("simSlot", -1));
		assertTrue(call.getData().getSchemeSpecificPart().startsWith("**21*10010"));
	}

	@Test
	public void theSystemIndicatorIsRelayedToTheListener() {
		// A true indicator from the system is reported as 300400, the same code that enabling
		// produces.
		new ForwardingPhoneStateListener(CallForwardingManager.getInstance()).onCallForwardingIndicatorChanged(true);
		assertEquals(List.of(300400), codes);
	}
}
