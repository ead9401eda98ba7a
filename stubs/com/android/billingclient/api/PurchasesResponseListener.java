/* Stand-in for Play Billing's listener for owned purchases (queryPurchasesAsync). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
