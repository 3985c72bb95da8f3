/*
 * Passed to initializePostWebView; same code-and-data shape as IOpenPostWebViewListener.
 */
package com.kr.libcommon.listener;

public interface IinitializePostWebViewListener {
    void onPostWebViewData(int errorCode, String data);
}
