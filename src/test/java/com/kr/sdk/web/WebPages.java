package com.kr.sdk.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Host;
import host.TestSteps;

/**
 * The page side of the SDK's web views in tests: Robolectric's WebView loads nothing, so a test
 * finds the page's BridgeWebView on screen and plays what a loading page would do.
 */
public final class WebPages {
    private WebPages() {
    }

    /**
     * A fresh run for a page test: the SDK server stand-in started, the app launched to
     * GameActivity, and init done.
     */
    public static GameActivity startInitialised() throws Exception {
        TestSteps.reset();
        GameActivity game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);
        return game;
    }

    /**
     * The web view of the page on screen (the newest showing dialog's, else the top activity's).
     */
    public static BridgeWebView page() {
        int id = Host.app().getResources().getIdentifier("wb_agreement", "id", Host.app().getPackageName());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        return Host.top().findViewById(id);
    }

    /**
     * A page that loads: started on its url, progress 100, finished.
     */
    public static void load(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        ProgressWebViewShadow.setProgress(webView, 100);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Host.idle(100);
    }
}
