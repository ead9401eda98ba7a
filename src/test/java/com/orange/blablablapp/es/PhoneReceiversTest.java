package com.orange.blablablapp.es;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.orange.blablablapp.es.broadcast.NetworkChangeReceiver;
import com.orange.blablablapp.es.utils.DataStore;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manifest receivers (the end of the app's own access-number call is in TecladoActivityTest). */
public class PhoneReceiversTest extends AppTest {

	private void phoneState(String state) throws InterruptedException {
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		idleUntil(() -> true);
	}

	/** A call the app did not place (isMyCall false) going off-hook and idle is not taken for the end
	 * of an access-number call; NetworkChangeReceiver gets connectivity changes and changes nothing. */
	@Test
	public void otherCallsAndNetworkChangesLeaveTheCallFlags() throws Exception {
		DataStore.isMyCall = DataStore.hangup_tdm_call = false;
		DataStore.tdmCall = true;
		DataStore.lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(DataStore.hangup_tdm_call);
		assertFalse(DataStore.tdmCall);

		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(app).getReceiversForIntent(change).stream().anyMatch(r -> r instanceof NetworkChangeReceiver));
		app.sendBroadcast(change);
		idleUntil(() -> true);
		assertFalse(DataStore.hangup_tdm_call);
	}
}
