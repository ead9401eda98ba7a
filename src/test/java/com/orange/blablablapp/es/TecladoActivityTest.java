package com.orange.blablablapp.es;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.utils.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keypad, its call button, and the end of an access-number call. */
public class TecladoActivityTest extends AppTest {

	private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

	private ActivityController<TecladoActivity> controller;
	private TecladoActivity keypad;

	@Before
	public void resetCallState() {
		DataStore.hangup_sip_call = DataStore.hangup_tdm_call = DataStore.isMyCall = false;
		DataStore.lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
		DataStore.mNumAcceso = "";
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/** Starts the keypad as the tabs do (no extras) on the given network, with Spain picked. */
	private void start(int redPreferida) {
		prefs().edit().putInt("com.orange.blablablapp.es.redpreferida", redPreferida).commit();
		controller = Robolectric.buildActivity(TecladoActivity.class).setup();
		keypad = controller.get();
		((CountryCodePicker) keypad.findViewById(R.id.countrycodepicker)).setCountryForPhoneCode(34);
	}

	/** The next activity started, past the permission requests that onCreate makes. */
	private Intent nextScreen() throws InterruptedException {
		Intent next;
		do next = nextStarted();
		while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
		return next;
	}

	/** True when no call or screen was started, permission requests aside. */
	private boolean nothingStarted() {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return false;
		return true;
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
	}

	private void type(String digits) {
		for (char c : digits.toCharArray())
			keypad.findViewById(KEYS[c - '0']).performClick();
	}

	private String text(int id) {
		return ((TextView) keypad.findViewById(id)).getText().toString();
	}

	private boolean dialEnabled() {
		return keypad.findViewById(R.id.dialButton).isEnabled();
	}

	/** Pastes a Spanish mobile number (one lookup) and waits for its rate, which enables the dial button. */
	private void typeRatedNumber() throws InterruptedException {
		((TextView) keypad.findViewById(R.id.dtmfDialerField)).setText("600111222");
		idleUntil(this::dialEnabled);
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** Balance on resume, keys into the field, rate and talk time from 7 digits, delete and clear.
	 * 2.77 € less the 0.05 fee at 0.045/min is 60.44 min: 1 h 0 m 26 s, not zero. */
	@Test
	public void keypadShowsBalanceRateAndTalkTime() throws Exception {
		logIn("34600111222", "1234", 2.77, "34", "Spain");
		prefs().edit().putString("com.orange.blablablapp.es.currency", "EUR").commit();
		start(1);
		idleUntil(() -> text(R.id.textViewCredit).endsWith("€"));
		assertEquals("2.77 €", text(R.id.textViewCredit).replace(',', '.'));

		type("6001112");
		idleUntil(this::dialEnabled);
		assertEquals("6001112", text(R.id.dtmfDialerField));
		assertEquals("01 h. 00 m. 26 s.", text(R.id.creditsLeftTV).trim());
		assertEquals("0.0450 €/min", text(R.id.textViewCost).replace(',', '.'));

		keypad.findViewById(R.id.deleteButton).performClick();
		assertEquals("600111", text(R.id.dtmfDialerField));
		assertFalse(dialEnabled());
		keypad.findViewById(R.id.deleteButton).performLongClick();
		assertEquals("", text(R.id.dtmfDialerField));
		assertFalse(dialEnabled());
	}

	/** Fewer than 7 digits ask for no rate; a KO reply (no rate for Germany) and no reply at all
	 * (backend down) clear the rate and disable the dial button. */
	@Test
	public void rateNeedsSevenDigitsAndAReply() throws Exception {
		logIn("34600111222", "1234", 10, "34", "Spain");
		start(1);
		type("600111");
		Thread.sleep(500);
		idleUntil(() -> true);
		assertEquals("", text(R.id.textViewCost));
		assertFalse(dialEnabled());

		type("2");
		idleUntil(this::dialEnabled);
		((CountryCodePicker) keypad.findViewById(R.id.countrycodepicker)).setCountryForPhoneCode(49);
		type("3");
		idleUntil(() -> !dialEnabled());
		assertEquals("", text(R.id.textViewCost));

		((CountryCodePicker) keypad.findViewById(R.id.countrycodepicker)).setCountryForPhoneCode(34);
		type("4");
		idleUntil(this::dialEnabled);
		server.stop();
		type("5");
		idleUntil(() -> !dialEnabled());
		assertEquals("", text(R.id.creditsLeftTV));
	}

	/** VoIP: the dial button opens CallingActivity with the number as MSISDN. */
	@Test
	public void internetCallStartsCallingActivity() throws Exception {
		logIn("34600111222", "1234", 10, "34", "Spain");
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		start(1);
		typeRatedNumber();
		keypad.findViewById(R.id.dialButton).performClick();

		Intent call = nextScreen();
		assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("34600111222", call.getStringExtra("MSISDN"));
	}

	/** Refusals: not logged in, airplane mode, no SIM (the dialog offers the internet call),
	 * roaming. */
	@Test
	public void dialButtonRefusals() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		start(0);
		typeRatedNumber();
		keypad.findViewById(R.id.dialButton).performClick();
		assertEquals(app.getString(R.string.usuarioNoLogado), dialogMessage());

		logIn("34600111222", "1234", 10, "34", "Spain");
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		keypad.findViewById(R.id.dialButton).performClick();
		assertEquals(app.getString(R.string.llamadasnopermitidasModoAvion), dialogMessage());

		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		keypad.findViewById(R.id.dialButton).performClick();
		assertEquals(app.getString(R.string.llamadaTdmNoDisponible), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("34600111222", nextScreen().getStringExtra("MSISDN"));

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setIsNetworkRoaming(true);
		keypad.findViewById(R.id.dialButton).performClick();
		assertEquals(app.getString(R.string.noesposibletregroaming), dialogMessage());
		assertTrue(nothingStarted());
	}

	/** Access-number call: /create_tdm arms the bridge, the dialer calls the access
	 * number; when that call goes off-hook and idle, PhoneStateReceiver marks its end and the
	 * keypad opens Recents with rate_call, recording first_call_done. */
	@Test
	public void accessNumberCallThenRecents() throws Exception {
		logIn("34600111222", "1234", 10, "34", "Spain");
		String access = loadAccessNumbers();
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		start(0);
		typeRatedNumber();
		keypad.findViewById(R.id.dialButton).performClick();

		Intent dial = nextScreen();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + access, dial.getDataString());
		assertEquals("34600111222", server.bridgeFor("34600111222"));

		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idleUntil(() -> DataStore.hangup_tdm_call);
		controller.pause().resume();

		Intent recents = nextScreen();
		assertEquals(RecientesActivity.class.getName(), recents.getComponent().getClassName());
		assertTrue(recents.getBooleanExtra("rate_call", false));
		assertTrue(prefs().getBoolean("first_call_done", false));
		assertFalse(DataStore.hangup_tdm_call);
		assertTrue(keypad.isFinishing());
	}

	/** /create_tdm refusing (the PIN changed on the backend) stops the access-number call. */
	@Test
	public void accessNumberCallRefusedWhenCreateTdmFails() throws Exception {
		logIn("34600111222", "1234", 10, "34", "Spain").pin = "9999";
		loadAccessNumbers();
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		start(0);
		typeRatedNumber();
		keypad.findViewById(R.id.dialButton).performClick();

		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(R.string.try_again).equals(dialogMessage()));
		assertTrue(nothingStarted());
		assertNull(server.bridgeFor("34600111222"));
	}

	/** The access numbers that SplashScreen stores from get_status (MCC 214). */
	private String loadAccessNumbers() throws Exception {
		String access = server.status(214).getJSONArray("a_number").getString(0);
		DataBaseNumAccesoHelper helper = new DataBaseNumAccesoHelper(app);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("DELETE FROM numbers");
		db.execSQL("INSERT OR IGNORE  INTO numbers (_id, number) VALUES (?, ?)", new Object[]{access, access});
		db.close();
		helper.close();
		return access;
	}
}
