package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.blablablapp.es.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTarifaActivityTest extends AppTest {

	private static final String USER = "34600111222";

	/** Opens the screen as a row of TarifasActivity does, for a user from Spain with 10.00 EUR, once the rates are in. */
	private DetailsTarifaActivity open(String lang, String en, String name, String prefix) throws InterruptedException {
		logIn(USER, "1234", 10, "34", "Spain");
		app.getSharedPreferences("com.orange.blablablapp.es", 0).edit().putString("idioma", lang)
				.putString("com.orange.blablablapp.es.currency", "EUR").commit();
		Intent i = new Intent(app, DetailsTarifaActivity.class)
				.putExtra("country_name", en).putExtra("country_lang", name).putExtra("prefix", prefix);
		DetailsTarifaActivity a = Robolectric.buildActivity(DetailsTarifaActivity.class, i).setup().get();
		idleUntil(() -> !a.userBalance.isEmpty());
		return a;
	}

	private static String text(DetailsTarifaActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Cheapest fixed (free) and mobile rate with the minutes the balance buys, the operator table, the top-up amount to AddCredit. */
	@Test
	public void showsTheRatesAndBuysCredit() throws Exception {
		DetailsTarifaActivity a = open("es", "Portugal", "Portugal", "351");
		assertEquals(a.getString(R.string.FREE_MIN) + " min", text(a, R.id.textview_fix_rates));
		assertEquals("331 min", text(a, R.id.textview_mobile_rates));
		assertEquals(String.format("%.3f€/min", 0.03), text(a, R.id.textview_mobile_rates_value));

		LinearLayout table = a.findViewById(R.id.linearlayout_rates);
		assertEquals(4, table.getChildCount());
		// The first row's label stands left of its price.
		RelativeLayout row = (RelativeLayout) table.getChildAt(0);
		row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 1000, row.getMeasuredHeight());
		TextView price = (TextView) row.getChildAt(0), label = (TextView) row.getChildAt(1);
		assertEquals("Portugal Fixed", label.getText().toString());
		assertTrue(label.getRight() <= price.getLeft());

		a.findViewById(R.id.layout_credit3).performClick();
		a.findViewById(R.id.buttonBuy).performClick();
		Intent next = nextStarted();
		assertEquals(AddCredit.class.getName(), next.getComponent().getClassName());
		assertEquals(20, next.getIntExtra("credit_selected", 0));
	}

	/** A country whose only entry is a minutes voucher: the voucher section, no rate row. */
	@Test
	public void showsAVoucherAlone() throws Exception {
		DetailsTarifaActivity a = open("es", "Andorra", "Andorra", "376");
		assertEquals("Bono 300 minutos", text(a, R.id.voucher_title_text));
		assertEquals("300 minutos a Andorra", text(a, R.id.voucher_description_text));
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.linearlayout_rates)).getChildCount());
	}

	/** A French user gets the voucher labels of the language the rates are asked in; at home the table keeps the cheapest fixed and mobile rate. */
	@Test
	public void frenchUserSeesTheVoucherLabels() throws Exception {
		DetailsTarifaActivity a = open("fr", "Spain", "Espagne", "34");
		assertEquals("Bono ilimitado", text(a, R.id.voucher_title_text));
		assertEquals(4, ((LinearLayout) a.findViewById(R.id.linearlayout_rates)).getChildCount());
	}

	/** With no active subscription the voucher button opens the recharge page with the amount, the voucher and the user reference. */
	@Test
	public void buysAVoucherOnTheRechargePage() throws Exception {
		DetailsTarifaActivity a = open("es", "Spain", "España", "34");
		BackendServer.User u = server.user(USER);
		u.did = Utils.getDID(app);
		a.findViewById(R.id.layout_credit2).performClick();
		a.findViewById(R.id.buttonBono).performClick();
		WebView web = a.findViewById(R.id.webView);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("&telephone=" + USER + "&prefix=34&amount=10&currency=EUR&infobono=Bono+ilimitado&ref=" + u.srl));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bodyWebview).getVisibility());
	}

	/** An active voucher for this country, then a later one for another: a popup each instead of the page, the second with support. */
	@Test
	public void activeVoucherShowsAPopup() throws Exception {
		DetailsTarifaActivity a = open("es", "Spain", "España", "34");
		server.addSubscription(USER, "34", "activated");
		a.findViewById(R.id.buttonBono).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog same = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.activated_bonus_text_country), ((TextView) same.findViewById(R.id.message)).getText().toString());

		server.addSubscription(USER, "33", "renewed");
		a.findViewById(R.id.buttonBono).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != same);
		AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.activated_bonus_text_nocountry), ((TextView) other.findViewById(R.id.message)).getText().toString());
		assertEquals(a.getString(R.string.botonSoporte), other.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertNull(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
