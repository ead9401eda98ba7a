/*
 * Walks the two registration steps under Robolectric. step1 builds the first screen with two
 * available countries and a recommender extra; the test picks a country, types a number and
 * accepts two dialogs to reach step 2. step2 builds the second screen with the extras step 1
 * passes for a US number, and the backend issues a PIN that the test reads back from the server.
 * Credentials reach the shared preferences only after a correct PIN.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
	}

	/** RegisterScreenPaso1 as SplashScreen starts it, with the stored available countries. */
	private RegisterScreenPaso1 step1() {
		// Only ES and US are offered, which is why the picker's list below has two entries.
		prefs().edit().putString("com.orange.blablablapp.es.ccavailablecountries", "ES,US").commit();
		// R42 must come through unchanged in step 2's extras.
		Intent intent = new Intent(app, RegisterScreenPaso1.class).putExtra("recommender", "R42");
		return Robolectric.buildActivity(RegisterScreenPaso1.class, intent).setup().get();
	}

	/** The extras RegisterScreenPaso1 passes for a US number. */
	private RegisterScreenPaso2 step2() {
		// numtel is the country code 1 followed by shortnumtel.
		Intent intent = new Intent(app, RegisterScreenPaso2.class).putExtra("numtel", "12025550123")
				.putExtra("shortnumtel", "2025550123").putExtra("countryCode", "1")
				.putExtra("countryName", "US").putExtra("recommender", "R42");
		return Robolectric.buildActivity(RegisterScreenPaso2.class, intent).setup().get();
	}

	private static void accept() {
		// Requires an alert to be showing; idling afterwards lets the click's effects run before
		// the next step.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Welcome, picker limited to the available countries, number, two confirmations -> step 2 with its extras. */
	@Test
	public void stepOneHandsTheNumberToStepTwo() throws Exception {
		// A stale username that opening step 1 must remove.
		prefs().edit().putString("com.orange.blablablapp.es.username", "34600000000").commit();
		RegisterScreenPaso1 a = step1();
		assertFalse(prefs().contains("com.orange.blablablapp.es.username"));

		// Continue hides the welcome layout and shows the form.
		a.findViewById(R.id.button_continue).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.body).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_welcome).getVisibility());

		CountryCodePicker picker = a.findViewById(R.id.countrycodepicker);
		picker.launchCountrySelectionDialog();
		Dialog countries = ShadowDialog.getLatestDialog();
		assertEquals(2, ((RecyclerView) countries.findViewById(com.hbb20.R.id.recycler_countryDialog)).getAdapter().getItemCount());
		countries.dismiss();
		picker.setCountryForNameCode("ES");
		((EditText) a.findViewById(R.id.usernameET)).setText("600111222");
		View next = a.findViewById(R.id.siguienteBtn);
		// The next button appears once the number is long enough; the six-digit number in
		// offlineWarningAndShortNumber keeps it hidden.
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		ShadowLooper.idleMainLooper();
		// The first confirmation shows the full number with its country code.
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
		assertTrue(message.getText().toString().contains("34600111222"));
		// Both dialogs must be accepted before step 2 is started.
		accept();
		accept();

		Intent started = nextStarted();
		assertEquals(RegisterScreenPaso2.class.getName(), started.getComponent().getClassName());
		assertEquals("34600111222", started.getStringExtra("numtel"));
		assertEquals("600111222", started.getStringExtra("shortnumtel"));
		assertEquals("34", started.getStringExtra("countryCode"));
		assertEquals("ES", started.getStringExtra("countryName"));
		assertEquals("R42", started.getStringExtra("recommender"));
	}

	/** Offline: the warning shows; a too-short number keeps the next button hidden. */
	@Test
	public void offlineWarningAndShortNumber() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, step 1 shows the not_connectivity warning.
		shadowOf(cm).setActiveNetworkInfo(null);
		RegisterScreenPaso1 a = step1();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.not_connectivity),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.findViewById(R.id.button_continue).performClick();
		((EditText) a.findViewById(R.id.usernameET)).setText("600111");
		assertEquals(View.GONE, a.findViewById(R.id.siguienteBtn).getVisibility());
	}

	/** PIN asked for the number, entered and checked, credentials stored -> Congratulations -> Contacts after 10 s. */
	@Test
	public void stepTwoStoresTheCredentialsAndCongratulates() throws Exception {
		RegisterScreenPaso2 a = step2();
		TextView state = a.findViewById(R.id.pinencaminoTV);
		// Wait until the screen asks for the PIN, by which time the backend has issued one for
		// this number.
		idleUntil(() -> state.getText().toString().equals(a.getString(R.string.enterPin)));
		String pin = server.pinFor("12025550123");
		assertNotNull(pin);

		((EditText) a.findViewById(R.id.codigoET)).setText(pin);
		a.findViewById(R.id.loginLYT).performClick();
		Intent started = nextStarted();
		assertEquals(CongratulationsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("12025550123", prefs().getString("com.orange.blablablapp.es.username", null));
		assertEquals(pin, prefs().getString("com.orange.blablablapp.es.password", null));
		assertEquals("1", prefs().getString("com.orange.blablablapp.es.cc", null));
		// The stored country is the full name United States, although the extra carried the code
		// US.
		assertEquals("United States", prefs().getString("com.orange.blablablapp.es.country", null));

		CongratulationsActivity c = Robolectric.buildActivity(CongratulationsActivity.class, started).setup().get();
		assertEquals("2025550123", ((TextView) c.findViewById(R.id.textview_phone)).getText().toString());
		// Advancing the clock 10 s triggers the move to Contacts and finishes the screen.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(ContactosActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	/** A wrong PIN shows its error, stores nothing and stays on the screen. */
	@Test
	public void wrongPinStoresNothing() throws Exception {
		// Clearing first makes the null checks below show that nothing was written, rather than
		// passing because of earlier values.
		prefs().edit().clear().commit();
		RegisterScreenPaso2 a = step2();
		idleUntil(() -> server.pinFor("12025550123") != null);
		// Picks whichever of 0000 and 1111 differs from the issued PIN, so the entry is wrong
		// whatever the server chose.
		String wrong = server.pinFor("12025550123").equals("0000") ? "1111" : "0000";

		((EditText) a.findViewById(R.id.codigoET)).setText(wrong);
		a.findViewById(R.id.loginLYT).performClick();
		idleUntil(() -> a.getString(R.string.erroruserypass).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(prefs().getString("com.orange.blablablapp.es.username", null));
		assertNull(prefs().getString("com.orange.blablablapp.es.password", null));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
