/*
 * Keeps one lazily created instance whose methods pass the game's arguments, unchanged, to the
 * PluginUtils singleton and return its results. Only openWebView reshapes its arguments, wrapping
 * the forward in a per-call landscape request that is cleared afterwards. getSharePlatform is the
 * exception to the forwarding: it queries SharePlatformFilter with default query data instead. No
 * state is held besides the instance.
 */
package com.kr.libcommon.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.listener.IExitListener;
import com.kr.libcommon.listener.IGameWindowStatusListener;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.listener.ILogCallback;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.SharePlatformFilter;
import com.kr.sdk.plugin.IKRPlugin;

import java.util.List;
import java.util.Map;

/**
 * The SDK's facade for the game. Every call goes to PluginUtils, which applies the init gate and
 * hands it on to the channel plugin. getInstance, getDeviceInfo and getChannelInfo stay public and
 * parameterless: KuroSdkTools reaches them by reflection.
 */
public class KrImp {
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile KrImp instance;

    /**
     * Private so getInstance is the only way to get the instance.
     */
    private KrImp() {
    }

    public static KrImp getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (KrImp.class) {
                if (instance == null) {
                    instance = new KrImp();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the game's web options onto PluginUtils' openWebView: identifier is the open type that
     * CloseWebView later names, transparent means no title bar, webAccelerated is the hardware
     * acceleration, and the last three reach OpenKrWebViewUtil as the refresh button, the always
     * shown transparent close button and the dialog form; the close button is always shown.
     * isLandscape goes to OpenKrWebViewUtil as the page's orientation for this call only.
     */
    public int openWebView(String title, String url, boolean isLandscape, boolean transparent, boolean webAccelerated,
                           String identifier, boolean refreshButtonShowed, boolean transparentCloseButtonAlwaysShowed,
                           boolean showInDialog) {
        // Set before the forward so OpenKrWebViewUtil can read the requested orientation while
        // PluginUtils opens the page.
        OpenKrWebViewUtil.setAskedLandscape(isLandscape);
        try {
            // The argument order differs from this method's: identifier moves first, transparent
            // is passed inverted as the third argument and a fixed true as the fourth. Example:
            // transparent=true with identifier "notice" gives openWebView("notice", url, false,
            // true, webAccelerated, title, ...). PluginUtils' int comes back unchanged.
            return PluginUtils.getInstance().openWebView(identifier, url, !transparent, true, webAccelerated, title,
                    refreshButtonShowed, transparentCloseButtonAlwaysShowed, showInDialog);
        } finally {
            // finally resets the request to null even when the forward throws, so a later open
            // does not see a stale orientation from this call.
            OpenKrWebViewUtil.setAskedLandscape(null);
        }
    }

    /**
     * The lifecycle forwards below pass context, bundle and intent through untouched; which
     * activity they describe is up to the caller.
     */
    public void onCreate(Context context, Bundle bundle) {
        PluginUtils.getInstance().onCreate(context, bundle);
    }

    public void onStart(Context context) {
        PluginUtils.getInstance().onStart(context);
    }

    public void onRestart(Context context) {
        PluginUtils.getInstance().onRestart(context);
    }

    public void onResume(Context context) {
        PluginUtils.getInstance().onResume(context);
    }

    public void onPause(Context context) {
        PluginUtils.getInstance().onPause(context);
    }

    public void onStop(Context context) {
        PluginUtils.getInstance().onStop(context);
    }

    public void onDestroy(Context context) {
        PluginUtils.getInstance().onDestroy(context);
    }

    public void onNewIntent(Context context, Intent intent) {
        PluginUtils.getInstance().onNewIntent(context, intent);
    }

    public void onConfigurationChanged(Context context, Configuration configuration) {
        PluginUtils.getInstance().onConfigurationChanged(context, configuration);
    }

    /**
     * Request and result codes pass on as given; this class matches no request codes itself.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        PluginUtils.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Unlike the other lifecycle forwards, this one takes no context.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * No initialised flag is kept here; whether later calls wait for init is up to PluginUtils.
     */
    public void init(Context context) {
        PluginUtils.getInstance().init(context);
    }

    public void login(Context context) {
        PluginUtils.getInstance().login(context);
    }

    public void logout(Context context) {
        PluginUtils.getInstance().logout(context);
    }

    public void pay(Context context, OrderInfo orderInfo) {
        PluginUtils.getInstance().pay(context, orderInfo);
    }

    /**
     * Neither roleInfo nor type is checked here; both reach PluginUtils as given.
     */
    public void updateRoleInfo(RoleInfo roleInfo, int type) {
        PluginUtils.getInstance().updateRoleInfo(roleInfo, type);
    }

    /**
     * The listener setters store nothing in this class; each listener goes to PluginUtils as
     * given, null included.
     */
    public void setInitListener(IInitListener iInitListener) {
        PluginUtils.getInstance().setInitListener(iInitListener);
    }

    public void setLoginListener(ILoginListener iLoginListener) {
        PluginUtils.getInstance().setLoginListener(iLoginListener);
    }

    public void setLogoutListener(ILogoutListener iLogoutListener) {
        PluginUtils.getInstance().setLogoutListener(iLogoutListener);
    }

    public void setPayListener(IPayListener iPayListener) {
        PluginUtils.getInstance().setPayListener(iPayListener);
    }

    /**
     * Asked of PluginUtils on every call; no login state is cached here.
     */
    public boolean isLogined() {
        return PluginUtils.getInstance().isLogined();
    }

    public void setProtocolListener(IProtocolListener iProtocolListener) {
        PluginUtils.getInstance().setProtocolListener(iProtocolListener);
    }

    public void showUsercenter() {
        PluginUtils.getInstance().showUsercenter();
    }

    /**
     * Returns PluginUtils' int unchanged, as openWebView does.
     */
    public int openURL(String url) {
        return PluginUtils.getInstance().openURL(url);
    }

    public void closeWebView(String openType) {
        PluginUtils.getInstance().closeWebView(openType);
    }

    public void scanQRCode(Activity activity) {
        PluginUtils.getInstance().scanQRCode(activity);
    }

    /**
     * The language string is forwarded without any format check.
     */
    public void notiCurrentGameLanguage(String language) {
        PluginUtils.getInstance().notiCurrentGameLanguage(language);
    }

    /**
     * url and listener pass through untouched.
     */
    public void initializePostWebView(String url, IinitializePostWebViewListener listener) {
        PluginUtils.getInstance().initializePostWebView(url, listener);
    }

    public void openPostWebView(String type, IOpenPostWebViewListener listener) {
        PluginUtils.getInstance().openPostWebView(type, listener);
    }

    public void closeAnnouncement() {
        PluginUtils.getInstance().closeAnnouncement();
    }

    public void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener callback) {
        PluginUtils.getInstance().setAppFlyersDeepLinkListener(callback);
    }

    public void logMarketingEvent(String eventName, Map<String, Object> values) {
        PluginUtils.getInstance().logMarketingEvent(eventName, values);
    }

    /**
     * skuList and skuType are forwarded without checks.
     */
    public void queryProduct(List<String> skuList, String skuType, IQueryProductListener listener) {
        PluginUtils.getInstance().queryProduct(skuList, skuType, listener);
    }

    public boolean isCustomerServiceAvailable() {
        return PluginUtils.getInstance().isCustomerServiceAvailable();
    }

    public void showCustomerService(CustomerServiceParams params) {
        PluginUtils.getInstance().showCustomerService(params);
    }

    public void setCustomerServiceListener(ICustomerServiceListener listener) {
        PluginUtils.getInstance().setCustomerServiceListener(listener);
    }

    /**
     * Nothing is cached here, so each call sees PluginUtils' current token.
     */
    public String getAccessToken() {
        return PluginUtils.getInstance().getAccessToken();
    }

    public DeviceInfo getDeviceInfo() {
        return PluginUtils.getInstance().getDeviceInfo();
    }

    public ChannelInfo getChannelInfo() {
        return PluginUtils.getInstance().getChannelInfo();
    }

    /**
     * Returns whatever context PluginUtils gives for the one passed in.
     */
    public Context attachBaseContext(Context context) {
        return PluginUtils.getInstance().attachBaseContext(context);
    }

    /**
     * The one method that skips PluginUtils: each call builds fresh default query data through
     * SharePlatformFilter, and listener is passed to its query.
     */
    public void getSharePlatform(IGetSharePlatformListener listener) {
        SharePlatformFilter.query(SharePlatformFilter.createDefaultQueryData(), listener);
    }

    /**
     * data and image are not inspected here.
     */
    public void share(String data, byte[] image) {
        PluginUtils.getInstance().share(data, image);
    }

    public void setShareListener(IShareListener listener) {
        PluginUtils.getInstance().setShareListener(listener);
    }

    /**
     * fontType and fontName pass through unchecked.
     */
    public void setFontPath(int fontType, String fontName) {
        PluginUtils.getInstance().setFontPath(fontType, fontName);
    }

    /**
     * Only asks PluginUtils to exit; setExitListener also hands its listener to PluginUtils, not
     * to this class.
     */
    public void exitGame() {
        PluginUtils.getInstance().exitGame();
    }

    public void setExitListener(IExitListener listener) {
        PluginUtils.getInstance().setExitListener(listener);
    }

    public void setCloseWebViewListener(ICloseWebViewListener iCloseWebViewListener) {
        PluginUtils.getInstance().setCloseWebViewListener(iCloseWebViewListener);
    }

    /**
     * Forwards only the focus flag; no context is passed.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        PluginUtils.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void setGameWindowStatusListener(IGameWindowStatusListener listener) {
        PluginUtils.getInstance().setGameWindowStatusListener(listener);
    }

    /**
     * The log callback goes to PluginUtils too; nothing in this class logs through it.
     */
    public void setLogCallback(ILogCallback logCallback) {
        PluginUtils.getInstance().setLogCallback(logCallback);
    }

    /**
     * The JSON string is not parsed here.
     */
    public void uploadEventWithJSONString(String eventJSONString) {
        PluginUtils.getInstance().uploadEventWithJSONString(eventJSONString);
    }

    /**
     * The tag and the returned string pass through unchanged.
     */
    public String callKRPlugin(String tag) {
        return PluginUtils.getInstance().callKRPlugin(tag);
    }

    /**
     * The boolean comes straight from PluginUtils; callback is passed on without being called
     * here.
     */
    public boolean callKRPluginAsync(String tag, IKRPlugin.Callback callback) {
        return PluginUtils.getInstance().callKRPluginAsync(tag, callback);
    }
}
