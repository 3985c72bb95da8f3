/*
 * Defines the UI operations that the shared bridge dispatcher asks the hosting web view to
 * perform.
 */
package com.kr.libcommon.webview.common;

public interface KRJsBrideHandler {
    void showTransparentCloseButton(boolean status);
    void enableTouchMode();
    boolean isUiInvalid();
    boolean isTransparentMode();
}
