// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing).
// This is a stand-in, not the library.
package com.android.billingclient.api;

/** Receives the answer of {@link BillingClient#consumeAsync} with the consumed purchase token. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
