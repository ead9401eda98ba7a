/*
 * Robolectric tests of the older keypad screen and call screen. Setup logs in with a 2.77 balance,
 * stores EUR and preferred network 1, sets the static DataStore.na, and builds DialPadActivity.
 * type() turns each digit into a click on its key, looked up through KEYS. The keypad tests wait
 * until button13 shows the balance and the talk-time text is filled in, and only then click.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.utils.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older keypad (DialPadActivity) and call screen (CallScreenActivity), started from their
 * manifest entries. */
public class DialPadActivityTest extends AppTest {

	/**
	 * Indexed by digit, so KEYS[0] is button11 (the zero key) and KEYS[1] through KEYS[9] are
	 * button1 through button9.
	 */
	private static final int[] KEYS = {R.id.button11, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

	private DialPadActivity pad;

	@Before
	public void logInAndStart() {
		logIn("34600111222", "1234", 2.77, "34", "Spain");
		app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE).edit()
				.putString("com.orange.blablablapp.es.currency", "EUR")
				.putInt("com.orange.blablablapp.es.redpreferida", 1).commit();
		// A static field, so it keeps this value in any later test in the same process.
		DataStore.na = "both";
		pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
	}

	private void type(String digits) {
		for (char c : digits.toCharArray())
			pad.findViewById(KEYS[c - '0']).performClick();
	}

	private String text(int id) {
		return ((TextView) pad.findViewById(id)).getText().toString();
	}

	/** Number entry with "+", balance on button13, rate lookup at "+" and six digits with the talk
	 * time (2.77 EUR less the 0.05 fee at 0.045/min: 1 h 0 m 26 s, not zero), the recharge page. */
	@Test
	public void dialPadShowsBalanceTalkTimeAndRechargePage() throws Exception {
		// The balance arrives asynchronously. The currency suffix shows it has been written.
		idleUntil(() -> text(R.id.button13).endsWith("EUR"));
		// Commas are turned into dots because the locale may format 2.77 as 2,77.
		assertEquals("2.77 EUR", text(R.id.button13).replace(',', '.'));
		type("34600111222");
		// Only digits were typed. The leading plus sign comes from the keypad itself.
		assertEquals("+34600111222", text(R.id.dialpadPhoneText));
		idleUntil(() -> !text(R.id.creditsLeftTV).isEmpty());
		// 2.72 / 0.045 = 60.44 min. The 0.44 min is 26.7 s, which is shown truncated as 26 s.
		assertEquals("01 h. 00 m. 26 s.", text(R.id.creditsLeftTV).trim());

		pad.findViewById(R.id.button13).performClick();
		// Read right after the click, with no wait, so the page load is already recorded by then.
		String url = shadowOf((WebView) pad.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.dialer.example:4430/recarga.php?lang=es&ccuser="));
		// The number is split into the prefix 34 and the rest, 600111222.
		assertTrue(url, url.endsWith("&country=Spain&number=600111222&prefix=34&currency=EUR"));
	}

	/** The access-number call (toggled to the mobile network) dials access number, pause, number and
	 * "#"; the internet call opens CallingActivity with MSISDN. */
	@Test
	public void dialPadCalls() throws Exception {
		// Uses the first access number the server status returns, so the expected dial string
		// matches the database.
		String access = server.status(214).getJSONArray("a_number").getString(0);
		DataBaseNumAccesoHelper helper = new DataBaseNumAccesoHelper(app);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The table is emptied first, leaving this as its only access number.
		db.execSQL("DELETE FROM numbers");
		db.execSQL("INSERT OR IGNORE  INTO numbers (_id, number) VALUES (?, ?)", new Object[]{access, access});
		db.close();
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		// Granted, and the SIM set ready, before the access-number call is placed.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		idleUntil(() -> text(R.id.button13).endsWith("EUR"));
		type("34600111222");
		idleUntil(() -> !text(R.id.creditsLeftTV).isEmpty());

		// The first click switches away from the stored network 1 to the mobile network. The
		// second click, further down, switches back.
		pad.findViewById(R.id.btnredlocal).performClick();
		pad.findViewById(R.id.button14).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The comma is a dial pause, and %23 is the encoded "#".
		assertEquals("tel:" + access + ",34600111222%23", dial.getDataString());

		pad.findViewById(R.id.btnredlocal).performClick();
		pad.findViewById(R.id.button14).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("34600111222", call.getStringExtra("MSISDN"));
		assertTrue(pad.isFinishing());
	}

	/** CallScreenActivity shows the number it gets, types on its in-call keypad, and hang-up returns
	 * to DialPadActivity. */
	@Test
	public void callScreenShowsNumberKeypadAndHangsUp() {
		CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class,
				new Intent(app, CallScreenActivity.class).putExtra("numTel", "+34600111222")).setup().get();
		assertEquals("+34600111222", ((TextView) screen.findViewById(R.id.callscreenDisplayName)).getText().toString());
		assertEquals(app.getString(R.string.callscreen_dialing), ((TextView) screen.findViewById(R.id.callscreenStatusText)).getText().toString());

		screen.findViewById(R.id.dialpadButton).performClick();
		long t = SystemClock.uptimeMillis();
		// The key reacts to ACTION_DOWN alone, so no click and no ACTION_UP are sent.
		screen.findViewById(R.id.button5).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("5", ((TextView) screen.findViewById(R.id.dialpadPhoneText)).getText().toString());

		// Earlier started intents are cleared, so the next one read is the one hang-up starts.
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.hangupButton).performClick();
		assertEquals(DialPadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
