// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing), which is not
// served here. This is a stand-in, not the library: its details are computed from the product id.
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

/**
 * A product's store listing. The stand-in derives the name and description from the product id and
 * prices a one-time product from the id's hash: 0.99 to 99.99 in the device locale's currency
 * (USD when the locale has none), or 100 to 10000 for currencies without minor units.
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.name = nameFromId(productId);
        this.description = name + " (" + productId + ")";
        this.oneTimePurchaseOfferDetails = BillingClient.ProductType.INAPP.equals(productType)
                ? OneTimePurchaseOfferDetails.forProduct(productId) : null;
    }

    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The one-time offer, or null for a product that is not one-time (INAPP). */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** "com.game.gem_pack_60" gives "Gem Pack 60": the last dotted part, words capitalised. */
    private static String nameFromId(String id) {
        String last = id.substring(id.lastIndexOf('.') + 1);
        StringBuilder sb = new StringBuilder();
        for (String word : last.split("[_\\-\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.length() == 0 ? id : sb.toString();
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='" + productType + "', name='" + name
                + "', offer=" + oneTimePurchaseOfferDetails + "}";
    }

    /** Price of a one-time product. */
    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        private OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        static OneTimePurchaseOfferDetails forProduct(String productId) {
            Currency currency;
            try {
                currency = Currency.getInstance(Locale.getDefault());
            } catch (IllegalArgumentException | NullPointerException e) {
                currency = Currency.getInstance("USD");
            }
            long tier = Math.floorMod(productId.hashCode(), 100) + 1;
            long micros = currency.getDefaultFractionDigits() == 0
                    ? tier * 100L * 1_000_000L
                    : tier * 1_000_000L - 10_000L;
            return new OneTimePurchaseOfferDetails(micros, currency.getCurrencyCode());
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        @Override
        public String toString() {
            return priceCurrencyCode + " " + priceAmountMicros + " micros";
        }
    }
}
