/*
 * Exercises the start-up screen's routing under Robolectric: depending on stored credentials,
 * backend replies, push extras and links, it ends on registration, Recents, Win or Rates. The
 * @Before step clears the static DataStore.mcc and gives the SIM operator 21407, whose first three
 * digits give the MCC 214 seen by the backend. Helpers read the shared preferences and the
 * access-number table in accesos.sqlite that start-up fills. Several tests sleep and idle again
 * after the first start to show that no second activity is started.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTest {

	/**
	 * Prefix of the preference keys the app writes.
	 */
	private static final String K = "com.orange.blablablapp.es.";

	@Before
	public void spanishSim() {
		DataStore.mcc = 0;
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("21407");
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
	}

	private String accessNumbers() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("accesos.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// The numbers are sorted and comma-joined, so the table can be compared as one string.
			return DatabaseUtils.stringForQuery(db, "SELECT group_concat(number) FROM (SELECT number FROM numbers ORDER BY number)", null);
		} finally {
			db.close();
		}
	}

	/** The start-up data comes from the assets, and with no backend the app takes its offline path. */
	@Test
	public void startsOfflineFromTheShippedData() throws Exception {
		// With the backend stopped, the shipped assets still fill the country and timezone data,
		// and start-up goes to registration.
		server.stop();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		Intent next = nextStarted();
		assertEquals(RegisterScreenPaso1.class.getName(), next.getComponent().getClassName());
		assertTrue(app instanceof BlablabAPP);
		assertNotNull(DataStore.timezones);
		assertEquals("ES", DataStore.countries_codes.getString("Spain"));
		assertFalse(DataStore.CCPaisList.isEmpty());
		assertEquals(DataStore.mIdioma, app.getSharedPreferences("com.orange.blablablapp.es", 0).getString("idioma", ""));
		// The splash screen finishes asynchronously, so wait for it.
		idleUntil(splash::isFinishing);
	}

	/** login2, get_status for the SIM's MCC, the push token to add_adr_token, then Recents. */
	@Test
	public void logsInWithTheStoredNumberAndPin() throws Exception {
		BackendServer.User u = logIn("34600111222", "1234", 5, "34", "Spain");
		Robolectric.buildActivity(SplashScreen.class).setup();

		Intent next = nextStarted();
		assertEquals(RecientesActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("home", false));
		// The two access numbers from get_status are written to the table.
		assertEquals("34910000101,34910000102", accessNumbers());
		assertEquals("EUR", prefs().getString(K + "currency", null));
		assertEquals("ES,FR,GB,US,MX,MA", prefs().getString(K + "ccavailablecountries", null));
		assertEquals(0, prefs().getInt(K + "redpreferida", -1));
		assertEquals(u.sipPass, prefs().getString(K + "sip_pass", null));
		assertEquals(u.url, prefs().getString(K + "urlshort", null));
		// The push token is sent asynchronously; poll until the backend holds it for this device
		// id.
		idleUntil(() -> "local-fcm-token".equals(server.tokenFor(Utils.getDID(app))));
		// Start-up also creates the bbb_channel notification channel, whose light colour is the
		// app's R.color.orange resource.
		assertEquals(app.getColor(R.color.orange),
				app.getSystemService(NotificationManager.class).getNotificationChannel("bbb_channel").getLightColor());
	}

	/** Routing: a push extra body @goWin opens Win; a referral link goRates (no extras) opens Rates. */
	@Test
	public void pushExtraAndReferralLinkChooseTheScreen() throws Exception {
		logIn("34600111222", "1234", 5, "34", "Spain");
		// The body extra @goWin routes to Win with home set.
		Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class).putExtra("body", "@goWin")).setup();
		Intent next = nextStarted();
		assertEquals(WinActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("home", false));

		Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/goRates"))).setup();
		assertEquals(TarifasActivity.class.getName(), nextStarted().getComponent().getClassName());
		// a referral link whose recommender is empty
		Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/goRates_"))).setup();
		assertEquals(TarifasActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** With no stored credentials the device gets an anonymous user, then registration, once. */
	@Test
	public void firstRunMakesAnAnonymousUserThenRegisters() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();

		Intent next = nextStarted();
		assertEquals(RegisterScreenPaso1.class.getName(), next.getComponent().getClassName());
		// With no link or extra, the recommender extra is an empty string.
		assertEquals("", next.getStringExtra("recommender"));
		String did = Utils.getDID(app);
		// The anonymous user carries the SIM's MCC 214 in its tags.
		assertEquals(214, server.deviceUser(did).getJSONObject("tags").getInt("mcc"));
		idleUntil(() -> server.tokenFor(did) != null);
		// Sleep, then idle once more, so a late second start would show up; none may.
		Thread.sleep(300);
		idleUntil(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A wrong PIN (login KO) and a refused anonymous user (null reply) still open registration, once. */
	@Test
	public void wrongPinAndRefusedDeviceUserOpenRegistrationOnce() throws Exception {
		// Changing the server-side PIN makes the stored 1234 wrong, so the login fails.
		logIn("34600111222", "1234", 5, "34", "Spain").pin = "9876";
		// Refusing the anonymous-user request gives a null reply; the later check shows no device
		// user is created.
		server.refuse("user/create_unamed_user2");
		Robolectric.buildActivity(SplashScreen.class).setup();

		assertEquals(RegisterScreenPaso1.class.getName(), nextStarted().getComponent().getClassName());
		Thread.sleep(500);
		idleUntil(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(server.deviceUser(Utils.getDID(app)));
	}

	/** get_status without its keys: each falls back to its default; with no SIM the stored MCC is sent. */
	@Test
	public void statusWithoutItsKeysFallsBackToTheDefaults() throws Exception {
		// With an empty SIM operator, the MCC preset in DataStore (214) is the one used and kept.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("");
		DataStore.mcc = 214;
		JSONObject status = server.status(214);
		// With these keys removed, the assertions below give the defaults: na wifi, redpreferida
		// 1, a country list starting DE,DZ,AR, currency EUR, register none and contactlistadvice
		// true.
		for (String key : new String[]{"na", "all", "currency", "register_adr", "contact_list_advice"})
			status.remove(key);
		logIn("34600111222", "1234", 5, "34", "Spain");
		Robolectric.buildActivity(SplashScreen.class).setup();

		assertEquals(RecientesActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(214, DataStore.mcc);
		assertEquals("34910000101,34910000102", accessNumbers());
		assertEquals("wifi", DataStore.na);
		assertEquals(1, prefs().getInt(K + "redpreferida", -1));
		assertTrue(prefs().getString(K + "ccavailablecountries", "").startsWith("DE,DZ,AR,"));
		assertEquals("EUR", prefs().getString(K + "currency", null));
		assertEquals("none", prefs().getString(K + "register", null));
		assertTrue(prefs().getBoolean(K + "contactlistadvice", false));
	}

	/** With the backend down the server-problem dialog shows; its accept retries the start. */
	@Test
	public void backendDownShowsTheServerProblemDialogAndRetries() throws Exception {
		logIn("34600111222", "1234", 5, "34", "Spain");
		// A port that was bound and then closed has nothing listening, so requests to it fail and
		// the server-problem dialog appears.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("blablablapp.modum.url", "http://127.0.0.1:" + closed.getLocalPort());
		Robolectric.buildActivity(SplashScreen.class).setup();

		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.server_problem), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The backend URL properties are set again before the retry, so accept leads to Recents.
		server.setAppProperties();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(RecientesActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
