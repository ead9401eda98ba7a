/*
 * Covers the settings screen, the language picker and the PIN change under Robolectric. The
 * @Before step sets Spanish and euros, clears SettingsActivity's static balance and currency,
 * which would otherwise carry over from one test to the next, and resets the recorded dialogs.
 * Tests open SettingsActivity through settings, which passes an action extra, then click rows and
 * read the WebView's last URL, dialog messages or started intents. changePin fills
 * CambiarPinActivity and submits it.
 */
package com.orange.blablablapp.es;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.blablablapp.es.utils.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language and change of PIN. */
public class SettingsTest extends AppTest {

	private static final String USER = "34600111222";
	private SharedPreferences prefs;

	@Before
	public void spanish() {
		prefs = app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
		prefs.edit().putString("idioma", "es").putString("com.orange.blablablapp.es.currency", "EUR").commit();
		SettingsActivity.mBalance = "";
		SettingsActivity.mCurrency = "";
		ShadowAlertDialog.reset();
	}

	/**
	 * Reads a TextView by id anywhere in a view tree; the Activity overload searches the window's
	 * decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Message of the latest alert dialog; an alert must already exist.
	 */
	private static String dialogText() {
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.message);
	}

	private static void accept() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A null action opens the plain settings screen, with no part chosen.
	 */
	private ActivityController<SettingsActivity> settings(String action) {
		return Robolectric.buildActivity(SettingsActivity.class,
				new Intent(app, SettingsActivity.class).putExtra("action", action)).setup();
	}

	private String loaded(SettingsActivity s) {
		// Page rows are checked through the URL the WebView loaded last.
		return shadowOf((WebView) s.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Balance (cached and parsed again on resume), account, network choice, mail, pages, log out. */
	@Test
	public void settingsOfALoggedInUser() throws Exception {
		logIn(USER, "1234", 3.5, "34", "Spain");
		// na set to both makes the network row offer the mobile-network choice; it is set to wifi
		// further down to hide it.
		DataStore.na = "both";
		ActivityController<SettingsActivity> c = settings(null);
		SettingsActivity s = c.get();
		// The first balance shows €; after pause and resume it shows EUR, so the cached value is
		// read differently on resume.
		idleUntil(() -> text(s, R.id.lblcredit).equals("Tienes 3,50 €"));
		c.pause().resume();
		assertEquals("Tienes 3,50 EUR", text(s, R.id.lblcredit));
		assertEquals("Número de acceso", text(s, R.id.numacceso));
		assertEquals(USER, text(s, R.id.numaccesovalue));

		// The network row toggles the selector; tapping the mobile option stores 0 in
		// redpreferida, and the check's default of 1 would catch a missing write.
		s.findViewById(R.id.redlyt).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.selectNetworkLYT).getVisibility());
		s.findViewById(R.id.textViewRedLocal).performClick();
		assertEquals(0, prefs.getInt("com.orange.blablablapp.es.redpreferida", 1));
		s.findViewById(R.id.imageButtonHelp).performClick();
		View help = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertTrue(text(help, R.id.textLocal).startsWith("Red móvil"));
		assertTrue(text(help, R.id.textWifi).startsWith("Internet"));
		// With na now wifi, the two clicks close and reopen the selector, which then hides the
		// mobile-network option.
		DataStore.na = "wifi";
		s.findViewById(R.id.redlyt).performClick();
		s.findViewById(R.id.redlyt).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.layoutredlocal).getVisibility());

		s.findViewById(R.id.soportelyt).performClick();
		// Support mail goes through a chooser; the mail intent is its EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getData().toString().startsWith("mailto:info@callapp.example?subject="));
		// Once decoded, the subject carries the account number.
		assertTrue(Uri.decode(mail.getData().toString()).contains("Num: " + USER + "} Blablablapp Spain: Ayuda"));

		s.findViewById(R.id.tyc).performClick();
		assertEquals("https://www.callapp.example/condiciones.php?lang=es", loaded(s));
		s.onBackPressed();
		s.findViewById(R.id.autorefilllyt).performClick();
		// 600111222 is the account number without its 34 prefix, and country is the Spanish name
		// España.
		assertTrue(loaded(s).endsWith("&country=España&number=600111222&prefix=34"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.bodyWebview).getVisibility());
		// Back from the web page returns to the settings body.
		s.onBackPressed();
		assertEquals(View.VISIBLE, s.findViewById(R.id.body).getVisibility());

		s.findViewById(R.id.sessionTV).performClick();
		// Accepting the log-out dialog removes the username and switches the row to Registro.
		accept();
		assertNull(prefs.getString("com.orange.blablablapp.es.username", null));
		assertEquals("Registro", text(s, R.id.numacceso));
	}

	/** The action extra opens its part; the vouchers page hides the toolbar until back. */
	@Test
	public void actionExtraOpensItsPart() throws Exception {
		logIn(USER, "1234", 3.5, "34", "Spain");
		// Each action opens its part straight away: recarga starts AddCredit, soporte a chooser,
		// autorefill and bono a page.
		settings("recarga");
		assertEquals(AddCredit.class.getName(), nextStarted().getComponent().getClassName());
		settings("soporte");
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		assertTrue(loaded(settings("autorefill").get()).contains("/autorefill/auto.php?lang=es&ccuser="));

		SettingsActivity s = settings("bono").get();
		// ccuser may be any word value; the rest of the URL is fixed, including the account number
		// and EUR.
		assertTrue(loaded(s).matches("https://www.callapp.example/consulta.php\\?lang=es&ccuser=\\w+&username=" + USER + "&currency=EUR"));
		assertEquals(View.GONE, s.findViewById(R.id.toolbar).getVisibility());
		s.onBackPressed();
		assertEquals(View.VISIBLE, s.findViewById(R.id.toolbar).getVisibility());
	}

	/** Logged out: the register row, no balance asked, and the row opens registration. */
	@Test
	public void loggedOutSettingsOfferRegistration() throws Exception {
		prefs.edit().remove("com.orange.blablablapp.es.username").remove("com.orange.blablablapp.es.password").commit();
		SettingsActivity s = settings(null).get();
		assertEquals("Registro", text(s, R.id.numacceso));
		assertEquals("Acceso", text(s, R.id.sessionTV));
		// Only spaces follow Tienes, because no balance is requested when logged out.
		assertEquals("Tienes  ", text(s, R.id.lblcredit));
		s.findViewById(R.id.numacceso).performClick();
		assertEquals(RegisterScreenPaso1.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	/** Delete account: a KO reply shows the error and keeps the user; an OK one deletes and ends the app. */
	@Test
	public void deleteAccount() throws Exception {
		logIn(USER, "1234", 3.5, "34", "Spain");
		// The stored PIN no longer matches the account's 1234, so the first delete request fails
		// with KO.
		prefs.edit().putString("com.orange.blablablapp.es.password", "9999").commit();
		SettingsActivity s = settings(null).get();
		s.findViewById(R.id.buttonCancelAccount).performClick();
		accept();
		idleUntil(() -> "No se pudo borrar la cuenta".equals(dialogText()));
		assertTrue(server.user(USER) != null);

		// With the correct PIN back in place, the second delete succeeds and the account
		// disappears from the backend.
		prefs.edit().putString("com.orange.blablablapp.es.password", "1234").commit();
		s.findViewById(R.id.buttonCancelAccount).performClick();
		accept();
		idleUntil(() -> "Cuenta borrada".equals(dialogText()));
		assertNull(server.user(USER));
		// The last accept exits the process; this security manager turns checkExit into an
		// exception, allows every other check, and is replaced by the previous one in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			accept();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(s.isFinishing());
	}

	/** The choice is stored and applied; later screens and the requests follow it. */
	@Test
	public void chosenLanguageIsUsedAfterwards() throws Exception {
		logIn(USER, "1234", 3.5, "34", "Spain");
		IdiomaActivity idioma = Robolectric.buildActivity(IdiomaActivity.class).setup().get();
		// Choosing French stores fr, sets DataStore.mIdioma and changes the default locale.
		idioma.findViewById(R.id.franceslyt).performClick();
		assertEquals(View.VISIBLE, idioma.findViewById(R.id.francescheck).getVisibility());
		assertEquals(View.INVISIBLE, idioma.findViewById(R.id.espanolcheck).getVisibility());
		assertEquals("fr", prefs.getString("idioma", ""));
		assertEquals("fr", DataStore.mIdioma);
		assertEquals("fr", Locale.getDefault().getLanguage());
		// Back starts SettingsActivity again, which then shows French strings.
		idioma.onBackPressed();
		Intent back = nextStarted();
		assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());

		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
		assertEquals("Numéro d'accès", text(s, R.id.numacceso));
		idleUntil(() -> text(s, R.id.lblcredit).equals("Vous avez 3,50 €"));
		// 0000 is not the current PIN 1234, so an error is expected; it arrives in French.
		changePin("0000", "5678", "5678");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Le PIN actuel est incorrect".equals(dialogText()));
	}

	private CambiarPinActivity changePin(String old, String pin, String again) {
		CambiarPinActivity a = Robolectric.buildActivity(CambiarPinActivity.class).setup().get();
		((EditText) a.findViewById(R.id.oldpasswordET)).setText(old);
		((EditText) a.findViewById(R.id.passwordET)).setText(pin);
		((EditText) a.findViewById(R.id.repeatpasswordET)).setText(again);
		// The submit control is taken as the last child of the form that holds the PIN fields.
		ViewGroup form = (ViewGroup) a.findViewById(R.id.passwordET).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
		return a;
	}

	/** change_password with the old PIN; the new PIN is stored. */
	@Test
	public void changesThePin() throws Exception {
		logIn(USER, "1234", 3.5, "34", "Spain");
		changePin("1234", "5678", "5678");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "PIN cambiado".equals(dialogText()));
		// The new PIN is checked both on the backend and in the stored credentials.
		assertEquals("5678", server.pinFor(USER));
		assertEquals("5678", prefs.getString("com.orange.blablablapp.es.password", null));
	}

	/** Mismatching new PINs are refused before any request. */
	@Test
	public void mismatchingPinsAreRefused() throws Exception {
		logIn(USER, "1234", 3.5, "34", "Spain");
		changePin("1234", "5678", "5679");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Los PIN no coinciden".equals(dialogText()));
		// Both the server and the stored PIN stay 1234, confirming that no request was made.
		assertEquals("1234", server.pinFor(USER));
		assertEquals("1234", prefs.getString("com.orange.blablablapp.es.password", null));
	}
}
