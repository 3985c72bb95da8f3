/*
 * Fronts the SDK calls a game makes, forwarding each to one channel plugin object and adding
 * checks and event reports around them. preparePlugin must run first: onApplicationCreate exits
 * the process when no plugin was created, and most lifecycle, listener and query methods
 * dereference the stored delegate without a null check. Most game-facing calls first check the
 * initialed flag, which only setInitialed changes, and just log and return when it is false. login
 * and pay also drop rapid repeats through FastClickChecker. Web view, announcement, language and
 * font requests are handled partly or wholly here through helper managers instead of the plugin,
 * and onResume and onPause keep an isActivityResume flag.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.util.Function;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.base.IPluginLogic;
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
import com.kr.libcommon.manager.FontManager;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.webview.KRWebViewDialogManager;
import com.kr.sdk.plugin.IKRPlugin;

import java.util.List;
import java.util.Map;

public class PluginUtils implements IPluginLogic {
    private static final String TAG = "KuroSDK";

    /**
     * The single delegate set by preparePlugin; it stays null until then, which
     * onApplicationCreate treats as fatal.
     */
    private IPluginLogic iPluginLogic;

    /**
     * Lazily built process-wide instance; volatile so the double-checked creation in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile PluginUtils pluginUtils;

    public static PluginUtils getInstance() {
        if (pluginUtils == null) {
            // The lock is taken on KrImp's class object, so it is shared with any other code
            // synchronizing on that same monitor.
            synchronized (KrImp.class) {
                if (pluginUtils == null) {
                    pluginUtils = new PluginUtils();
                }
            }
        }
        return pluginUtils;
    }

    /**
     * Creates the delegate from the given plugin name through IPluginFactory and replaces any
     * earlier one; it must run before onApplicationCreate and before any forwarding method.
     */
    public void preparePlugin(String pluginName) {
        iPluginLogic = (IPluginLogic) IPluginFactory.newPluginNoParam(pluginName);
    }

    /**
     * Returns the one delegate stored by preparePlugin, so only one plugin is active at a time.
     */
    public IPluginLogic getPlugin(String pluginName) {
        return iPluginLogic;
    }

    @Override
    public void onApplicationCreate(Application application) {
        // A missing delegate is fatal: the message is logged and the process exits before any
        // lifecycle callbacks are registered.
        if (iPluginLogic == null) {
            LogUtil.openLog("找不到渠道插件！！！");
            System.exit(0);
            return;
        }
        // Activity lifecycle tracking is registered before the plugin's own onApplicationCreate
        // runs.
        ApplicationHelper.registerActivityLifecycleCallbacks(application);
        iPluginLogic.onApplicationCreate(application);
    }

    @Override
    public void onCreate(Context context, Bundle bundle) {
        iPluginLogic.onCreate(context, bundle);
    }

    @Override
    public void onStart(Context context) {
        iPluginLogic.onStart(context);
    }

    @Override
    public void onRestart(Context context) {
        iPluginLogic.onRestart(context);
    }

    /**
     * True between onResume and onPause of the host activity, and false before the first resume;
     * read through isActivityResume.
     */
    private boolean isActivityResume;

    @Override
    public void onResume(Context context) {
        // The flag is set before the language and plugin calls, so anything they trigger already
        // sees the activity as resumed.
        isActivityResume = true;
        // Applies MultiLanguageUtil's configuration to the context before the plugin resumes.
        MultiLanguageUtil.getInstance().setConfiguration(context);
        iPluginLogic.onResume(context);
        // Focus tracking is told after the plugin, as in onPause where it also runs last.
        GameFocusManager.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        isActivityResume = false;
        iPluginLogic.onPause(context);
        GameFocusManager.onPause();
    }

    @Override
    public void onStop(Context context) {
        iPluginLogic.onStop(context);
    }

    @Override
    public void onDestroy(Context context) {
        iPluginLogic.onDestroy(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        iPluginLogic.onNewIntent(context, intent);
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle bundle) {
        iPluginLogic.onSaveInstanceState(context, bundle);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {
        iPluginLogic.onConfigurationChanged(context, configuration);
    }

    @Override
    public void onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
        iPluginLogic.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        iPluginLogic.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void init(Context context) {
        // Measures the notch height on the game activity before the plugin initializes; this does
        // not mark the SDK as initialized, which only setInitialed does.
        FullScreenHelper.initNotchHeight(CommonManager.getInstance().getGameActivity());
        iPluginLogic.init(context);
    }

    @Override
    public void login(Context context) {
        // Login is refused until setInitialed(true) has been called; the caller gets only a log
        // line and no listener callback.
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        // Repeat calls under this key that come too quickly are dropped silently, so a double tap
        // does not start two login flows.
        if (FastClickChecker.isFast("KEY_LOGIN_INTERFACE")) {
            return;
        }

        iPluginLogic.login(context);
    }

    @Override
    public void logout(Context context) {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        // Logging out needs an active login as reported by the plugin; isLogined repeats the
        // initialization check itself.
        if (!PluginUtils.getInstance().isLogined()) {
            CpLogger.w(TAG, "Logout failed. No login.");
            return;
        }

        iPluginLogic.logout(context);
    }

    /**
     * Skips the initialization and login checks that logout makes and calls the plugin's logout
     * directly.
     */
    public void forceLogout(Context context) {
        iPluginLogic.logout(context);
    }

    @Override
    public void pay(Context context, OrderInfo orderInfo) {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        // Repeated pay calls in quick succession are dropped without any callback.
        if (FastClickChecker.isFast("KEY_PAY_INTERFACE")) {
            return;
        }

        // The order-creation event is reported before the handoff to the plugin, so it is recorded
        // whatever the plugin does next. The price becomes text by string concatenation, and a
        // null orderInfo throws here.
        EventsReportedUtil.getInstance().game_create_order(orderInfo.getCpOrderId(), orderInfo.getProductId(),
                orderInfo.getGoodsName(), orderInfo.getPrice() + "", orderInfo.getCurrency());
        iPluginLogic.pay(context, orderInfo);
    }

    @Override
    public void updateRoleInfo(RoleInfo roleInfo, int type) {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        // The role is stored in CommonManager before the plugin is told, so anything reading it
        // during the plugin call sees the new role.
        CommonManager.getInstance().setRoleInfo(roleInfo);
        iPluginLogic.updateRoleInfo(roleInfo, type);
        // The red-dot callback fires only when AnnouncementManager reports itself initialized, and
        // it runs after the new role is stored and forwarded.
        if (AnnouncementManager.getInstance().isInitialed()) {
            AnnouncementManager.getInstance().callbackCpShowRed();
        }

        // Super properties are refreshed last, after the new role is stored.
        EventsReportedUtil.getInstance().refreshSuperProperties();
    }

    @Override
    public void setInitListener(IInitListener iInitListener) {
        iPluginLogic.setInitListener(iInitListener);
    }

    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        iPluginLogic.setLoginListener(iLoginListener);
    }

    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        iPluginLogic.setLogoutListener(iLogoutListener);
    }

    @Override
    public void setPayListener(IPayListener iPayListener) {
        iPluginLogic.setPayListener(iPayListener);
    }

    @Override
    public boolean isLogined() {
        // Before initialization this reports false rather than failing, which also makes logout
        // refuse.
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return false;
        }

        return iPluginLogic.isLogined();
    }

    @Override
    public boolean getIsAgreeProtocol(Context context) {
        return iPluginLogic.getIsAgreeProtocol(context);
    }

    @Override
    public void setProtocolListener(IProtocolListener iProtocolListener) {
        iPluginLogic.setProtocolListener(iProtocolListener);
    }

    @Override
    public void showWebviewWithUrl(String title, String url) {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        iPluginLogic.showWebviewWithUrl(title, url);
    }

    @Override
    public void showUsercenter() {
        // The open attempt is reported even when the call is then refused, so a refused call shows
        // up as an attempt followed by a failure event with codes 2, 1, -1.
        EventsReportedUtil.getInstance().gameOpenWebView();
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            EventsReportedUtil.getInstance().gameOpenWebViewFail("2", "1", "-1", "KURO SDK has not been initialized");
            return;
        }

        iPluginLogic.showUsercenter();
    }


    @Override
    public int openURL(final String url) {
        EventsReportedUtil.getInstance().gameOpenWebView();
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "1", "-1", "KURO SDK has not been initialized");
            return -1;
        }

        if (!CommonUtils.isValidUrl(url)) {
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "1", "-1", "Invalid url:" + url);
            return -1;
        }

        final Activity gameActivity = CommonManager.getInstance().getGameActivity();
        if (gameActivity == null) {
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "1", "-1", "Activity is null.");
            return -1;
        }

        // The jump is posted to the main handler, so it runs on the main thread whichever thread
        // called openURL.
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.jumpUriToBrowser(gameActivity, url);
            }
        });
        return 0;
    }

    @Override
    public int openWebView(final String openType, final String url, final boolean showStatusBar, final boolean showTitleCloseBtnr) {
        return openWebView(openType, url, showStatusBar, showTitleCloseBtnr, true);
    }

    @Override
    public int openWebView(final String openType, final String url, final boolean showStatusBar, final boolean showTitleCloseBtnr, final boolean hardwareAcc) {
        // Uses the url itself as the title.
        return openWebView(openType, url, showStatusBar, showTitleCloseBtnr, hardwareAcc, url);
    }

    @Override
    public int openWebView(final String openType, final String url, final boolean showStatusBar, final boolean showTitleCloseBtnr, final boolean hardwareAcc,
                           final String title) {
        // Defaults to white status bar text, no loading indicator and no cache; for example
        // openWebView(t, u, true, false) ends in the full overload with hardwareAcc true, title u,
        // and those three defaults.
        return openWebView(openType, url, showStatusBar, showTitleCloseBtnr, hardwareAcc, title, true, false, false);
    }

    @Override
    public int openWebView(final String openType, final String url, final boolean showStatusBar, final boolean showTitleCloseBtnr, final boolean hardwareAcc,
                           final String title, final boolean statusBarUseWhiteText, final boolean showLoading, final boolean cache) {

        // Failure reports here use 0 as the second code where openURL uses 1; the method returns 0
        // on handoff and -1 on any failure.
        EventsReportedUtil.getInstance().gameOpenWebView();
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "0", "-1", "KURO SDK has not been initialized");
            return -1;
        }

        if (!CommonUtils.isValidUrl(url)) {
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "0", "-1", "Url invalid:" + url);
            return -1;
        }

        final Activity gameActivity = CommonManager.getInstance().getGameActivity();
        if (gameActivity == null) {
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "0", "-1", "Activity is null.");
            return -1;
        }

        // Acceleration is set through the static HardwareAccHelper before the view opens and is
        // not restored afterwards.
        HardwareAccHelper.setHardwareAccEnable(hardwareAcc);
        // A null or empty title falls back to the url.
        String showTitle = TextUtils.isEmpty(title) ? url : title;
        // showStatusBar true maps to title bar type 0 and false to 1; the close button flag below
        // maps true to 1 and false to 0.
        final int titleBarType = showStatusBar ? 0 : 1;

        try {
            // On a web view failure, fall back to the external browser
            Function<Throwable, Boolean> interceptor = new Function<Throwable, Boolean>() {
                @Override
                public Boolean apply(Throwable input) {
                    CommonUtils.jumpUriToBrowser(gameActivity, url);
                    LogUtil.e(" KRWebView Exception!!!");
                    EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "0", "-1", input.getMessage());
                    return true;
                }
            };

            // Returning 0 only means this call did not throw; errors later passed to the
            // interceptor open the browser but do not change the result.
            OpenKrWebViewUtil.openNormalKrWebView(gameActivity, showTitleCloseBtnr ? 1 : 0, titleBarType, openType, url, showTitle,
                    "", "INTENT_TYPE_NORMAL",
                    statusBarUseWhiteText, showLoading, cache, interceptor);
            return 0;
        } catch (Exception e) {
            CommonUtils.jumpUriToBrowser(gameActivity, url);
            LogUtil.e(" KRWebView Exception!!!");
            EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "0", "-1", e.getMessage());
        }
        return -1;
    }

    @Override
    public void closeWebView(final String openType) {
        // An empty type or a missing game activity means nothing is closed and no broadcast is
        // sent.
        if (TextUtils.isEmpty(openType)) {
            return;
        }

        final Activity gameActivity = CommonManager.getInstance().getGameActivity();
        if (null == gameActivity) {
            return;
        }

        ThreadManager.runOnUiThread(() ->
                KRWebViewDialogManager.closeWebView(openType)
        );

        // Besides closing the dialog on the UI thread, the broadcast tells any receiver registered
        // for this action which openType to close, carried in the msg extra.
        Intent intent = new Intent("com.kr.webview.CLOSE_WEBVIEW");
        intent.putExtra("msg", openType);
        gameActivity.sendBroadcast(intent);
    }

    @Override
    public void scanQRCode(Activity activity) {
        // Only logs and makes no plugin call, though isScanQRCode still asks the plugin.
        CpLogger.i(TAG, "scanQRCode is not supported in overseas SDK");
    }

    @Override
    public boolean isScanQRCode() {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return false;
        }

        return iPluginLogic.isScanQRCode();
    }

    @Override
    public void notiCurrentGameLanguage(String language) {
        // Only the exact lowercase code pt is rewritten to pt-BR before it is saved and forwarded;
        // PT or pt-PT pass through unchanged.
        if ("pt".equals(language)) {
            language = "pt-BR";
        }
        MultiLanguageUtil.getInstance().saveLanguage(language);
        iPluginLogic.notiCurrentGameLanguage(language);
    }

    @Override
    public void initializePostWebView(String url, IinitializePostWebViewListener listener) {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        // Announcements go to AnnouncementManager, not to the plugin; before initialization the
        // listener gets no callback.
        AnnouncementManager.getInstance().init(url, listener);
    }

    @Override
    public void openPostWebView(String type, final IOpenPostWebViewListener listener) {
        // Unlike the other web view entry points, no failure event follows the open report when
        // the SDK is not initialized, and the listener is not called.
        EventsReportedUtil.getInstance().gameOpenWebView();
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        AnnouncementManager.getInstance().openWebView(type, listener);
    }

    @Override
    public void closeAnnouncement() {
        // Reuses closeWebView with the announcement type, so nothing happens when there is no game
        // activity.
        closeWebView("INTENT_TYPE_ANNOUNCEMENT");
    }

    /**
     * Changed only through setInitialed; init does not change it, and most game-facing methods
     * check it first.
     */
    private boolean initialed;

    public boolean isInitialed() {
        return initialed;
    }

    public void setInitialed(boolean initialed) {
        this.initialed = initialed;
    }

    @Override
    public void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener callback) {
        // The event is reported and the listener forwarded without any initialization check, so
        // this can be registered before init.
        EventsReportedUtil.getInstance().gameGetDeeplink();
        iPluginLogic.setAppFlyersDeepLinkListener(callback);
    }

    @Override
    public void logMarketingEvent(String eventName, Map<String, Object> values) {
        if (!isInitialed()) {
            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        iPluginLogic.logMarketingEvent(eventName, values);
    }

    @Override
    public void queryProduct(List<String> skuList, String skuType, IQueryProductListener listener) {
        if (!isInitialed()) {
            // This refusal is passed to the caller's listener, when one is given, and not only
            // logged.
            if (listener != null) {
                listener.onFailed("KURO SDK has not been initialized");
            }

            Log.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        iPluginLogic.queryProduct(skuList, skuType, listener);
    }

    @Override
    public boolean isCustomerServiceAvailable() {
        return iPluginLogic.isCustomerServiceAvailable();
    }

    @Override
    public void showCustomerService(CustomerServiceParams params) {
        if (!isInitialed()) {
            // Logs through CpLogger rather than android Log, unlike the other initialization
            // checks.
            CpLogger.e(TAG, "KURO SDK has not been initialized");
            return;
        }

        iPluginLogic.showCustomerService(params);
    }

    @Override
    public void setCustomerServiceListener(ICustomerServiceListener listener) {
        iPluginLogic.setCustomerServiceListener(listener);
    }

    @Override
    public String getAccessToken() {
        return iPluginLogic.getAccessToken();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return iPluginLogic.getDeviceInfo();
    }

    @Override
    public ChannelInfo getChannelInfo() {
        return iPluginLogic.getChannelInfo();
    }

    @Override
    public Context attachBaseContext(Context context) {
        return iPluginLogic.attachBaseContext(context);
    }

    @Override
    public void getSharePlatform(IGetSharePlatformListener listener) {
        iPluginLogic.getSharePlatform(listener);
    }

    @Override
    public void share(String data, byte[] image) {
        iPluginLogic.share(data, image);
    }

    @Override
    public void setShareListener(IShareListener listener) {
        iPluginLogic.setShareListener(listener);
    }

    @Override
    public void setFontPath(int fontType, String fontName) {
        // The font path goes to FontManager after the report; the plugin is not told.
        EventsReportedUtil.getInstance().gameGetFont();
        FontManager.setFontPath(fontType, fontName);
    }

    @Override
    public void exitGame() {
        iPluginLogic.exitGame();
    }

    @Override
    public void setExitListener(IExitListener listener) {
        iPluginLogic.setExitListener(listener);
    }

    @Override
    public void setCloseWebViewListener(ICloseWebViewListener iCloseWebViewListener) {
        iPluginLogic.setCloseWebViewListener(iCloseWebViewListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        iPluginLogic.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setGameWindowStatusListener(IGameWindowStatusListener listener) {
        iPluginLogic.setGameWindowStatusListener(listener);
    }

    @Override
    public void setLogCallback(ILogCallback logCallback) {
    }

    @Override
    public void uploadEventWithJSONString(String eventJSONString) {
        iPluginLogic.uploadEventWithJSONString(eventJSONString);
    }


    @Override
    public String callKRPlugin(String tag) {
        return iPluginLogic.callKRPlugin(tag);
    }

    @Override
    public boolean callKRPluginAsync(String tag, IKRPlugin.Callback callback) {
        return iPluginLogic.callKRPluginAsync(tag, callback);
    }

    /**
     * True after onResume until onPause, and false before the first resume.
     */
    public boolean isActivityResume() {
        return isActivityResume;
    }
}
