/*
 * Passed to openPostWebView; receives an int error code and a data string.
 */
package com.kr.libcommon.listener;

public interface IOpenPostWebViewListener {
    void onPostWebViewData(int errorCode, String data);
}
