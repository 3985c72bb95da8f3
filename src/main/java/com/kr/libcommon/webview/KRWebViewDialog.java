/*
 * Shows a web page over the game activity in a dialog. The constructor builds the views and
 * configures the WebView, its clients and the JS bridge. show() registers the dialog and, on the
 * first show only, loads the URL and arms the timed transparent close button. The WebView clients
 * record whether the page's own URL failed (webIsError), which page-finish and refresh then read.
 * dismiss() unregisters on every call but destroys the WebView only once, guarded by released.
 * Back, refresh and show all check released before touching the WebView.
 */
package com.kr.libcommon.webview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.URLComparator;
import com.kr.libcommon.web.KRWebView;
import com.kr.libcommon.webview.eventchannel.IKRWebViewEventChannel;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

/**
 * A web page shown in a full-screen dialog over the game activity itself (no separate activity),
 * used when the game asks for showInDialog. It uses the layout kr_channel_dialog_webview and the
 * KRWebViewJsBridge bridge, registers with KRWebViewDialogManager while shown, and is closed by
 * its close buttons, back without history, the page's close_webview, or CloseWebView.
 */
public class KRWebViewDialog extends Dialog implements View.OnClickListener, IKRWebViewEventChannel {
    private static final String TAG = "krsdk.KRWebViewDialog";
    /**
     * Name under which the page's scripts reach the KRWebViewJsBridge object added in buildViews.
     */
    public static final String BRIDGE_NAME = "WebViewJavascriptBridge";
    /**
     * A transparent page that is still loading after this many milliseconds gets its transparent
     * close button.
     */
    private static final int TRANS_CLOSE_SHOW = 3000;

    private final Activity mActivity;
    private final WebViewInfo mWebViewInfo;
    /**
     * Bound to the main looper, so the delayed transparent-close check always runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BridgeWebView mWebView;
    private View topBar;
    private View lineView;
    private View ivGoBack;
    private View ivClose;
    private View ivRefresh;
    private View ivTransClose;
    private View errorTips;
    private ProgressBar progressBar;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set by onLoadError when the page's own URL fails and read when loading finishes and on
     * refresh. Only a refresh clears it.
     */
    private boolean webIsError;
    /**
     * True once dismiss has destroyed the WebView; it keeps show, back and refresh from using the
     * WebView afterwards.
     */
    private boolean released;
    /**
     * Limits loading to the first show, so a dialog that is hidden and shown again keeps its page.
     */
    private boolean loaded;

    public KRWebViewDialog(Activity activity, WebViewInfo webViewInfo) {
        // The translucent full-screen theme lets a transparent page show the game beneath it.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mActivity = activity;
        mWebViewInfo = webViewInfo;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        buildViews();
    }

    /**
     * The layout must contain every id looked up below except iv_trans_close, which is the only
     * view checked for null.
     */
    private View find(String idName) {
        return findViewById(ResourcesUtil.getIdId(mActivity, idName));
    }

    private void buildViews() {
        setContentView(ResourcesUtil.getLayoutId(mActivity, "kr_channel_dialog_webview"));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        boolean head = isHeadVisibility();
        // Without a header, the root and the WebView are transparent so the game shows through;
        // with a header, both get a light gray fill.
        int background = head ? Color.parseColor("#F9F9F9") : Color.TRANSPARENT;
        find("ll_web_root").setBackgroundColor(background);
        topBar = find("topBarContainer");
        lineView = find("lineView");
        progressBar = (ProgressBar) find("progressbar");
        ((TextView) find("center_error_tips")).setText(ResourcesUtil.getString(mActivity, "kr_network_connection_failure"));
        errorTips = find("tv_erro_tips");
        fullscreenContainer = (FrameLayout) find("fullscreen_container");
        TextView title = (TextView) find("titleTv");
        title.setText(mWebViewInfo.getWebViewTitle() == null ? "" : mWebViewInfo.getWebViewTitle());
        ivGoBack = find("iv_goback");
        ivClose = find("iv_close");
        ivRefresh = find("iv_refresh");
        ivTransClose = find("iv_trans_close");
        ivGoBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivRefresh.setVisibility(mWebViewInfo.getRefreshButtonShowed() ? View.VISIBLE : View.GONE);
        if (ivTransClose != null) {
            ivTransClose.setOnClickListener(this);
        }
        topBar.setVisibility(head ? View.VISIBLE : View.GONE);
        lineView.setVisibility(head ? View.VISIBLE : View.GONE);
        // The progress bar appears only with the header, and onProgressChanged also returns early
        // while the top bar is hidden.
        progressBar.setVisibility(head ? View.VISIBLE : View.GONE);

        mWebView = (BridgeWebView) find("wb_agreement");
        mWebView.setBackgroundColor(background);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Each load fetches from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // A fixed 100% text zoom keeps the page layout independent of the system font-size
        // setting.
        settings.setTextZoom(100);
        mWebView.setGson(new Gson());
        // The bridge is handed this dialog so page calls can act on it, for example to close it.
        mWebView.addJavascriptInterface(new KRWebViewJsBridge(mWebView.getCallbacks(), mWebView, this), BRIDGE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new load hides the error tips, but webIsError is not reset here. After a
                // main-URL failure the flag stays set until refresh.
                errorTips.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page has finished, so the pending timed check for the transparent close
                // button is cancelled.
                mHandler.removeCallbacks(showTransCloseRunnable);
                // After a main-URL failure the tips show, and a transparent page also gets its
                // close button so the user can leave. On success the button is hidden unless it
                // was asked to stay.
                if (webIsError) {
                    errorTips.setVisibility(View.VISIBLE);
                    if (!isHeadVisibility()) {
                        showTransparentCloseButton(true);
                    }
                } else if (!mWebViewInfo.getTransparentCloseButtonAlwaysShowed()) {
                    showTransparentCloseButton(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onLoadError(failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Uri uri = request.getUrl();
                if (uri != null) {
                    onLoadError(uri.toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (topBar.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Hidden once progress reaches KRWebView.PROGRESS_FINISH, shown below that value.
                progressBar.setVisibility(newProgress >= KRWebView.PROGRESS_FINISH ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen content such as video takes the WebView's place in
                // fullscreen_container. The callback is kept so the WebView can be told when that
                // content is hidden.
                customView = view;
                customViewCallback = callback;
                fullscreenContainer.addView(view);
                fullscreenContainer.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    /**
     * Only a failure of the page's own URL counts; failing subresources are ignored.
     */
    private void onLoadError(String failingUrl, int code, String description) {
        CpLogger.d(TAG, "load error " + code + " " + description);
        if (!TextUtils.isEmpty(failingUrl) && URLComparator.areEqual(failingUrl, mWebViewInfo.getUrl())) {
            webIsError = true;
        }
    }

    /**
     * Works even when no custom view is showing: the container is still hidden and the WebView
     * shown. The callback is cleared after use, so it is told at most once per shown view.
     */
    private void hideCustomView() {
        if (customView != null) {
            fullscreenContainer.removeView(customView);
            customView = null;
        }
        fullscreenContainer.setVisibility(View.GONE);
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * Runs TRANS_CLOSE_SHOW ms after the first show and shows the button only if progress is still
     * below finish. onPageFinished removes it sooner when the page completes.
     */
    private final Runnable showTransCloseRunnable = () -> {
        if (mWebView != null && mWebView.getProgress() < KRWebView.PROGRESS_FINISH) {
            showTransparentCloseButton(true);
        }
    };

    /**
     * Shows the dialog and loads the page; nothing happens on a finishing or destroyed activity.
     */
    @Override
    public void show() {
        // released also blocks a show after dismiss, because by then the WebView has been
        // destroyed.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || released) {
            return;
        }
        super.show();
        KRWebViewDialogManager.register(this);
        if (!loaded) {
            loaded = true;
            // The timer is armed only for transparent pages, since a page with a header always has
            // its header close button.
            if (!isHeadVisibility()) {
                if (mWebViewInfo.getTransparentCloseButtonAlwaysShowed()) {
                    showTransparentCloseButton(true);
                } else {
                    mHandler.postDelayed(showTransCloseRunnable, TRANS_CLOSE_SHOW);
                }
            }
            mWebView.loadUrl(mWebViewInfo.getUrl());
        }
    }

    /**
     * Closes the dialog and releases the WebView. Safe to call more than once.
     */
    @Override
    public void dismiss() {
        // Unregistering and removing the timer happen on every call, even after the WebView is
        // released.
        KRWebViewDialogManager.unregister(this);
        mHandler.removeCallbacks(showTransCloseRunnable);
        if (!released && mWebView != null) {
            released = true;
            // Any fullscreen view is taken down first, so its callback is notified while the
            // WebView still exists.
            hideCustomView();
            mWebView.stopLoading();
            mWebView.clearHistory();
            // destroy leaves the WebView unusable, so stopLoading and clearHistory come first. The
            // released flag keeps this block from running twice.
            mWebView.destroy();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen content, then walks page history, and closes the dialog
        // only when there is nothing left to go back to.
        if (customView != null) {
            hideCustomView();
        } else if (mWebView != null && !released && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivGoBack) {
            onBackPressed();
        } else if (v == ivClose || v == ivTransClose) {
            dismiss();
        } else if (v == ivRefresh && mWebView != null && !released) {
            // A working page with a current URL is reloaded as is. After a main-URL failure, or
            // when no URL is loaded, the info URL is loaded afresh: with webIsError true,
            // reloadCurrent is false and loadUrl retries from the start.
            boolean reloadCurrent = !webIsError && !TextUtils.isEmpty(mWebView.getUrl());
            webIsError = false;
            if (reloadCurrent) {
                mWebView.reload();
            } else {
                mWebView.loadUrl(mWebViewInfo.getUrl());
            }
        }
    }

    public IKRWebViewEventChannel getEventChannel() {
        return this;
    }

    /**
     * Does nothing when the layout has no transparent close button.
     */
    public void showTransparentCloseButton(boolean show) {
        if (ivTransClose != null) {
            ivTransClose.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when the info's head visibility is VISIBLE, which OpenKrWebViewUtil sets when
     * titleBarType is 0.
     */
    public boolean isHeadVisibility() {
        return mWebViewInfo.getHeadVisibility() == View.VISIBLE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public WebViewInfo getWebViewInfo() {
        return mWebViewInfo;
    }
}
