package com.kr.sdk.web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView with the load progress a page reports (WebView.getProgress), which the
 * SDK reads to tell a finished page from a partial one. Tests using WebPages.load add it with
 * {@code @Config(shadows = ProgressWebViewShadow.class)}.
 */
@Implements(WebView.class)
public class ProgressWebViewShadow extends ShadowWebView {
    private int progress;

    @Implementation
    protected int getProgress() {
        return progress;
    }

    public static void setProgress(WebView webView, int progress) {
        ((ProgressWebViewShadow) Shadow.extract(webView)).progress = progress;
    }
}
