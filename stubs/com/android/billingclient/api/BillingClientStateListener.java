// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient:billing).
// This is a stand-in, not the library.
package com.android.billingclient.api;

/** Told when a connection started by {@link BillingClient#startConnection} is set up or lost. */
public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
