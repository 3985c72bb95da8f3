/*
 * Single no-argument callback, registered through IPluginLogic.setCloseWebViewListener.
 */
package com.kr.libcommon.listener;

public interface ICloseWebViewListener {
    void onWebViewCloseCB();
}
