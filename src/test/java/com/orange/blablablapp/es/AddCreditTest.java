package com.orange.blablablapp.es;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidBilling;
import com.orange.blablablapp.es.utils.ProductsUtils;
import com.orange.blablablapp.es.utils.PurchaseUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddCreditTest extends AppTest {

	private AddCredit activity;

	@Before
	public void catalogue() {
		PaidBilling.reset();
		ProductsUtils.loadProducts(app);
		logIn("34600111222", "1234", 3.0, "34", "Spain");
	}

	/** AddCredit as Settings starts it (no extra), once its product rows are shown. */
	private ListView products() throws Exception {
		return products(new Intent(app, AddCredit.class));
	}

	private ListView products(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(AddCredit.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.product_list);
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits for the app's threads, then checks nothing was posted, consumed or credited. */
	private void assertNothingBought() throws Exception {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(server.purchases().isEmpty());
		assertTrue(PaidBilling.consumedAndAcknowledged().isEmpty());
		assertEquals(3.0, server.user("34600111222").balance, 0);
		assertFalse(activity.isFinishing());
	}

	/** The credit products with payout and Play price; an unpaid purchase changes nothing. */
	@Test
	public void listsProductsAndAnUnpaidPurchaseChangesNothing() throws Exception {
		ListView list = products();
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("5", ((TextView) first.findViewById(R.id.refillamount)).getText().toString());
		assertEquals(app.getString(R.string.googleprice, "5,00 €"),
				((TextView) first.findViewById(R.id.googleprice)).getText().toString());
		assertEquals("20", ((TextView) row(list, 2).findViewById(R.id.refillamount)).getText().toString());

		first.performClick();
		assertNothingBought();
		assertEquals(List.of("credit_5"), PaidBilling.launched());
	}

	/** The amount picked in Country rates starts that one product's purchase, unpaid. */
	@Test
	public void selectedCreditStartsItsPurchase() throws Exception {
		ListView list = products(new Intent(app, AddCredit.class).putExtra("credit_selected", 10));
		assertEquals(3, list.getAdapter().getCount());
		assertNothingBought();
		assertEquals(List.of("credit_10"), PaidBilling.launched());
	}

	/** A paid purchase, bought or replayed at start-up, is refused by the signature check. */
	@Test
	public void paidPurchaseIsRefusedBySignatureCheck() throws Exception {
		PaidBilling.buyOnLaunch(PaidBilling.purchase("credit_5", "tok-bought"));
		PaidBilling.own(BillingClient.SkuType.INAPP, PaidBilling.purchase("credit_10", "tok-owned"));

		new PurchaseUtils(app).checkPurchases(app);
		ListView list = products();
		row(list, 0).performClick();
		assertNothingBought();
	}
}
