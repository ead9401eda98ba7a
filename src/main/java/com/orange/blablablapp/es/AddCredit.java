package com.orange.blablablapp.es;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.orange.blablablapp.es.adapter.ProductsAdapter;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.ProductsUtils;
import com.orange.blablablapp.es.utils.PurchaseUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Buy-credit screen: lists the credit products with their Play details, and a row starts the
 * purchase (ProductsAdapter). Started with the extra credit_selected (the amount picked in
 * DetailsTarifaActivity), it starts the purchase of the product paying out that amount.
 */
public class AddCredit extends AppCompatActivity {

	ListView product_list;
	PurchaseUtils purchaseUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit);

		if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "AddCredit.onCreate()");

		product_list = findViewById(R.id.product_list);
		purchaseUtils = new PurchaseUtils(this);

		// The details come back on the billing callback; a failed query leaves the list empty.
		purchaseUtils.getPurchases(BillingClient.SkuType.INAPP, this, (skuDetailsList, result) -> {
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null)
				return;
			runOnUiThread(() -> {
				product_list.setAdapter(new ProductsAdapter(AddCredit.this, skuDetailsList, ProductsUtils.products_cache, purchaseUtils));
				buySelectedCredit(skuDetailsList, getIntent().getIntExtra("credit_selected", 0));
			});
		});
	}

	/** Starts the purchase of the product whose payout is the amount, as tapping its row does. */
	private void buySelectedCredit(List<SkuDetails> skuDetailsList, int amount) {
		for (SkuDetails details : skuDetailsList) {
			for (int i = 0; amount > 0 && i < ProductsUtils.products_cache.length(); i++) {
				JSONObject product = ProductsUtils.products_cache.optJSONObject(i);
				JSONObject xd = product == null ? null : product.optJSONObject("xd");
				JSONObject cost = xd == null ? null : xd.optJSONObject("cost");
				if (cost != null && product.optString("id").equalsIgnoreCase(details.getSku()) && cost.optDouble("payout") == amount) {
					purchaseUtils.launchPurchase(this, details, error -> {
						if (!error) {
							finish();
							FacebookUtils.sendEvent("buy", this);
						}
					});
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		purchaseUtils.destroy();
		super.onDestroy();
	}
}
