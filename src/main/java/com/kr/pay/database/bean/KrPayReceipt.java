/*
 * Holds one stored receipt: order ids, signature, raw purchase JSON, purchase token and a consumed
 * flag using the Consumed constants. It also holds a free-form JSON string whose "reported" key is
 * read and written through getReported and setReported. That JSON is parsed lazily into
 * mExtendInfoJsonObj and the parsed object is reused afterwards. setExtendInfo replaces only the
 * string and does not reset that cache.
 */
package com.kr.pay.database.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class KrPayReceipt {
    public interface Consumed {
        int NO = 0;
        int YES = 1;
    }


    public interface Reported {
        int NO = 0;
        int YES = 1;
    }

    public static final String KEY_EXTEND_REPORTED = "reported";

    private String mCpOrderId;
    private String mSdkOrderId;
    private String mSignature;
    private String mOriginalJson;
    private String mExtendInfo = "";
    private int mConsumed;
    private String mPurchaseToken;


    /**
     * Cached parse of mExtendInfo, null until getReported parses it successfully or setReported
     * creates it.
     */
    private JSONObject mExtendInfoJsonObj;

    public int getConsumed() {
        return mConsumed;
    }

    public String getCpOrderId() {
        return mCpOrderId;
    }

    public String getExtendInfo() {
        return mExtendInfo;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public int getReported() {
        // The default empty string is not valid JSON, so parsing fails and the cache stays null.
        // NO is then returned, and the parse is tried again on the next call.
        if (mExtendInfoJsonObj == null) {
            try {
                mExtendInfoJsonObj = new JSONObject(mExtendInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mExtendInfoJsonObj != null && mExtendInfoJsonObj.has(KEY_EXTEND_REPORTED)) {
            // A "reported" value that cannot be read as an int also yields NO.
            return mExtendInfoJsonObj.optInt(KEY_EXTEND_REPORTED, Reported.NO);
        }
        return Reported.NO;
    }

    public String getSdkOrderId() {
        return mSdkOrderId;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setConsumed(int consumed) {
        mConsumed = consumed;
    }

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public void setExtendInfo(String extendInfo) {
        mExtendInfo = extendInfo;
    }

    public void setOriginalJson(String originalJson) {
        mOriginalJson = originalJson;
    }

    public void setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public void setReported(int reported) {
        // Without a cached object this starts from an empty one, so keys in an unparsed
        // mExtendInfo are dropped: {"a":1} becomes {"reported":1} unless getReported parsed it
        // first.
        if (mExtendInfoJsonObj == null) {
            mExtendInfoJsonObj = new JSONObject();
        }
        try {
            mExtendInfoJsonObj.put(KEY_EXTEND_REPORTED, reported);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mExtendInfo = mExtendInfoJsonObj.toString();
    }

    public void setSdkOrderId(String sdkOrderId) {
        mSdkOrderId = sdkOrderId;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }
}
