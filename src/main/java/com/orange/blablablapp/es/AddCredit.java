package com.orange.blablablapp.es;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.orange.blablablapp.es.adapter.ProductsAdapter;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.ProductsUtils;
import com.orange.blablablapp.es.utils.PurchaseUtils;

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
				ProductsAdapter adapter = new ProductsAdapter(AddCredit.this, skuDetailsList, ProductsUtils.products_cache, purchaseUtils);
				product_list.setAdapter(adapter);
				// The amount picked in DetailsTarifaActivity starts the purchase of the product
				// that pays it out.
				int amount = getIntent().getIntExtra("credit_selected", 0);
				for (int i = 0; amount > 0 && i < adapter.getCount(); i++) {
					if (String.valueOf(amount).equals(adapter.payout(i))) {
						adapter.buy(i);
						break;
					}
				}
			});
		});
	}

	@Override
	protected void onDestroy() {
		purchaseUtils.destroy();
		super.onDestroy();
	}
}
