package com.kr.sdk.widget.jsbridge;

import com.google.gson.Gson;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.sdk.entity.BaseResult;

import java.lang.ref.WeakReference;

/**
 * Hands account-binding results to the account page that asked for them. The page that is open
 * registers its web view with attach; handleBind sends the result to its "bindResult" handler.
 */
public class KrJavascriptInterface {
    private static final String TAG = "KrJavascriptInterface";

    private static WeakReference<BridgeWebView> page = new WeakReference<>(null);

    public static void attach(BridgeWebView webView) {
        page = new WeakReference<>(webView);
    }

    public static void handleBind(BaseResult result) {
        BridgeWebView webView = page.get();
        if (webView == null) {
            CpLogger.w(TAG, "bind result with no account page open");
            return;
        }
        String json = new Gson().toJson(result);
        ThreadManager.runOnUiThread(() -> webView.callHandler("bindResult", json, null));
    }
}
