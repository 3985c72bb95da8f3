package com.kr.libcommon.widget.jsbridge;

/**
 * Receives the page's answer to a BridgeWebView.callHandler call, on the main thread.
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
