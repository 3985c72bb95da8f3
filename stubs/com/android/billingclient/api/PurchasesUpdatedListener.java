// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing).
// This is a stand-in, not the library.
package com.android.billingclient.api;

import java.util.List;

/** Receives the end of a billing flow started by {@link BillingClient#launchBillingFlow}. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
