/*
 * Connects to Google Play Billing and carries each purchase from the store to the app's server.
 * createBillingClient connects, retrying on disconnect, and once setup finishes it runs a callback
 * and replays owned INAPP and SUBS purchases through the same path as new ones. That path checks
 * the signature, then calls handlePurchase, which posts the receipt on a background thread and
 * then consumes credit products or acknowledges subscription ones. getPurchases looks up store
 * details for the ids in ProductsUtils.products_cache. launchPurchase stores the caller's
 * PurchaseFinishedCallback in shared state, so the later server, consume and acknowledge results
 * reach it.
 */
package com.orange.blablablapp.es.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.zalridex.modumapi.models.http.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseUtils {

	public static List<SkuDetails> skuDetailsListPurchases_cache=null;
	/**
	 * Shared by every billing call here, so consumePurchase, acknowledgePurchase and getSkus need
	 * createBillingClient to have built it first.
	 */
	private BillingClient billingClient=null;
	/**
	 * Set only by launchPurchase; while it is null, results are dropped or sent to Crashlytics.
	 */
	private PurchaseFinishedCallback purchaseCallback= null;
	/**
	 * Counts reconnect attempts for the object's lifetime and is never reset in this class.
	 */
	private int ntries=0;

	/**
	 * Used by handlePurchase to read the username for the server request.
	 */
	private Context context;
	public PurchaseUtils ( Context context) {
		this.context=context;
	}

	/**
	 * The callback does nothing; the call's effect is the replay of owned purchases once setup
	 * finishes.
	 */
	public void checkPurchases(Context context) {
		createBillingClient(context, result -> {

		});
	}

	private void createBillingClient (Context context, BillingClientCallBack callback ) {
		try {
			// A ready client is reused; otherwise a new one is built with this object's
			// purchasesUpdatedListener. startConnection runs in both cases.
			if (this.billingClient == null || !this.billingClient.isReady()) {
				this.billingClient = BillingClient
						.newBuilder(context)
						.enablePendingPurchases()
						.setListener(purchasesUpdatedListener)
						.build();
			}

			this.billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// Runs before the queries start and whatever the response code, because
					// billingResult is not checked here.
					callback.billingClientCreated(billingResult);


					// Replays owned one-time purchases; one bad signature reports an error and
					// stops handling the rest of the list.
					billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
							(result, list) ->
							{
								Log.d("aqui", "aqui");
								if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
									for (Purchase purchase : list) {
										boolean verificationOK = PurchaseSecurity.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
										if (!verificationOK) {
											if (purchaseCallback != null)
												purchaseCallback.onPurchaseFinished(true);
											else
												FirebaseCrashlytics.getInstance().recordException(new Exception("Purchase_PurchaseUpdatedNull: " + result.getDebugMessage()));
											return;
										}

										handlePurchase(purchase);
									}
								}
							});
					// Same replay for subscriptions, with the same early stop on a bad signature.
					billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
							(result, list) ->
							{
								Log.d("aqui", "aqui");
								if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
									for (Purchase purchase : list) {
										boolean verificationOK = PurchaseSecurity.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
										if (!verificationOK) {
											if (purchaseCallback != null)
												purchaseCallback.onPurchaseFinished(true);
											else
												FirebaseCrashlytics.getInstance().recordException(new Exception("Purchase_PurchaseUpdatedNull: " + result.getDebugMessage()));
											return;
										}

										handlePurchase(purchase);
									}
								}
							});
					// The history result is only logged.
					billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
							(result, list) -> {
								Log.d("aqui", "aqui");
							});

				}
				@Override
				public void onBillingServiceDisconnected() {
					// ntries starts at 0 and is raised after this check, so up to 51 retries run,
					// each on a new thread after 500 ms.
					if ( ntries > 50)
						return;
					ntries++;
					new Thread()
					{
						public void run() {
							try {
								sleep(500);
								// Reuses the same callback, so each successful reconnect runs it
								// again and replays purchases again.
								createBillingClient(context, callback);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			});
		} catch (Exception e){
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	/**
	 * Collects ids from products_cache whose "xd" object has a "class" of "credit" for INAPP or
	 * starting with "sub" for SUBS; for example "sub_month" joins a SUBS query. An entry without
	 * "id" or "xd" throws, and the catch skips it.
	 */
	private void getSkus (String type, SkuReceivedCallBack back ) {
		final List<String> skuList = new ArrayList<> ();
		for (int i=0; i<ProductsUtils.products_cache.length(); i++)
		{
			try
			{
				String sku = ProductsUtils.products_cache.getJSONObject(i).getString("id");
				String skuClass = ProductsUtils.products_cache.getJSONObject(i).optJSONObject("xd").getString("class");
				// && binds tighter than ||, so this reads as (credit and INAPP) or (sub and SUBS).
				if ((skuClass.equals("credit") && type.equals(BillingClient.SkuType.INAPP)) || skuClass.startsWith("sub") && type.equals(BillingClient.SkuType.SUBS))
					skuList.add(sku);
			}catch (Exception e){e.printStackTrace();}
		}

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(type);
		billingClient.querySkuDetailsAsync(params.build(),
				(billingResult, skuDetailsList) -> {
					// The list is passed on as the library returns it and may be null.
					if (back != null)
						back.skuReceived(skuDetailsList, billingResult);
				});
	}

	/**
	 * The SKU query runs inside the setup callback, so the caller's callback runs again after
	 * every reconnect.
	 */
	public void getPurchases(String type, Context context, QueryProductsCallback callback) {
		createBillingClient(context, result -> {
			getSkus(type, (skuDetails, billingResult) ->
					{
						callback.onProductsReceived(skuDetails, billingResult);
					}
			);
		});
	}

	private void handlePurchase (Purchase purchase)
	{
		// Only PURCHASED purchases are handled; pending ones are skipped here.
		if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
			// The server post runs on its own thread while consume or acknowledge starts below, so
			// the two results can reach purchaseCallback in either order.
			new Thread() {
				public void run()
				{
					try {
						JSONObject receiptJson = new JSONObject();

						try
						{
							receiptJson.put("SignedData", purchase.getOriginalJson());
							receiptJson.put("Signature", purchase.getSignature());
						}catch (JSONException jsone) { FirebaseCrashlytics.getInstance().recordException(new Exception("HandlePurchase Fail: " + purchase.getSignature())); }


						JSONObject postData = new JSONObject();
						// Body: username, receipt {SignedData, Signature}, method "gplay".
						postData.put("username", Utils.getUsername(context));
						postData.put("receipt", receiptJson);
						postData.put("method", "gplay");

						Object jObject = Request.postRequest("/lua/voip_blabla/purchases/purchase", postData, "utf-8");
						if (jObject != null) {
							// A non-null reply that is not a JSONObject throws here, and the catch
							// below logs it.
							JSONObject jsonObject = (JSONObject) jObject;
							String res = jsonObject.optString("res");
							// Reports an error for any "res" other than "OK", case ignored; with
							// no body the callback is not called at all. The start-up replay has no
							// callback.
							if (purchaseCallback != null)
								purchaseCallback.onPurchaseFinished(!res.equalsIgnoreCase("OK"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("HandlePurchase Fail2: " + purchase.getSignature()));
					}
				}

			}.start();

		// Subscriptions are acknowledged, everything else is consumed
		String sku = purchase.getSkus().get(0);
		// Only the first SKU is looked up. A SKU missing from products_cache leaves update false,
		// so it is consumed.
		boolean update = false;
		for (int i = 0; i < ProductsUtils.products_cache.length(); i++) {
			try {
				String csku = ProductsUtils.products_cache.getJSONObject(i).getString("id");
				String skuClass = ProductsUtils.products_cache.getJSONObject(i).optJSONObject("xd").getString("class");
				if (csku.equals(sku) && skuClass.startsWith("sub")) {
					update = true;
					break;
				}
			}catch (Exception e) { FirebaseCrashlytics.getInstance().recordException(new Exception("HandlePurchase Fail3: " + purchase.getSignature())); }
		}
		if ( update )
			acknowledgePurchase(purchase);
		else
			consumePurchase(purchase);
	}
}
	/**
	 * The result goes to the shared consumePurchaseResponseListener.
	 */
	private void consumePurchase(Purchase purchase)
	{
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		billingClient.consumeAsync(consumeParams, consumePurchaseResponseListener);
	}

	private void acknowledgePurchase(Purchase purchase)
	{

		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		// Any code other than OK counts as an error.
		AcknowledgePurchaseResponseListener listener = billingResult -> {
			if (purchaseCallback != null)
				purchaseCallback.onPurchaseFinished(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK);
		};
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
	}

	/**
	 * On OK it reports success; on any other code it logs the result and token, then reports an
	 * error.
	 */
	private ConsumeResponseListener consumePurchaseResponseListener = (billingResult, purchaseToken) -> {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (purchaseCallback != null)
				purchaseCallback.onPurchaseFinished(false);
		} else {
			FirebaseCrashlytics.getInstance().recordException(new Exception("onConsume fail: " + String.valueOf(billingResult) + " token: " + purchaseToken));
			if (purchaseCallback != null)
				purchaseCallback.onPurchaseFinished(true);
		}
	};

	/**
	 * Receives the results of launchBillingFlow. Non-OK codes, such as a cancelled purchase, are
	 * not passed to purchaseCallback.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& purchases != null) {

			for (Purchase purchase : purchases) {
				boolean verificationOK = PurchaseSecurity.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
				if ( !verificationOK ) {
					if (purchaseCallback != null)
						purchaseCallback.onPurchaseFinished(true);
					return;
				}
				handlePurchase(purchase);
			}
		}
	};

	/**
	 * The callback is stored on each setup, even when skuDetails is null and no flow starts.
	 */
	public void launchPurchase(Activity activity, SkuDetails skuDetails, PurchaseFinishedCallback callback)
	{
		createBillingClient(activity, (BillingResult result) ->
		{
			try {
				this.purchaseCallback = callback;
				if (skuDetails != null) {
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
							.build();
					billingClient.launchBillingFlow(activity, billingFlowParams);
				}
			}catch (Exception e1){ e1.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("LaunchPurchase Fail: " + skuDetails.getSku())); }
		});
	}

	interface BillingClientCallBack {
		void billingClientCreated(BillingResult result);
	}

	interface SkuReceivedCallBack {
		void skuReceived(List<SkuDetails> skuDetails, BillingResult billingResult);
	}

	public interface QueryProductsCallback{
		void onProductsReceived(List<SkuDetails> cbSkuDetailsList, BillingResult result);
	}

	/**
	 * billingClient is kept after endConnection; it is no longer ready, so the next
	 * createBillingClient builds a new one.
	 */
	public void destroy()
	{
		if ( billingClient != null)
			billingClient.endConnection();
	}

	/**
	 * error is true on any failed step and false on success.
	 */
	public interface PurchaseFinishedCallback
	{
		void onPurchaseFinished(boolean error);
	}
}
