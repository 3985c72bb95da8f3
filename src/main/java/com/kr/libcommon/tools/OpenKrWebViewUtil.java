package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import androidx.arch.core.util.Function;

import com.kr.libcommon.manager.FontManager;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.webview.KRWebViewDialog;

/**
 * Opens the SDK's web page screen: com.kr.sdk.web.KRWebViewActivity, started with the extras
 * INTENT_TYPE (an INTENT_TYPE_* value), INTENT_WEB_INFO (a WebViewInfo) and the game's font
 * (INTENT_FONT_PATH_TYPE, INTENT_FONT_PATH), or, when showInDialog
 * is asked, a KRWebViewDialog on the given activity. A failure never throws: it goes to the
 * interceptor.
 * <p>
 * The two callers of the 12-argument form disagree on positions 6 and 9-11 (PluginUtils passes a
 * title and statusBarUseWhiteText/showLoading/cache, KRWebViewJsBridge an identifier and
 * true/false/isDialogNav). Here position 6 is the title and, when openType is empty, also the
 * identifier; positions 9-11 are refreshButtonShowed, transparentCloseButtonAlwaysShowed and
 * showInDialog, which PluginUtils' defaults (true, false, false) read correctly too.
 */
public final class OpenKrWebViewUtil {
    private static final String TAG = "krsdk.OpenKrWebViewUtil";
    private static final String WEB_ACTIVITY = "com.kr.sdk.web.KRWebViewActivity";

    /**
     * The orientation the game asked for its next page (KrImp.openWebView), read by the
     * 12-argument form instead of the screen's; null when none was asked.
     */
    private static Integer askedOrientation;

    private OpenKrWebViewUtil() {
    }

    /**
     * Sets (landscape or portrait) or clears (null) the orientation of the game's next page.
     */
    public static void setAskedLandscape(Boolean landscape) {
        askedOrientation = landscape == null ? null : landscape ? 0 : 1;
    }

    /**
     * @param closeBtn     1 when the caller wants a close button; the page header always has one
     * @param titleBarType 0 shows the title bar, anything else gives a transparent page
     * @param openType     the type CloseWebView later names; empty for pages opened by a page
     * @param title        the header title (also the identifier when openType is empty)
     * @param otherParams  extra JSON handed to the page bridge, may be empty
     * @param intentType   one of the IWebViewBinderCall INTENT_TYPE_* values
     */
    public static void openNormalKrWebView(Activity activity, int closeBtn, int titleBarType, String openType,
                                           String url, String title, String otherParams, String intentType,
                                           boolean refreshButtonShowed, boolean transparentCloseButtonAlwaysShowed,
                                           boolean showInDialog, Function<Throwable, Boolean> interceptor) {
        try {
            String identifier = TextUtils.isEmpty(openType) ? title : openType;
            WebViewInfo info = new WebViewInfo(titleBarType == 0 ? View.VISIBLE : View.GONE,
                    askedOrientation != null ? askedOrientation : orientationOf(activity), title, url, identifier,
                    PluginUtils.getInstance().isLogined())
                    .setRefreshButtonShowed(refreshButtonShowed)
                    .setTransparentCloseButtonAlwaysShowed(transparentCloseButtonAlwaysShowed)
                    .setShowInDialog(showInDialog)
                    .setOtherParamsJson(otherParams);
            open(activity, intentType, info, interceptor);
        } catch (Throwable throwable) {
            intercept(interceptor, throwable);
        }
    }

    /**
     * The form used inside the web process, which passes the login state it was started with.
     *
     * @param identifier the page identifier (openType wins when it is not empty); no title is shown
     */
    public static void openNormalKrWebView(Activity activity, int closeBtn, int titleBarType, String openType,
                                           String url, String identifier, String otherParams, boolean isLogined,
                                           String intentType, Function<Throwable, Boolean> interceptor) {
        try {
            WebViewInfo info = new WebViewInfo(titleBarType == 0 ? View.VISIBLE : View.GONE,
                    orientationOf(activity), "", url, TextUtils.isEmpty(openType) ? identifier : openType, isLogined)
                    .setOtherParamsJson(otherParams);
            open(activity, intentType, info, interceptor);
        } catch (Throwable throwable) {
            intercept(interceptor, throwable);
        }
    }

    /**
     * Opens an agreement page (INTENT_TYPE_AGREEMENT) with the title bar, titled name. Works from
     * any context; failures are only logged.
     */
    public static void openAgreementNormalKrWebView(Context context, String url, String name) {
        try {
            Activity activity = ContextUtil.getActivityFromContext(context);
            WebViewInfo info = new WebViewInfo(View.VISIBLE, orientationOf(context), name, url, "",
                    PluginUtils.getInstance().isLogined());
            Intent intent = webIntent(context, "INTENT_TYPE_AGREEMENT", info);
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Throwable throwable) {
            CpLogger.e(TAG, "openAgreementNormalKrWebView failed: " + throwable);
        }
    }

    private static void open(Activity activity, String intentType, WebViewInfo info,
                             Function<Throwable, Boolean> interceptor) {
        if (activity == null) {
            throw new IllegalStateException("Activity is null.");
        }
        if (TextUtils.isEmpty(info.getUrl())) {
            throw new IllegalArgumentException("Url is empty.");
        }
        if (info.isShowInDialog()) {
            // May be called from a page bridge thread; the dialog is built on the UI thread.
            ThreadManager.runOnUiThread(() -> {
                try {
                    new KRWebViewDialog(activity, info).show();
                } catch (Throwable throwable) {
                    intercept(interceptor, throwable);
                }
            });
            return;
        }
        activity.startActivity(webIntent(activity, intentType, info));
    }

    private static Intent webIntent(Context context, String intentType, WebViewInfo info) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), WEB_ACTIVITY);
        intent.putExtra("INTENT_TYPE", intentType);
        intent.putExtra("INTENT_WEB_INFO", info);
        // The game's font goes along, since the web activity may run in its own process.
        intent.putExtra("INTENT_FONT_PATH_TYPE", FontManager.getFontPathType());
        intent.putExtra("INTENT_FONT_PATH", FontManager.getFontPath());
        return intent;
    }

    private static void intercept(Function<Throwable, Boolean> interceptor, Throwable throwable) {
        CpLogger.e(TAG, "open web view failed: " + throwable);
        if (interceptor != null) {
            try {
                interceptor.apply(throwable);
            } catch (Throwable inner) {
                CpLogger.e(TAG, "interceptor failed: " + inner);
            }
        }
    }

    /**
     * 1 (portrait) when the screen is in portrait now, else 0 (landscape).
     */
    private static int orientationOf(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }
}
