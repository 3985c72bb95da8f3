// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not
// served here. This is a stand-in, not the library. It connects, returns product details for the
// valid ids it is asked, and answers every purchase unpaid: it has no way to complete a payment. Only a
// test, with its own PurchaseFlow, can make a flow end in purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The billing connection. Every answer is delivered on the main looper. The client remembers the
 * purchases its flows delivered until they are consumed; queryPurchasesAsync returns them.
 */
public final class BillingClient {

    /** Play's response codes. */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    /** Connection states. */
    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /** Product types. */
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Decides how a launched billing flow ends. The stand-in's own flow, {@link #UNPAID}, ends every
     * flow with BILLING_UNAVAILABLE and no purchase. A test may install its own with
     * {@link #setPurchaseFlow}.
     */
    public interface PurchaseFlow {
        /**
         * Runs on the main looper after launchBillingFlow returned OK. Adds the purchases the flow
         * ends with to {@code purchases} and returns the result given to onPurchasesUpdated.
         */
        BillingResult onFlow(Activity activity, BillingFlowParams params, List<Purchase> purchases);
    }

    /** The stand-in's only flow: no payment method, so nothing is bought. */
    public static final PurchaseFlow UNPAID = (activity, params, purchases) -> result(
            BillingResponseCode.BILLING_UNAVAILABLE, "No payment method (stand-in)");

    private static volatile PurchaseFlow purchaseFlow = UNPAID;

    /** Installs the flow used by later launches; null puts back {@link #UNPAID}. */
    public static void setPurchaseFlow(PurchaseFlow flow) {
        purchaseFlow = flow == null ? UNPAID : flow;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;
    /** Unconsumed purchases by token, with their product type. */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private final Map<String, String> ownedType = new LinkedHashMap<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /** Connects; the listener hears OK on the main looper. */
    public void startConnection(BillingClientStateListener stateListener) {
        if (isReady()) {
            mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        if (connectionState == ConnectionState.CONNECTING) {
            mainHandler.post(() -> stateListener.onBillingSetupFinished(result(
                    BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting")));
            return;
        }
        if (connectionState == ConnectionState.CLOSED) {
            mainHandler.post(() -> stateListener.onBillingSetupFinished(result(
                    BillingResponseCode.DEVELOPER_ERROR, "Client was already closed")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) {
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Answers details for every asked product id that Play could list: an id of lowercase letters,
     * digits, '_' and '.', starting with a letter or digit. Other ids match nothing.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        if (!isReady()) {
            mainHandler.post(() -> responseListener.onProductDetailsResponse(disconnected(),
                    new QueryProductDetailsResult(new ArrayList<>())));
            return;
        }
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (product.getProductId().matches("[a-z0-9][a-z0-9_.]*")) {
                list.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(list)));
    }

    /**
     * Starts a flow: returns OK, then the installed {@link PurchaseFlow} ends it through
     * onPurchasesUpdated on the main looper. A product still owned (unconsumed) ends with
     * ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        if (activity == null || params == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Activity and params are required");
        }
        ProductDetails first = params.getProductDetailsParamsList().get(0).getProductDetails();
        final PurchaseFlow flow = purchaseFlow;
        mainHandler.post(() -> {
            if (isOwned(first.getProductId())) {
                deliver(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            BillingResult result = flow.onFlow(activity, params, purchases);
            if (result.getResponseCode() != BillingResponseCode.OK) {
                deliver(result, null);
                return;
            }
            synchronized (owned) {
                for (Purchase purchase : purchases) {
                    int state = purchase.getPurchaseState();
                    if (state == Purchase.PurchaseState.PURCHASED || state == Purchase.PurchaseState.PENDING) {
                        owned.put(purchase.getPurchaseToken(), purchase);
                        ownedType.put(purchase.getPurchaseToken(), first.getProductType());
                    }
                }
            }
            deliver(result, purchases);
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Answers the unconsumed purchases of the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!isReady()) {
            mainHandler.post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                if (params.getProductType().equals(ownedType.get(entry.getKey()))) {
                    list.add(entry.getValue());
                }
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    /** Consumes a purchased item by token: OK, or ITEM_NOT_OWNED for an unknown or pending one. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        if (!isReady()) {
            mainHandler.post(() -> responseListener.onConsumeResponse(disconnected(), token));
            return;
        }
        BillingResult answer;
        synchronized (owned) {
            Purchase purchase = owned.get(token);
            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                owned.remove(token);
                ownedType.remove(token);
                answer = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, token));
    }

    private boolean isOwned(String productId) {
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                if (purchase.products().contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deliver(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }
}
