/*
 * Exposes the native methods that JavaScript inside a BridgeWebView can call while it is shown by
 * a KRWebViewDialog. close_webview dismisses that dialog. nativeInvoke hands the request to a
 * shared KRJsBridgeCommon dispatcher and passes this object as the handler, so the dispatcher
 * calls back into the four overridden UI methods below. new_openPage reads a JSON request and
 * opens its URL either in another in-app web view or in the external browser, and reports
 * analytics events along the way.
 */
package com.kr.libcommon.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.webview.common.KRJsBrideHandler;
import com.kr.libcommon.webview.common.KRJsBridgeCommon;
import com.kr.libcommon.webview.eventchannel.IKRWebViewEventChannel;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KRWebViewJsBridge extends BridgeWebView.BaseJavascriptInterface implements KRJsBrideHandler{
    private static final String TAG = "KRWebViewJsBridge";
    private final IKRWebViewEventChannel eventChannel;
    protected BridgeWebView mWebView;
    private KRWebViewDialog mDialog;
    private final KRJsBridgeCommon krJsBridgeCommon = new KRJsBridgeCommon();

    /**
     * The dialog must be non-null here, because its event channel is read at once and stored for
     * the bridge's lifetime.
     */
    public KRWebViewJsBridge(Map<String, OnBridgeCallback> callBackMap, BridgeWebView wv, KRWebViewDialog dialog) {
        super(callBackMap);
        mWebView = wv;
        mDialog = dialog;
        eventChannel = mDialog.getEventChannel();
    }

    /**
     * Returns the same fixed text whatever data the page sends.
     */
    @Override
    public String send(String data) {
        return "it is default response";
    }

    @JavascriptInterface
    public void close_webview(String type, String callBackFuncId) {
        CpLogger.i(TAG, "WebView call native: close_webview");
        // JavascriptInterface methods are not called on the main thread, so the dismiss is posted
        // to the UI thread.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @JavascriptInterface
    public void nativeInvoke(String json, String callBackFuncId) {
        CpLogger.i(TAG, "WebView call native: nativeInvoke: " + json);
        // Passing this as the handler lets the shared dispatcher reach the dialog and web view
        // through the methods below.
        krJsBridgeCommon.nativeInvoke(json, callBackFuncId, mWebView, this);
    }

    @Override
    public void showTransparentCloseButton(boolean enabled) {
        mDialog.showTransparentCloseButton(enabled);
    }

    @Override
    public void enableTouchMode() {
        // The web view is first made focusable in touch mode so that the following focus request
        // can succeed.
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocusFromTouch();
    }

    @Override
    public boolean isUiInvalid() {
        return mDialog == null;
    }

    @Override
    public boolean isTransparentMode() {
        return mDialog.isHeadVisibility();
    }

    @JavascriptInterface
    public void new_openPage(String json, String callBackFuncId) {
        CpLogger.i(TAG, "WebView call native: new_openPage:" + json);
        // The open event is reported before any validation, so it is counted even for requests
        // that are dropped below.
        EventsReportedUtil.getInstance().gameOpenWebView();
        try {
            Activity activity = mDialog.getActivity();
            if (activity == null) {
                return;
            }
            JSONObject paramJson = new JSONObject(json);
            // A request without a url returns silently, with no reply to the page.
            if (!paramJson.has("url")) {
                return;
            }

            String url = paramJson.getString("url");
            // getString throws when "type" is absent, and the catch below swallows it, so a
            // missing type ends the same way as an empty one.
            String openBy = paramJson.getString("type");
            String identifier = paramJson.optString("identifier");
            if (TextUtils.isEmpty(openBy)) {
                return;
            }

            // When the request gives no identifier, the current dialog's identifier is used
            // instead.
            if (TextUtils.isEmpty(identifier)) {
                if (mDialog != null && mDialog.getWebViewInfo() != null) {
                    identifier = mDialog.getWebViewInfo().getIdentifier();
                }
            }

            // The new page inherits the current page's show-in-dialog setting.
            boolean isDialogNav = false;
            if (mDialog != null && mDialog.getWebViewInfo() != null) {
                isDialogNav = mDialog.getWebViewInfo().isShowInDialog();
            }

            // Only the exact value "webView" opens in-app. Any other non-empty type, such as
            // "browser", goes to the external browser.
            if (openBy.equals("webView")) {
                OpenKrWebViewUtil.openNormalKrWebView(activity, 0, 0, "",
                        url, identifier, "", "INTENT_TYPE_SDK_NORMAL",
                        true, false, isDialogNav, throwable -> true);
            } else {
                try {
                    CommonUtils.jumpUriToBrowser(activity, url);
                    EventsReportedUtil.getInstance().gameOpenWebViewSucc("6", "1");
                } catch (Exception e) {
                    EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "1", "-1", e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
