/*
 * Stand-in for the Play Billing client (the 7.x calls that PurchaseUtils makes). It answers
 * unpaid: the connection is OK, each requested product gets details with a price, nothing is
 * owned, the history is empty, a launched purchase flow ends USER_CANCELED (not bought), consume
 * and acknowledge answer OK. Listeners run on the main thread, as with the real client.
 *
 * Only a test placed in this package can make it report paid purchases, through the
 * package-private lists below; nothing else in the app can reach them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

	private static final String TAG = "BillingClient";

	/** Purchases a launched flow ends with (OK); while empty the flow ends USER_CANCELED. */
	static final List<Purchase> flowPurchases = new ArrayList<>();
	/** Owned purchases per SkuType, as queryPurchasesAsync reports them; none by default. */
	static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
	/** Tokens of the purchases consumed or acknowledged, in order. */
	static final List<String> consumedTokens = new ArrayList<>();
	static final List<String> acknowledgedTokens = new ArrayList<>();
	/** Products of the launched purchase flows, in order. */
	static final List<String> launchedSkus = new ArrayList<>();

	public static class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void endConnection() {
		ready = false;
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
		List<Purchase> owned = ownedPurchases.get(skuType);
		List<Purchase> list = owned != null ? new ArrayList<>(owned) : new ArrayList<>();
		post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
	}

	public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
		post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), Collections.emptyList()));
	}

	/** Every product asked for gets details; its price is the amount in its id ("credit_5" gives "5,00 €"). */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			try {
				Matcher m = Pattern.compile("\\d+").matcher(sku);
				JSONObject json = new JSONObject();
				json.put("productId", sku);
				json.put("type", params.getSkuType());
				json.put("price", m.find() ? m.group() + ",00 €" : "");
				list.add(new SkuDetails(json.toString()));
			} catch (JSONException e) {
				Log.w(TAG, "querySkuDetailsAsync " + sku, e);
			}
		}
		post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		launchedSkus.add(params.skuDetails.getSku());
		List<Purchase> bought = new ArrayList<>(flowPurchases);
		if (listener != null) {
			if (bought.isEmpty())
				post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
			else
				post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
		}
		return result(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		consumedTokens.add(params.getPurchaseToken());
		post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		acknowledgedTokens.add(params.getPurchaseToken());
		post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
	}

	private static BillingResult result(int responseCode) {
		return new BillingResult(responseCode, "");
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
