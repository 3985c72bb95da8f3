/*
 * Declares an empty abstract class that has no members of its own.
 */
package com.kr.libcommon.webview;

public abstract class WebViewBase {
}
