/*
 * Declares everything a channel plugin must provide: Android lifecycle forwarding, account,
 * payment and role actions, web views, QR scanning, sharing, marketing events, customer service,
 * and plain or async calls into KR plugins. Actions such as init, login, logout, pay and exitGame
 * return nothing, and each has a matching listener setter. The lifecycle methods take the
 * activity's Context, so one plugin instance can serve whichever activity forwards to it.
 */
package com.kr.libcommon.base;

import android.app.Activity;
import android.app.Application;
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
import com.kr.sdk.plugin.IKRPlugin;

import java.util.List;
import java.util.Map;

/**
 * What a channel plugin implements. PluginUtils is the facade that implements it too and hands each
 * call on to the plugin that IPluginFactory created.
 */
public interface IPluginLogic {
    /**
     * Takes the Application rather than a Context, so it can run before any activity exists.
     */
    void onApplicationCreate(Application application);

    void onCreate(Context context, Bundle bundle);

    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onSaveInstanceState(Context context, Bundle bundle);

    void onConfigurationChanged(Context context, Configuration configuration);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    /**
     * This lifecycle hook and onWindowFocusChanged are the only ones without a Context. The two
     * arrays are the framework's parallel permission and grant-result arrays.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void init(Context context);

    void login(Context context);

    void logout(Context context);

    void pay(Context context, OrderInfo orderInfo);

    void updateRoleInfo(RoleInfo roleInfo, int type);

    void setInitListener(IInitListener iInitListener);

    void setLoginListener(ILoginListener iLoginListener);

    void setLogoutListener(ILogoutListener iLogoutListener);

    void setPayListener(IPayListener iPayListener);

    /**
     * Answers synchronously, unlike login, whose outcome needs setLoginListener.
     */
    boolean isLogined();

    /**
     * Needs a Context, unlike isLogined.
     */
    boolean getIsAgreeProtocol(Context context);

    void setProtocolListener(IProtocolListener iProtocolListener);

    void showWebviewWithUrl(String title, String url);

    void showUsercenter();

    /**
     * openURL and every openWebView overload return an int rather than reporting through a
     * listener.
     */
    int openURL(String url);

    /**
     * The four openWebView overloads each add parameters to the one before, and all share the
     * leading openType, url and flag arguments.
     */
    int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr);

    int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr, boolean hardwareAcc);

    int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr, boolean hardwareAcc, String title);

    int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr, boolean hardwareAcc, String title, boolean statusBarUseWhiteText, boolean showLoading, boolean cache);

    /**
     * Takes the same openType string the openWebView overloads receive.
     */
    void closeWebView(String openType);

    /**
     * Needs an Activity, not just a Context; isScanQRCode answers separately.
     */
    void scanQRCode(Activity activity);

    boolean isScanQRCode();

    void notiCurrentGameLanguage(String language);

    /**
     * Unlike most actions, the post web view calls take their listener as an argument instead of
     * through a setter.
     */
    void initializePostWebView(String url, IinitializePostWebViewListener listener);

    void openPostWebView(String type, IOpenPostWebViewListener listener);

    void closeAnnouncement();

    void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener callback);

    void logMarketingEvent(String eventName, Map<String, Object> values);

    /**
     * skuList and skuType are passed together; results arrive only through the listener given
     * here.
     */
    void queryProduct(List<String> skuList, String skuType, IQueryProductListener listener);

    boolean isCustomerServiceAvailable();

    void showCustomerService(CustomerServiceParams params);

    void setCustomerServiceListener(ICustomerServiceListener listener);

    String getAccessToken();

    DeviceInfo getDeviceInfo();

    ChannelInfo getChannelInfo();

    /**
     * Returns a Context, so an implementation can hand back a wrapped version of the one it
     * receives.
     */
    Context attachBaseContext(Context context);

    void getSharePlatform(IGetSharePlatformListener listener);

    /**
     * Takes the shared data as a string and the image as raw bytes; the outcome goes to
     * setShareListener's listener.
     */
    void share(String data, byte[] image);

    void setShareListener(IShareListener listener);

    void setFontPath(int fontType, String fontName);

    void exitGame();

    void setExitListener(IExitListener listener);

    void setCloseWebViewListener(ICloseWebViewListener iCloseWebViewListener);

    void onWindowFocusChanged(boolean hasFocus);

    void setGameWindowStatusListener(IGameWindowStatusListener listener);

    void setLogCallback(ILogCallback logCallback);

    void uploadEventWithJSONString(String eventJSONString);

    /**
     * Synchronous: the answer for the tag is the returned string.
     */
    String callKRPlugin(String tag);

    /**
     * Asynchronous form: the answer comes through the callback, and the boolean is returned at
     * once.
     */
    boolean callKRPluginAsync(String tag, IKRPlugin.Callback callback);
}
