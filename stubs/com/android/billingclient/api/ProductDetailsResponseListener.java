// Stand-in for Google Play Billing's ProductDetailsResponseListener (com.android.billingclient:billing,
// the 8.x form taking a QueryProductDetailsResult). This is a stand-in, not the library.
package com.android.billingclient.api;

/** Receives the answer of {@link BillingClient#queryProductDetailsAsync}. */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
