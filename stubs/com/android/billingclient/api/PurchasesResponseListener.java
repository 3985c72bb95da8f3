// Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient:billing).
// This is a stand-in, not the library.
package com.android.billingclient.api;

import java.util.List;

/** Receives the answer of {@link BillingClient#queryPurchasesAsync}. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
