package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Test helper: switches the billing stand-in to paid purchases and reads what it consumed. */
public class PaidBilling {

	/** Back to unpaid: nothing bought, owned, consumed or acknowledged. */
	public static void reset() {
		BillingClient.flowPurchases.clear();
		BillingClient.ownedPurchases.clear();
		BillingClient.consumedTokens.clear();
		BillingClient.acknowledgedTokens.clear();
		BillingClient.launchedSkus.clear();
	}

	/** A completed purchase of the product, signed with a signature no key of the app made. */
	public static Purchase purchase(String sku, String token) throws JSONException {
		JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("productId", sku)
				.put("purchaseToken", token).put("purchaseState", 0).put("quantity", 1);
		return new Purchase(json.toString(), "c2lnbmF0dXJl");
	}

	/** The next launched purchase flow ends bought, with this purchase. */
	public static void buyOnLaunch(Purchase p) {
		BillingClient.flowPurchases.add(p);
	}

	/** The purchase is owned (reported by queryPurchasesAsync for its type). */
	public static void own(String skuType, Purchase p) {
		BillingClient.ownedPurchases.computeIfAbsent(skuType, k -> new ArrayList<>()).add(p);
	}

	public static List<String> launched() {
		return Collections.unmodifiableList(BillingClient.launchedSkus);
	}

	public static List<String> consumedAndAcknowledged() {
		List<String> all = new ArrayList<>(BillingClient.consumedTokens);
		all.addAll(BillingClient.acknowledgedTokens);
		return Collections.unmodifiableList(all);
	}
}
