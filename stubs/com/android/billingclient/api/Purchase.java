// Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing), which is not served
// here. This is a stand-in, not the library.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A purchase, read from its original JSON. Keys as in Play's purchase record: "purchaseToken" (or
 * "token"), "productId" or the array "productIds", and "purchaseState" with 0 purchased,
 * 1 cancelled, 2 pending.
 */
public final class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** The product ids this purchase covers. */
    List<String> products() {
        List<String> list = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                list.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            list.add(json.optString("productId"));
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** Purchase states, with Play's values. */
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
