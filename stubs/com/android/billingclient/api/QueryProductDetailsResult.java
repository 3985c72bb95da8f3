// Stand-in for Google Play Billing's QueryProductDetailsResult (com.android.billingclient:billing 8.x).
// This is a stand-in, not the library.
package com.android.billingclient.api;

import java.util.List;

/** The product details found for a query. */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
