package com.kr.sdk.web.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The account centre page (INTENT_TYPE_PERSONAL). Its url gets the account-centre parameters it
 * was built with (HttpsParam.packAccountCenterParams) as query parameters; a key the url already
 * carries keeps the url's value. Its bridge is the account bridge
 * (com.kr.sdk.widget.jsbridge.KrJavascriptInterface), registered for bind results while the page
 * is open.
 */
public class PersonalCenterDialog extends KRWebView {
    private final HashMap<String, Object> httpsParams;

    /**
     * @param httpsParams the account-centre parameters; null adds none
     */
    public PersonalCenterDialog(Activity activity, HashMap<String, Object> httpsParams) {
        super(activity);
        this.httpsParams = httpsParams;
    }

    @Override
    public KRWebView setUrl(String url) {
        return super.setUrl(withParams(url, httpsParams));
    }

    /**
     * url with each non-null param the url does not already carry appended, in key order.
     */
    public static String withParams(String url, Map<String, Object> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Set<String> present = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon();
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !present.contains(entry.getKey())) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }

    @Override
    protected void setupJavascriptInterface() {
        mKrJavascriptInterface = new KrJavascriptInterface(wb_agreement.getCallbacks(), wb_agreement, this, "");
        wb_agreement.addJavascriptInterface(mKrJavascriptInterface, BRIDGE_NAME);
        KrJavascriptInterface.attach(wb_agreement);
    }

    @Override
    protected boolean onDismissListener(ActivityPop activityPop) {
        if (wb_agreement != null) {
            KrJavascriptInterface.detach(wb_agreement);
        }
        return super.onDismissListener(activityPop);
    }
}
