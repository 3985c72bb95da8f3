/*
 * Keeps one account page at a time in a static weak reference that all instances share: attach
 * replaces it, detach clears it only for the same web view, and handleBind sends a result to that
 * page. A result that arrives before any attach, or after the page is detached or collected, is
 * only logged. The instance methods run on the JavaScript bridge thread. Each one finds its host
 * through the dialog's activity, runs the call when a host exists, and always answers "".
 */
package com.kr.sdk.widget.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.web.KRWebView;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.web.KRWebViewActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Hands account-binding results to the account page that asked for them. The page that is open
 * registers its web view with attach; handleBind sends the result to its "bindResult" handler.
 * <p>
 * As an instance it is the account page's bridge: the page bridge of KRWebView plus the account
 * calls (bindAccount, logout, switchAccount, cancelAccountSuccess, updateMarketingConsent), which
 * go to the hosting web activity. Each answers the page's callback with "".
 */
public class KrJavascriptInterface extends com.kr.libcommon.web.KrJavascriptInterface {
    private static final String TAG = "KrJavascriptInterface";

    /**
     * Weak, so a page that was never detached does not keep its web view alive. It starts empty,
     * so handleBind before the first attach only logs a warning.
     */
    private static WeakReference<BridgeWebView> page = new WeakReference<>(null);

    private final KRWebView dialog;

    public KrJavascriptInterface(Map<String, OnBridgeCallback> jsHandlers, BridgeWebView webView, KRWebView dialog,
                                 String otherParamsJsonStr) {
        super(jsHandlers, webView, dialog, otherParamsJsonStr);
        this.dialog = dialog;
    }

    public static void attach(BridgeWebView webView) {
        // A second attach replaces the first, and the earlier page then gets no bind results.
        page = new WeakReference<>(webView);
    }

    /**
     * Forgets the page if it is the one attached.
     */
    public static void detach(BridgeWebView webView) {
        // The identity check means that a late detach from a dismissed page does not clear a newer
        // page attached after it.
        if (page.get() == webView) {
            page = new WeakReference<>(null);
        }
    }

    public static void handleBind(BaseResult result) {
        // Read once into a local, so the posted lambda holds the web view even if the reference is
        // cleared before it runs.
        BridgeWebView webView = page.get();
        if (webView == null) {
            CpLogger.w(TAG, "bind result with no account page open");
            return;
        }
        // The result is serialized on the calling thread. Only the handler call is posted, because
        // WebView calls belong on the UI thread.
        String json = new Gson().toJson(result);
        ThreadManager.runOnUiThread(() -> webView.callHandler("bindResult", json, null));
    }

    /**
     * data names the platform: "Google", "Facebook", "Twitter", "Naver" or "Line", plain, as a
     * JSON string, or as {"type": ...}.
     */
    @JavascriptInterface
    public void bindAccount(String data, String jsCallback) {
        CpLogger.i(TAG, "bindAccount: " + data);
        String platform = platformOf(data);
        IWebViewBinderCall host = binderHost();
        if (host != null && !TextUtils.isEmpty(platform)) {
            // Only this call is posted to the UI thread. An empty platform, such as {} with no
            // "type", binds nothing, but the page still gets "".
            ThreadManager.runOnUiThread(() -> host.bindAccount(platform));
        }
        mWebView.sendResponse("", jsCallback);
    }

    @JavascriptInterface
    public void logout(String data, String jsCallback) {
        CpLogger.i(TAG, "logout");
        IWebViewBinderCall host = binderHost();
        if (host != null) {
            // Runs directly on the bridge thread, unlike bindAccount.
            host.logout();
        }
        mWebView.sendResponse("", jsCallback);
    }

    @JavascriptInterface
    public void switchAccount(String data, String jsCallback) {
        CpLogger.i(TAG, "switchAccount");
        KRWebViewActivity host = webActivity();
        if (host != null) {
            host.switchAccount();
        }
        mWebView.sendResponse("", jsCallback);
    }

    @JavascriptInterface
    public void cancelAccountSuccess(String data, String jsCallback) {
        CpLogger.i(TAG, "cancelAccountSuccess");
        KRWebViewActivity host = webActivity();
        if (host != null) {
            host.cancelAccountSuccess();
        }
        mWebView.sendResponse("", jsCallback);
    }

    @JavascriptInterface
    public void updateMarketingConsent(String data, String jsCallback) {
        CpLogger.i(TAG, "updateMarketingConsent");
        KRWebViewActivity host = webActivity();
        if (host != null) {
            host.updateMarketingConsent();
        }
        mWebView.sendResponse("", jsCallback);
    }

    /**
     * Examples: " Google " trims to "Google", "\"Line\"" gives Line through Gson, {"type":"Naver"}
     * gives Naver, {"x":1} gives "", and an unparsable "{" is caught and gives "".
     */
    static String platformOf(String data) {
        if (data == null) {
            return "";
        }
        String text = data.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).optString("type");
            }
            if (text.startsWith("\"")) {
                String value = new Gson().fromJson(text, String.class);
                return value == null ? "" : value;
            }
        } catch (Exception e) {
            CpLogger.e(TAG, "bindAccount: unreadable platform " + data);
            return "";
        }
        return text;
    }

    private IWebViewBinderCall binderHost() {
        // Null when there is no dialog or its activity does not implement IWebViewBinderCall, and
        // the caller then skips the call.
        Activity activity = dialog == null ? null : dialog.mActivity;
        return activity instanceof IWebViewBinderCall ? (IWebViewBinderCall) activity : null;
    }

    private KRWebViewActivity webActivity() {
        Activity activity = dialog == null ? null : dialog.mActivity;
        return activity instanceof KRWebViewActivity ? (KRWebViewActivity) activity : null;
    }
}
