/*
 * Stand-in for Play Billing's purchase-history listener. The history comes as Purchase objects
 * here (the app never reads the records).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
	void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchaseHistoryRecords);
}
