/*
 * Shows a web page in a popup dialog, with an optional title bar (back, close, refresh), a
 * progress bar, an error tip and a transparent close button that appears when loading is slow.
 * initView reads the builder setters, configures the WebView, adds the JS bridge unless
 * third-party auth mode is on, attaches the WebViewClient and WebChromeClient, and loads url, so
 * those setters only take effect if called before initView runs. The WebViewClient callbacks share
 * mWebIsError and mWebIsStarted: an error on the main url sets the error flag and notifies
 * KrWebViewShowListener, and onPageFinished then shows either the error tip or reports success.
 * Showing saves and changes the activity orientation; dismissing destroys the WebView, abandons
 * audio focus and restores that orientation.
 */
package com.kr.libcommon.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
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
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.dialog.CommonPop;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.pop.BaseViewShow;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.URLComparator;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

public class KRWebView extends CommonPop implements View.OnClickListener {
    /**
     * Page-type keys for setRealNamePageType; each selects a title, and the bizsiren type also
     * turns about:blank navigation into a history step back.
     */
    public static final String PAGE_TYPE_PARENTAL_VERIFICATION = "parentalVerification";
    public static final String PAGE_TYPE_PARENTAL_VERIFICATION_CONFIRM = "parentalVerificationConfirm";
    public static final String PAGE_TYPE_BIZSIREN_AGE_VERIFICATION = "bizsirenAgeVerification";
    public static final String PAGE_TYPE_SDK_AGE_VERIFICATION = "sdkAgeVerification";
    /**
     * WebView progress value that means fully loaded; success in onPageFinished and the slow-load
     * close button both compare against it.
     */
    public static final int PROGRESS_FINISH = 100;

    private final static String TAG = "krsdk.KRWebView";
    /**
     * Name under which KrJavascriptInterface is exposed to page scripts in
     * setupJavascriptInterface.
     */
    public static final String BRIDGE_NAME = "WebViewJavascriptBridge";

    /**
     * Ids resolved by name in initView and compared in onClick to dispatch taps; they stay 0 until
     * initView runs.
     */
    private int iv_refresh_id;
    private int iv_goback_id;
    private int iv_trans_close_id;

    private int tv_title_id;
    private int iv_close_id;
    /**
     * View.VISIBLE shows the title bar on an opaque background; any other value hides it, uses a
     * transparent background and turns on the transparent close button handling.
     */
    private int headVisibility;
    private boolean refreshButtonShowed = true;
    /**
     * When true the transparent close button is shown from the start and stays after a successful
     * load; when false it only appears after the TRANS_CLOSE_SHOW timeout and is hidden on
     * success.
     */
    private boolean transparentCloseButtonAlwaysShowed;
    private View lineView;
    private View rl_title;
    private View iv_refresh;
    private View iv_goback;
    private View iv_close;
    private View iv_trans_close;
    private View tv_erro_tips;
    /**
     * When set, the back button closes directly, and closeDialog calls logout on the host activity
     * if it implements IWebViewBinderCall.
     */
    private boolean logOut;
    private View mRootView;

    /**
     * 网页加载是否出错的标志
     * */
    private boolean mWebIsError = false;
    /**
     * 网页是否已开始加载
     * */
    private boolean mWebIsStarted = false;

    /**
     * Main-looper handler that owns the delayed showTransCloseRunnable, so stopTransCloseTimeOut
     * can remove it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the view the page asks to show fullscreen (such as video) while the WebView is hidden;
     * filled by showFullScreen and emptied by hideFullScreen.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FileChooser fileChooser;

    private String viewTitle = "";
    /**
     * In the default mode 1 means portrait and any other value landscape; with
     * noNeedHandleOrientation it is a raw ActivityInfo orientation constant.
     */
    private Integer orientation = 0;

    /**
     * Delay in milliseconds (3 s) before the transparent close button appears on a page that is
     * still loading.
     */
    private static final int TRANS_CLOSE_SHOW = 3000;
    protected BridgeWebView wb_agreement;
    protected KrJavascriptInterface mKrJavascriptInterface;
    private ProgressBar progressBar;
    private TextView tv_title;
    /**
     * Activity orientation saved by handleOrientation when shown and put back by
     * setDefaultOrientation on dismiss.
     */
    private int defaultOrientation;

    private String url;

    /**
     * Passed unchanged to the KrJavascriptInterface constructor; unused in third-party auth mode.
     */
    private String otherParamsJsonStr = "";
    /**
     * Scene id from setPageReady, handed to the close/back listener together with
     * realNamePageType.
     */
    private String pageSenceId = "";
    private String realNamePageType = "";
    private boolean ageVerificationPageLeave = false;
    private boolean noNeedHandleOrientation = false;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /**
     * Read only in initView and safeUrlForLog, so it must be set before the popup is shown.
     */
    private boolean thirdPartyAuthMode;
    /**
     * Asked first in shouldOverrideUrlLoading; returning true stops the WebView from loading that
     * url.
     */
    private NavigationListener navigationListener;

    public KrJavascriptInterface getKrJavascriptInterface() {
        return mKrJavascriptInterface;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    /**
     * Only stores the text; initView copies it to the title view once, so later changes should go
     * through setWebViewTitle.
     */
    public KRWebView setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
        return this;
    }

    public KRWebView setHeadVisibility(int headVisibility) {
        this.headVisibility = headVisibility;
        return this;
    }

    public KRWebView setRefreshButtonShowed(boolean refreshButtonShowed) {
        this.refreshButtonShowed = refreshButtonShowed;
        return this;
    }

    public KRWebView setTransparentCloseButtonAlwaysShowed(boolean transparentCloseButtonAlwaysShowed) {
        this.transparentCloseButtonAlwaysShowed = transparentCloseButtonAlwaysShowed;
        return this;
    }

    /**
     * Applied in handleOrientation when the popup is shown; how the value is read depends on
     * noNeedHandleOrientation.
     */
    public KRWebView setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public KRWebView setOtherParams(String otherParamsJsonStr) {
        this.otherParamsJsonStr = otherParamsJsonStr;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public KRWebView setUrl(String url) {
        this.url = url;
        return this;
    }

    public KRWebView setThirdPartyAuthMode(boolean thirdPartyAuthMode) {
        this.thirdPartyAuthMode = thirdPartyAuthMode;
        return this;
    }

    public KRWebView setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
        return this;
    }

    public KRWebView(Context context) {
        super(context);
    }

    public boolean isLogOut() {
        return logOut;
    }

    public void setLogOut(boolean logOut) {
        this.logOut = logOut;
    }

    @Override
    protected FrameLayout viewLayout() {
        // Root container is an empty match-parent frame; the content comes from the layout named
        // in getLayoutId.
        return BaseViewShow.emptyMatchParent(context);
    }

    @Override
    protected int getLayoutId() {
        // Layout is looked up by name at runtime, so it must contain every id initView looks up by
        // name.
        return ResourcesUtil.getLayoutId(mActivity, "kr_channel_dialog_webview");
    }

    @Override
    protected int getClickThroughViewId() {
        // The transparent close button's id is reported to the base as the click-through view.
        return  ResourcesUtil.getIdId(mActivity, "iv_trans_close");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mRootView = findViewById(ResourcesUtil.getIdId(getContext(), "ll_web_root"));
        // Opaque background with a head, transparent background without one, so a headless page
        // shows what lies behind it.
        mRootView.setBackgroundColor(headVisibility == View.VISIBLE ? Color.parseColor("#F9F9F9"): Color.parseColor("#00FFFFFF"));
        rl_title = findViewById(ResourcesUtil.getIdId(getContext(), "topBarContainer"));
        lineView = findViewById(ResourcesUtil.getIdId(getContext(), "lineView"));
        TextView tvCenterErrorTips = (TextView) findViewById(ResourcesUtil.getIdId(getContext(), "center_error_tips"));
        // Text for the centered error tip is set here from the network-failure string resource.
        tvCenterErrorTips.setText(ResourcesUtil.getString(getContext(), "kr_network_connection_failure"));

        iv_goback_id = ResourcesUtil.getIdId(mActivity, "iv_goback");
        iv_goback = findViewById(iv_goback_id);
        iv_goback.setOnClickListener(this);

        tv_title_id = ResourcesUtil.getIdId(mActivity, "titleTv");
        tv_title = (TextView) findViewById(tv_title_id);

        // An empty or null title leaves the title view blank.
        if (TextUtils.isEmpty(viewTitle)) {
            tv_title.setText("");
        } else {
            tv_title.setText(viewTitle);
        }
        iv_close_id = ResourcesUtil.getIdId(mActivity, "iv_close");
        iv_close = findViewById(iv_close_id);
        iv_close.setOnClickListener(this);
        iv_refresh_id = ResourcesUtil.getIdId(mActivity, "iv_refresh");
        iv_refresh = findViewById(iv_refresh_id);
        iv_refresh.setOnClickListener(this);
        // The refresh button is hidden entirely, not just made invisible, when refreshButtonShowed
        // is false.
        iv_refresh.setVisibility(refreshButtonShowed ? View.VISIBLE : View.GONE);

        iv_trans_close_id = ResourcesUtil.getIdId(mActivity, "iv_trans_close");
        iv_trans_close = findViewById(iv_trans_close_id);
        // Every later use of iv_trans_close checks for null, so layouts without this view still
        // work.
        if (iv_trans_close != null) {
            iv_trans_close.setOnClickListener(this);
        }

        progressBar = (ProgressBar) findViewById(ResourcesUtil.getIdId(mActivity, "progressbar"));
        wb_agreement = (BridgeWebView) findViewById(ResourcesUtil.getIdId(mActivity, "wb_agreement"));
        wb_agreement.setBackgroundColor(headVisibility == View.VISIBLE ? Color.parseColor("#F9F9F9"): Color.parseColor("#00FFFFFF"));
        tv_erro_tips = findViewById(ResourcesUtil.getIdId(mActivity, "tv_erro_tips"));
        fullscreenContainer = (FrameLayout) findViewById(ResourcesUtil.getIdId(mActivity, "fullscreen_container"));
        // The chooser is created with the activity so it can start the picker and later receive
        // onActivityResult.
        fileChooser = new FileChooser(mActivity);

        //是否显示网页内的Head布局
        if (headVisibility == View.VISIBLE) {
            showHead();
        } else {
            hideHead();
        }
        // audioManager stays null when the service is unavailable; setAudioListener then logs and
        // returns without requesting focus.
        if (getContext() != null && getContext().getSystemService(Context.AUDIO_SERVICE) != null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Requests transient audio focus that lets other audio duck while the page is open.
        setAudioListener(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        WebSettings webSettings = wb_agreement.getSettings();
        // No page can mix http into https. In third-party auth mode the page also cannot open
        // windows, cannot read content or file URIs, and cannot set third-party cookies. The JS
        // bridge is also left out, and URLs are masked in logs.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(!thirdPartyAuthMode);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Pages load without cache; a back tap switches to LOAD_CACHE_ELSE_NETWORK, and
        // onPageFinished sets this mode back.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(!thirdPartyAuthMode);
        webSettings.setAllowFileAccess(!thirdPartyAuthMode);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Fixed 100% text zoom keeps page layout independent of the system font size setting.
        webSettings.setTextZoom(100);
        WebView.setWebContentsDebuggingEnabled(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(wb_agreement, !thirdPartyAuthMode);

        // Without the bridge getKrJavascriptInterface returns null, so callers must allow for that
        // in third-party auth mode.
        if(!thirdPartyAuthMode){
            setupJavascriptInterface();
        }
        setupWebViewClient();
        setupChromeClient();
        wb_agreement.setGson(new Gson());
        CpLogger.i(TAG, "loadUrl: " + safeUrlForLog(url));
        CpLogger.i(TAG, "cache mode: " + wb_agreement.getSettings().getCacheMode());
        wb_agreement.loadUrl(url);
        // In headless mode there is no progress bar, so a loading indicator is shown and the
        // transparent close button is either shown now or timed.
        if (headVisibility != View.VISIBLE) {
            if (!transparentCloseButtonAlwaysShowed) {
                startTransCloseTimeOut();
            } else {
                showTransparentCloseButton(true);
            }
            showLoading();
        }
    }

    @Override
    public void onActivityPause() {
        // audioFocus holds the last change the listener reported; after a full loss, transient
        // focus is requested again when the activity pauses.
        if (audioFocus == AudioManager.AUDIOFOCUS_LOSS) {
            CpLogger.i(TAG, "onPause AUDIOFOCUS_LOSS try gain audio focus");
            setAudioListener(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Last focus change delivered to audioFocusChangeListener; 0 until the first change.
     */
    private int audioFocus;

    /**
     * Creates a new listener on each call, replacing the old one, so releaseWebView abandons focus
     * only for the most recent listener.
     */
    private void setAudioListener(int durationHint) {
        audioFocusChangeListener = audioFocus -> {
            CpLogger.i(TAG, "audioFocusChangeListener: " + audioFocus);
            this.audioFocus = audioFocus;
        };
        if (audioManager == null) {
            CpLogger.e(TAG, "audioManager is null");
            return;
        }
        int result = audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                durationHint);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            CpLogger.i(TAG, "audio focus been granted");
        }
    }

    /**
     * Builds the client that turns main-frame load outcomes into mWebIsError, the error tip,
     * listener callbacks and the close button state.
     */
    protected void setupWebViewClient(){
        wb_agreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                CpLogger.d(TAG, "onReceivedSslError: " + error.toString());
                String failingUrl = error.getUrl();
                // A certificate error on the game font file is cancelled quietly, without marking
                // the page as failed.
                if(!TextUtils.isEmpty(failingUrl) && failingUrl.contains("/font/gameFont.ttf")){
                    // 字体文件的证书错误直接取消加载
                    handler.cancel();
                    return;
                }
                // Only errors on the page's own url count as a failed page; failures of other
                // resources are just passed to the base handling.
                boolean urlEqual = URLComparator.areEqual(failingUrl,url);
                int errorCode = error.getPrimaryError();
                String errorDescription = error.toString();
                dismissLoading();
                if(!TextUtils.isEmpty(failingUrl) && urlEqual) {
                    mWebIsError = true;
                    if (KRWebView.this.mKrWebViewShowListener != null){
                        KRWebView.this.mKrWebViewShowListener.showFailed(errorCode, errorDescription);
                    }
                }
                // The base WebViewClient handling cancels the request, so the page is never loaded
                // over a failing certificate.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CpLogger.d(TAG, "onPageStarted ");
                super.onPageStarted(view, url, favicon);
                // Immersive flags on the loading dialog's window keep system bars hidden while it
                // is shown.
                getChannelLoadingDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getChannelLoadingDialog().setCancelable(true);
                // The loading indicator is only needed when the title bar, and with it the
                // progress bar, is hidden.
                if (rl_title.getVisibility() == View.GONE) {
                    showLoading();
                }
                // Clears the error tip left by an earlier failed load before the new page starts.
                tv_erro_tips.setVisibility(View.GONE);
                mWebIsStarted = true;

                if(mLoadUrlListener != null){
                    mLoadUrlListener.onLoad(url);
                }
            }

            // mWebIsError is only cleared by the refresh button, so once a main-url error is seen
            // every later finish takes the error branch until refresh.
            public void onPageFinished(WebView view, String url) {
                CpLogger.e(TAG, "  onPageFinished " + safeUrlForLog(url));
                dismissLoading();
                if (mWebIsError) {
                    // mWebIsStarted makes the timeout stop run once per started load.
                    if (mWebIsStarted) {
                        stopTransCloseTimeOut();
                        mWebIsStarted = false;
                    }
                    if (headVisibility != View.VISIBLE) {
                        // A failed headless page has no other way out, so the transparent close
                        // button is shown at once.
                        showTransparentCloseButton(true);
                    }
                    tv_erro_tips.setVisibility(View.VISIBLE);
                } else {
                    mRootView.setBackgroundColor(Color.parseColor(headVisibility == View.VISIBLE ? "#F9F9F9" : "#00FFFFFF"));
                    // Success is reported only with no error tip visible and progress at 100; a
                    // finish at lower progress reports nothing.
                    if (tv_erro_tips.getVisibility() != View.VISIBLE && mKrWebViewShowListener != null  && view.getProgress() == PROGRESS_FINISH) {//加载完成才算成功
                        mKrWebViewShowListener.showSuccess();
                    }
                    if (mWebIsStarted) {
                        stopTransCloseTimeOut();
                        mWebIsStarted = false;
                    }
                    if (wb_agreement != null) {
                        // Puts back LOAD_NO_CACHE after a back tap switched to cache-first
                        // loading.
                        wb_agreement.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }
                    if (headVisibility != View.VISIBLE) {
                        rl_title.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                    }
                    // Hides the slow-load close button after success unless it is meant to stay.
                    if (!transparentCloseButtonAlwaysShowed) {
                        showTransparentCloseButton(false);
                    }
                }
            }

            // Older error callback with the failing url; it only marks the page failed when that
            // url matches the main url.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CpLogger.d(TAG, "onReceivedError: failingUrl " + safeUrlForLog(failingUrl) + " error: " + errorCode + " description: " + description);
                boolean urlEqual = URLComparator.areEqual(failingUrl,url);
                if(!TextUtils.isEmpty(failingUrl) && urlEqual) {
                    mWebIsError = true;
                    if (KRWebView.this.mKrWebViewShowListener != null){
                        KRWebView.this.mKrWebViewShowListener.showFailed(errorCode, description);
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The local url shadows the field, so the main url is read as KRWebView.this.url;
                // showFailed receives the HTTP status and reason phrase.
                Uri uri = request.getUrl();
                if(uri != null) {
                    String url = uri.toString();
                    CpLogger.d(TAG, "onReceivedHttpError: errorResponse " + errorResponse.getStatusCode() + " url: " + safeUrlForLog(url));
                    boolean urlEqual = URLComparator.areEqual(url,KRWebView.this.url);
                    if (!TextUtils.isEmpty(url) && urlEqual) {
                        mWebIsError = true;
                        if (KRWebView.this.mKrWebViewShowListener != null){
                            KRWebView.this.mKrWebViewShowListener.showFailed(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                        }
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Finishes the host activity and returns true, telling the system the app handled the
            // lost render process so the app is not killed.
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if(mActivity != null){
                    mActivity.finish();
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CpLogger.i(TAG, "shouldOverrideUrlLoading url: " + safeUrlForLog(url));
                // A non-null listener that returns true fully handles the navigation.
                if (KRWebView.this.navigationListener != null && KRWebView.this.navigationListener.shouldOverride(url)) return true;
                // On the bizsiren age page a navigation to about:blank is swallowed and turned
                // into one step back in history, if there is one.
                if ("about:blank".equals(url) && TextUtils.equals(realNamePageType, PAGE_TYPE_BIZSIREN_AGE_VERIFICATION)) {
                    if (wb_agreement.canGoBack()) {
                        wb_agreement.goBack();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    /**
     * Wires file chooser requests, progress updates and fullscreen video to this popup.
     */
    protected void setupChromeClient() {
        wb_agreement.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Routed through the protected handleOnShowFileChooser so subclasses can override
                // it.
                return handleOnShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is only drawn while the title bar is visible; headless pages rely on
                // the loading indicator.
                if(rl_title.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if(newProgress == PROGRESS_FINISH) {
                    // The bar is hidden 200 ms after reaching 100 so the full bar is seen briefly.
                    progressBar.postDelayed(() -> progressBar.setVisibility(View.GONE), 200);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showFullScreen(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideFullScreen();
            }
        });
    }

    /**
     * Returns true, so the WebView waits for filePathCallback; the chooser keeps it and completes
     * it in onActivityResult.
     */
    protected boolean handleOnShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                              WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooser != null) {
            fileChooser.setUploadMessageAboveL(filePathCallback);
            fileChooser.uploadPicture();
        }
        return true;
    }

    /**
     * 全屏容器界面
     */
    private void showFullScreen(View customView, WebChromeClient.CustomViewCallback customViewCallback) {
        //通过addView()方法来添加需要全屏的视图
        this.customView = customView;
        this.customViewCallback = customViewCallback;
        // The WebView is hidden while the custom view fills the container, and hideFullScreen
        // reverses this.
        fullscreenContainer.addView(customView);
        fullscreenContainer.setVisibility(View.VISIBLE);
        wb_agreement.setVisibility(View.GONE);
    }

    /**
     * 退出全屏
     */
    private void hideFullScreen() {
        // The steps must stay in this order: remove the custom view, hide the container, show the
        // WebView, then tell the page via the callback.
        if (customView != null) {
            //移除全屏视图，并且对象置空，webview全屏的时候会加载一个视频view到我们的容器中
            fullscreenContainer.removeView(customView);
            customView = null;
        }
        //然后再将容器变为隐藏
        fullscreenContainer.setVisibility(View.GONE);
        //最后再将我们的WebView显示出来
        wb_agreement.setVisibility(View.VISIBLE);
        // 退出全屏后才正常调用回调
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    protected void setupJavascriptInterface(){
        // The interface gets the bridge's callbacks, the WebView, this popup and
        // otherParamsJsonStr, which it can use for pages calling back into the popup.
        mKrJavascriptInterface = new KrJavascriptInterface(wb_agreement.getCallbacks(),wb_agreement,this, otherParamsJsonStr);
        wb_agreement.addJavascriptInterface(mKrJavascriptInterface, BRIDGE_NAME);


    }

    /**
     * When the timeout fires, the button is only shown if the page is still below 100% and the
     * WebView has not been released.
     */
    private final Runnable showTransCloseRunnable = () -> {
        if(wb_agreement != null) {
            if ((wb_agreement.getProgress() < PROGRESS_FINISH)) {// 还没有加载完成
                if (iv_trans_close != null) {
                    iv_trans_close.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Any earlier pending runnable is not removed here, so calling it twice would schedule the
     * runnable twice.
     */
    private void startTransCloseTimeOut() {
        mHandler.postDelayed(showTransCloseRunnable, TRANS_CLOSE_SHOW);// 如果3S都没有加载完网页，则显示透明关闭按钮
    }

    /**
     * 停止计数透明关闭按钮的显示
     */
    public void stopTransCloseTimeOut() {
        mHandler.removeCallbacks(showTransCloseRunnable);
    }

    /**
     * showHead and hideHead post to the UI thread via ThreadManager and toggle title bar, divider
     * and progress bar together.
     */
    private void showHead() {
        ThreadManager.runOnUiThread(() -> {
            if (iv_trans_close != null) {
                iv_trans_close.setVisibility(View.GONE);
            }
            rl_title.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    private void hideHead() {
        ThreadManager.runOnUiThread(() -> {
            rl_title.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        // Back: a close/back listener takes over fully; otherwise logout closes, a page with
        // history goes back using the cache, and a page without history closes.
        int id = v.getId();
        if (id == iv_goback_id) {
            CpLogger.i(TAG, "goback_id: " + iv_goback_id);
            if (mCloseAndBackListener != null){
                mCloseAndBackListener.onBack(realNamePageType, pageSenceId);
            }else {
                if(isLogOut()){// 如果是logout触发的则，直接关闭
                    closeDialog();
                } else {
                    boolean canGoBack = wb_agreement != null && wb_agreement.canGoBack();
                    if (canGoBack) {
                        // Cache-first loading makes going back show the earlier page without
                        // refetching it; onPageFinished resets the mode.
                        wb_agreement.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        wb_agreement.stopLoading();
                        dismissLoading();
                        wb_agreement.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        closeDialog();
                    }
                }
            }
        } else if (id == iv_close_id) {
            CpLogger.i(TAG, "iv_close_id: " + iv_close_id);
            if (mCloseAndBackListener != null) {
                mCloseAndBackListener.onClose(realNamePageType, pageSenceId);
            } else {
                closeDialog();
            }
        } else if (id == iv_refresh_id) {
            CpLogger.i(TAG, "iv_refresh_id: " + iv_refresh_id);
            String currentUrl = wb_agreement.getUrl();
            CpLogger.i(TAG, "reload url: " + safeUrlForLog(currentUrl));
            // The error flag is cleared before loading so the new attempt starts fresh. Example:
            // after a failed load, mWebIsError is true, so the original url is loaded again
            // instead of reloading the page that failed.
            boolean canReload = !mWebIsError && CommonUtils.isValidUrl(currentUrl);
            mWebIsError = false;
            if (canReload) {
                wb_agreement.reload();
            } else {
                wb_agreement.loadUrl(url);
            }
        } else if (id == iv_trans_close_id) {
            CpLogger.i(TAG, "iv_trans_close_id: " + iv_trans_close_id);
            closeDialog();
        }
    }

    /**
     * Calls logout on the activity before dismissing when opened for logout and the activity
     * implements IWebViewBinderCall; dismissing then triggers onDismissListener.
     */
    public void closeDialog() {
        if (isLogOut() && mActivity instanceof IWebViewBinderCall){
            ((IWebViewBinderCall)mActivity).logout();
        }
        dismissDialog();
    }

    /**
     * Posted to the main handler, where the WebView is destroyed and set to null, so later null
     * checks on wb_agreement skip it; audio focus is abandoned the same way.
     */
    private void releaseWebView(){
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (wb_agreement != null) {
                    wb_agreement.stopLoading();
                    wb_agreement.clearCache(true);
                    wb_agreement.clearHistory();
                    wb_agreement.destroy();
                    wb_agreement = null;
                }
                if (audioManager != null && audioFocusChangeListener != null) {
                    CpLogger.i(TAG, "releaseWebView abandonAudioFocus: " + audioManager.abandonAudioFocus(audioFocusChangeListener));
                    audioFocusChangeListener = null;
                    audioManager = null;
                }
            }
        });

    }

    /**
     * defaultOrientation is the activity's orientation that handleOrientation captured on show.
     */
    private void setDefaultOrientation() {
        // Restores the orientation saved in handleOrientation; until the popup is shown the value
        // is 0.
        CpLogger.d(TAG, "KRWebView setDefaultOrientation:" + defaultOrientation);
        if (mActivity != null) {
            mActivity.setRequestedOrientation(defaultOrientation);
        }
    }

    public KRWebView setKrWebViewShowListener(KrWebViewShowListener krWebViewShowListener) {
        mKrWebViewShowListener = krWebViewShowListener;
        return this;
    }

    private KrWebViewShowListener mKrWebViewShowListener;

    @Override
    protected boolean onShowListener(ActivityPop activityPop) {
        // Orientation is saved and changed before the base show handling runs.
        handleOrientation();
        return super.onShowListener(activityPop);
    }

    private void handleOrientation() {
        // In this mode orientation is passed as a raw ActivityInfo value. The activity's current
        // orientation is saved for restoring in both modes.
        if (noNeedHandleOrientation) {
            CpLogger.i(TAG, "KRWebView activity: " + mActivity.hashCode() + " setRequestedOrientation: " + orientation);
            defaultOrientation = mActivity.getRequestedOrientation();
            setRequestedOrientationSafely(orientation);
            return;
        }
        // Example: orientation 1 requests SCREEN_ORIENTATION_SENSOR_PORTRAIT; the default 0 and
        // every other value request SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        if (mActivity != null) {
            defaultOrientation = mActivity.getRequestedOrientation();
            CpLogger.i(TAG, "KRWebView handleOrientation: " + orientation + "defauleOrientation: " + defaultOrientation);
            if (orientation == 1) {
                setRequestedOrientationSafely(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientationSafely(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Any Throwable from the request is logged and the activity keeps its current orientation.
     */
    private void setRequestedOrientationSafely(int requestedOrientation) {
        if (mActivity == null) {
            return;
        }
        try {
            mActivity.setRequestedOrientation(requestedOrientation);
        } catch (Throwable throwable) {
            CpLogger.e(TAG, "setRequestedOrientation failed: " + throwable);
        }
    }

    public void setLoadUrlListener(LoadUrlListener loadUrlListener) {
        mLoadUrlListener = loadUrlListener;
    }

    private LoadUrlListener mLoadUrlListener;

    public void setCloseAndBackListener(KrWebViewCloseAndBackListener closeAndBackListener) {
        mCloseAndBackListener = closeAndBackListener;
    }

    private KrWebViewCloseAndBackListener mCloseAndBackListener;

    /**
     * 文件选择返回结果的回调处理
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Results are forwarded to fileChooser, which completes the callback held since
        // onShowFileChooser.
        CpLogger.d(TAG, "onActivityResult: requestCode " + requestCode + " resultCode: " + resultCode + " data: " + data);
        if (fileChooser != null){
            fileChooser.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean onDismissListener(ActivityPop activityPop) {
        // Order on dismiss: release the WebView and audio, cancel the close-button timer, restore
        // orientation, then run the base dismiss handling.
        releaseWebView();
        // 停止透明关闭按钮的计时
        stopTransCloseTimeOut();
        setDefaultOrientation();
        return super.onDismissListener(activityPop);

    }

    /**
     * Stores the scene id; only emailRegister also sets a title, the register-now string.
     */
    public void setPageReady(String pageSenceId) {
        this.pageSenceId = pageSenceId;
        if (TextUtils.equals(pageSenceId, "emailRegister")) {//注册
            String title = ResourcesUtil.getString(mActivity, "kr_title_register_now");
            setWebViewTitle(title);
        }
    }

    /**
     * A null or unknown type gives an empty title, which setWebViewTitle ignores, so the current
     * title stays; the parental and SDK types also reset ageVerificationPageLeave, while the
     * bizsiren type leaves it unchanged.
     */
    public void setRealNamePageType(String pageType) {
        realNamePageType = pageType;
        String title = "";
        if (realNamePageType != null) {
            switch (realNamePageType) {
                case PAGE_TYPE_PARENTAL_VERIFICATION:
                case PAGE_TYPE_PARENTAL_VERIFICATION_CONFIRM:
                    title = ResourcesUtil.getString(mActivity, "kr_parental_confirmation");
                    setAgeVerificationPageLeave(false);
                    break;
                case PAGE_TYPE_BIZSIREN_AGE_VERIFICATION:
                    title = ResourcesUtil.getString(mActivity, "kr_age_confirmation");
                    break;
                case PAGE_TYPE_SDK_AGE_VERIFICATION:
                    title = ResourcesUtil.getString(mActivity, "kr_age_confirmation");
                    setAgeVerificationPageLeave(false);
                    break;
                default:
                    break;
            }
        }
        setWebViewTitle(title);
    }

    /**
     * Empty titles are ignored; a non-empty one is posted to the UI thread and written to both
     * viewTitle and the title view, which exists only after initView.
     */
    public void setWebViewTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            ThreadManager.runOnUiThread(() -> {
                setViewTitle(title);
                tv_title.setText(title);
            });
        }
    }

    public boolean isAgeVerificationPageLeave() {
        return ageVerificationPageLeave;
    }

    public void setAgeVerificationPageLeave(boolean ageVerificationPageLeave) {
        this.ageVerificationPageLeave = ageVerificationPageLeave;
    }

    public void setNoNeedHandleOrientation(boolean noNeedHandleOrientation) {
        this.noNeedHandleOrientation = noNeedHandleOrientation;
    }

    /********************************* 对外接口 start *********************************/

    /**
     * 返回内部的WebView
     * @return bridgeWebView
     */
    public BridgeWebView getWbAgreement(){
        // Returns null after dismiss, because releaseWebView clears the field.
        return wb_agreement;
    }

    /**
     * 显示或隐藏透明关闭按钮
     */
    public void showTransparentCloseButton(boolean show){
        // Does nothing when the layout has no transparent close button.
        if(iv_trans_close == null) {
            return;
        }
        iv_trans_close.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否显示Head布局
     */
    public boolean isHeadVisibility(){
        // True only when headVisibility equals View.VISIBLE.
        return headVisibility == View.VISIBLE;
    }

    /********************************* 对外接口 end *********************************/

    public interface KrWebViewShowListener{
        /**
         * showFailed gets a WebView error code, an SSL primary error or an HTTP status, depending
         * on which callback saw the failure.
         */
        void showSuccess();
        void showFailed(int errorCode, String description);
    }

    public interface KrWebViewCloseAndBackListener {
        /**
         * When set, these replace the default back and close handling in onClick.
         */
        void onBack(String type, String pageSenceId);
        void onClose(String type, String pageSenceId);
    }

    public interface LoadUrlListener {
        /**
         * Called from onPageStarted with the url of every page that starts loading, including
         * redirects and in-page navigation.
         */
        void onLoad(String url);
    }

    /**
     * Masks every url in logs while in third-party auth mode; otherwise returns the url unchanged.
     */
    private String safeUrlForLog(String url) {
        return thirdPartyAuthMode ? "[third-party-auth]" : url;
    }

    public interface NavigationListener {
        /**
         * Return true to stop the WebView from loading the given url.
         */
        boolean shouldOverride(String url);
    }
}
