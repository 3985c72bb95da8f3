package com.kr.sdk.web.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kr.libcommon.tools.CpLogger;
import com.kr.sdk.tools.KRWebViewActivityManager;

/**
 * Receives com.kr.webview.CLOSE_WEBVIEW (sent by PluginUtils.closeWebView) and finishes the web
 * activities opened with the open type in the extra "msg". Each web activity registers one while
 * it lives; an empty type closes nothing.
 */
public class CloseWebViewBroadcast extends BroadcastReceiver {
    public static final String ACTION_CLOSE_WEBVIEW = "com.kr.webview.CLOSE_WEBVIEW";
    public static final String EXTRA_MSG = "msg";
    private static final String TAG = "CloseWebViewBroadcast";

    public CloseWebViewBroadcast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_CLOSE_WEBVIEW.equals(intent.getAction())) {
            return;
        }
        String openType = intent.getStringExtra(EXTRA_MSG);
        if (TextUtils.isEmpty(openType)) {
            return;
        }
        int closed = KRWebViewActivityManager.closeByType(openType);
        CpLogger.i(TAG, "close web view " + openType + ": " + closed + " closed");
    }
}
