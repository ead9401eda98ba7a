/*
 * Robolectric tests of DetailsActivity for one contact who has three numbers. Setup logs in,
 * stores the currency and preferred network, loads the time-zone and country tables, adds the
 * contact and grants permissions. open() starts the activity with the same extras the contact list
 * sends, then waits for the adapter. The tests read rows built fresh from that adapter. Call tests
 * click a row's icons and check either the started intent or the dialog message. dialogAfterCall
 * resets the dialogs first, so each refusal is read from a new dialog.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

	/**
	 * Serves as the login, as the stored username, and as the key for server.bridgeFor.
	 */
	private static final String USER = "34600000001";

	private SharedPreferences prefs;
	private BackendServer.User user;
	/**
	 * Set only by open(), so row() and text() work only after it.
	 */
	private ListView list;

	/** A logged-in user and the contact Alberto: a local number, a Bahamas one, one no rate covers. */
	@Before
	public void contact() {
		AddressBook.install();
		user = logIn(USER, "1234", 10, "34", "Spain");
		prefs = app.getSharedPreferences("com.orange.blablablapp.es", 0);
		// With redpreferida 1, the tests see calls go over the internet to CallingActivity. With 0
		// they go through an access number, so the call tests switch it to 0 when they need that
		// route.
		prefs.edit().putString("com.orange.blablablapp.es.currency", "EUR").putInt("com.orange.blablablapp.es.redpreferida", 1).commit();
		// Loaded before the activity starts, since the rows show country names and local times.
		Utils.loadTimeZones(app);
		Utils.loadCountriesCodes(app);
		// The numbers become rows 0, 1 and 2 in this order, with no section headers.
		AddressBook.add(2, "Alberto", "600 123 456", "+1 242 555 0101", "+999 555 0101");
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
	}

	/** DetailsActivity as the contact list starts it. */
	private DetailsActivity open() throws Exception {
		Intent intent = new Intent(app, DetailsActivity.class)
				.putExtra("myObject", "{\"contactid\":\"2\",\"name\":\"Alberto\"}").putExtra("previous", "Contactos");
		DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		list = a.findViewById(R.id.list);
		idleUntil(() -> list.getAdapter() != null);
		return a;
	}

	/**
	 * Each number with its country (a local one under the stored cc, the longest prefix),
	 * local time there, rate and talk time for the balance, or the failed rate's message.
	 */
	@Test
	public void showsEachNumberWithCountryTimeAndRate() throws Exception {
		// Changed on the server user before open(), so the activity reads 4.20.
		user.balance = 4.20;
		DetailsActivity a = open();

		assertEquals("Alberto", ((TextView) a.findViewById(R.id.textView_contactName)).getText().toString());
		// String.format uses the default locale, as the screen does, so the decimal separators
		// match.
		assertEquals(String.format("%.2f", 4.20) + " €", ((TextView) a.findViewById(R.id.textView_balance)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());

		// The local number 600 123 456 is shown under the stored cc 34, with a plus sign.
		assertEquals("+34600123456", text(0, R.id.movilnumber));
		assertEquals("España", text(0, R.id.textView_country));
		// Only the HH:mm prefix is compared, taken from now() in the Madrid zone.
		assertTrue(text(0, R.id.textView_time).startsWith(now("Europe/Madrid")));
		// (4.20 - 0.05) / 0.045 min
		assertTrue(text(0, R.id.balanceTV).startsWith("01 h. 32 m. 13 s. "));

		// 4.20 / 0.01 min: whole hours
		assertEquals("Bahamas", text(1, R.id.textView_country));
		// 4.20 / 0.01 gives exactly 420 min, or 7 h. The amount printed after the cell label is
		// 0.00 here.
		assertEquals(String.format("07 h. 00 m. 00 s.  / %.3f  €/min / %s %.2f€", 0.01, a.getString(R.string.cell), 0.0),
				text(1, R.id.balanceTV));

		// Where no rate is found, the balance column holds this message in place of the talk time.
		assertEquals("No hay tarifa para este número", text(2, R.id.balanceTV));
	}

	/** Over the internet CallingActivity, on the local network the access number once the bridge is armed. */
	@Test
	public void callsOverInternetOrThroughAnAccessNumber() throws Exception {
		open();
		row(0).findViewById(R.id.imgphonemovil).performClick();
		Intent sip = nextStarted();
		assertEquals(CallingActivity.class.getName(), sip.getComponent().getClassName());
		// The MSISDN extra is the number without its plus sign.
		assertEquals("34600123456", sip.getStringExtra("MSISDN"));

		// The access-number route needs a row in the numbers table before it can place a call.
		new DataBaseNumAccesoHelper(app).getWritableDatabase().execSQL("INSERT INTO numbers VALUES ('1', '912000000')");
		prefs.edit().putInt("com.orange.blablablapp.es.redpreferida", 0).commit();
		row(1).findViewById(R.id.layoutMovil).performClick();
		Intent tdm = nextStarted();
		assertEquals(Intent.ACTION_CALL, tdm.getAction());
		assertEquals("tel:912000000", tdm.getDataString());
		// The server records the Bahamas number, without its plus sign, as the bridge target.
		assertEquals("12425550101", server.bridgeFor(USER));
	}

	/** The call's refusals: not logged in, airplane mode, offline, roaming, and /create_tdm failing. */
	@Test
	public void refusesCallsItCannotPlace() throws Exception {
		DetailsActivity a = open();
		// Each condition is undone right after its check, so every later dialog comes from exactly
		// one refusal.
		prefs.edit().remove("com.orange.blablablapp.es.username").commit();
		assertEquals(a.getString(R.string.usuarioNoLogado), dialogAfterCall());
		prefs.edit().putString("com.orange.blablablapp.es.username", USER).commit();

		// the app reads the setting from Settings.System, where Robolectric keeps its own copy
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertEquals(a.getString(R.string.llamadasnopermitidasModoAvion), dialogAfterCall());
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

		setOnline(false);
		// The preferred network is still 1 here, so losing connectivity refuses the internet call.
		assertEquals(a.getString(R.string.llamadaSipNoDisponible), dialogAfterCall());
		setOnline(true);

		// The roaming refusal is checked on the access-number route, so the network is switched to
		// 0 first.
		prefs.edit().putInt("com.orange.blablablapp.es.redpreferida", 0).commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		assertEquals(a.getString(R.string.noesposibletregroaming), dialogAfterCall());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(false);

		new DataBaseNumAccesoHelper(app).getWritableDatabase().execSQL("INSERT INTO numbers VALUES ('1', '912000000')");
		// The server user's pin no longer matches the one used to log in, so /create_tdm fails.
		// The screen shows try_again and records no bridge.
		user.pin = "9999";
		row(0).findViewById(R.id.imgphonemovil).performClick();
		idleUntil(() -> a.getString(R.string.try_again).equals(dialogText()));
		assertNull(server.bridgeFor(USER));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The invite SMS carries the backend's short URL, or the stored one when the backend has none. */
	@Test
	public void invitesBySmsWithTheShareUrl() throws Exception {
		DetailsActivity a = open();
		row(0).findViewById(R.id.imgshare).performClick();
		Intent sms = nextStarted();
		assertEquals("sms:+34600123456", sms.getDataString());
		// The SMS body is the invite text, two spaces, then the URL the backend holds for the
		// user.
		assertEquals(a.getString(R.string.mensajesmsMGM) + "  " + user.url, sms.getStringExtra("sms_body"));

		// The username becomes a number the server was never given, so the stored urlshort is
		// used.
		prefs.edit().putString("com.orange.blablablapp.es.username", "34699999999")
				.putString("com.orange.blablablapp.es.urlshort", "http://127.0.0.1/r/STORED").commit();
		row(1).findViewById(R.id.flagiconlyt).performClick();
		sms = nextStarted();
		assertEquals("sms:+12425550101", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("  http://127.0.0.1/r/STORED"));
	}

	/**
	 * Clicks row 0's call icon, waits until a dialog carries a message, and checks that nothing
	 * was started. It returns the message.
	 */
	private String dialogAfterCall() throws Exception {
		ShadowDialog.reset();
		row(0).findViewById(R.id.imgphonemovil).performClick();
		idleUntil(() -> dialogText() != null);
		assertNull(shadowOf(app).getNextStartedActivity());
		return dialogText();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null both when no dialog has been shown and when the dialog has no message view.
		TextView message = d == null ? null : d.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline means no active network at all. Online uses the Wi-Fi network info.
		shadowOf(cm).setActiveNetworkInfo(online ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/**
	 * Formats the current time as HH:mm in the given zone, to be matched against the start of the
	 * time column.
	 */
	private static String now(String zone) {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		f.setTimeZone(TimeZone.getTimeZone(zone));
		return f.format(new Date());
	}
}
