/*
 * Implements the IPluginLogic calls for the game: lifecycle callbacks keep the game activity in
 * CommonManager and drive the pay service, while init and login go to SDKInit and KuroLoginManger.
 * The login's access token and account answer are held here and used by role reports, the account
 * centre and share-platform requests. SDKInit calls back into onInitSuccess, which sets the focus
 * and game-stats switches, starts the pay service's init step and the customer-service chat, and
 * isCustomerServiceAvailable and showCustomerService depend on that state. Several interface calls
 * are empty or return fixed values here.
 */
package com.kr.sdk.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.base.IPluginLogic;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.global.AppGlobals;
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
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.KRPluginUtils;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.pay.KrPayServiceImpl;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.internal.SdkGlobalCallbackHelper;
import com.kr.sdk.newwork.HttpsParam;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.SDKInit;
import com.kr.sdk.plugin.IKRPlugin;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.share.ShareManager;
import com.kr.share.SharePlatformLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The channel plugin. PluginUtils hands every call to the instance that IPluginFactory created,
 * which is also the one getInstance returns. It keeps the login state and the game's listeners.
 */
public class KRSDKManager implements IPluginLogic {
    private static final String TAG = "KRSDKManager";

    /**
     * Set by every constructor call, so it holds the most recently created instance; volatile so a
     * thread reading it in getInstance sees a fully built object.
     */
    private static volatile KRSDKManager instance;

    /**
     * Access token of the current login; null or empty counts as logged out, and it is sent with
     * role reports, the account centre intent and share-platform requests.
     */
    private String krToken;
    private String cuid;
    /**
     * The whole login answer; showUsercenter refuses to open while it or its data is null, even
     * when a token is set.
     */
    private LoginAccountResult loginAccountResult;

    /**
     * Init, login, logout, protocol, customer-service and close-web-view listeners live on this
     * instance, whereas pay, share and window-status listeners go to KrListenerManager and the
     * exit listener to SdkGlobalCallbackHelper.
     */
    private IInitListener initListener;
    private ILoginListener loginListener;
    private ILogoutListener logoutListener;
    private IProtocolListener protocolListener;
    private ICustomerServiceListener customerServiceListener;
    private ICloseWebViewListener closeWebViewListener;
    /** The pay channel (Google Play), set up with the game activity. */
    private final KrPayServiceImpl payService = new KrPayServiceImpl();

    /**
     * Public for IPluginFactory; the instance it builds becomes the one getInstance returns.
     */
    public KRSDKManager() {
        // Each construction replaces the static instance, so the object IPluginFactory builds
        // becomes the one getInstance returns.
        instance = this;
    }

    public static KRSDKManager getInstance() {
        // The unlocked check skips the lock once an instance exists; the check inside the lock
        // keeps two threads from both constructing one.
        if (instance == null) {
            synchronized (KRSDKManager.class) {
                if (instance == null) {
                    // The constructor stores itself in instance, so the new object needs no
                    // assignment here.
                    new KRSDKManager();
                }
            }
        }
        return instance;
    }

    public String getKrToken() {
        return krToken;
    }

    public void setKrToken(String krToken) {
        this.krToken = krToken;
        // Mirrored into CommonManager so code reading the access token from there sees the same
        // value, null included.
        CommonManager.getInstance().setAccessToken(krToken);
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public LoginAccountResult getLoginAccountResult() {
        return loginAccountResult;
    }

    public void setLoginAccountResult(LoginAccountResult loginAccountResult) {
        this.loginAccountResult = loginAccountResult;
    }

    public boolean isLogin() {
        // Example: null and "" both mean logged out; any non-empty token means logged in, as this
        // is only a local check.
        return krToken != null && !krToken.isEmpty();
    }

    public IInitListener getInitListener() {
        return initListener;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public IProtocolListener getProtocolListener() {
        return protocolListener;
    }

    public ICustomerServiceListener getCustomerServiceListener() {
        return customerServiceListener;
    }

    public ICloseWebViewListener getCloseWebViewListener() {
        return closeWebViewListener;
    }

    /**
     * Applies the init answer's client switches. Focus reports to the game follow clientFocus;
     * when they are on, the window's current focus is sent once, since the window may have gained
     * it before init.
     */
    public void onInitSuccess(InitResult result) {
        // With data null, clientFocus is false, so focus reports stay off when the answer carries
        // no data.
        boolean clientFocus = result.data != null && result.data.getClientSwitch().clientFocus;
        GameFocusManager.setClientFocusSwitch(clientFocus);
        // The opposite default: with data null game stats stay enabled; otherwise they follow the
        // gamestats switch.
        KRPluginUtils.getInstance().setPgsGameStatsEnabled(result.data == null || result.data.getClientSwitch().gamestats);
        Activity activity = CommonManager.getInstance().getGameActivity();
        if (clientFocus && activity != null && activity.hasWindowFocus()) {
            GameFocusManager.notify(true);
        }
        // Posted: SDKInit marks the SDK initialised right after this returns, and the pay scan
        // needs that.
        ThreadManager.runOnUiThread(payService::onSdkInitSuccess, 0);
        initCustomerService(result);
    }

    /**
     * Starts the customer-service chat SDK once the init answer switches it on (kefu), with the
     * config entry for this game and language, and listens for its unread counts from then on.
     * The listener (QiYuSdkManager's) hands each count to the game's customer-service listener.
     */
    private void initCustomerService(InitResult result) {
        // Returns when data is missing, kefu is off, or the chat already started, so a second init
        // success does not configure it or add the listener again.
        if (result.data == null || !result.data.getClientSwitch().kefu || QiYuSdkManager.isInit()) {
            return;
        }
        QiYuSdkManager.initQiYuSDKConfig(AppGlobals.getApplication());
        QiYuSdkManager.initQiYuSdk();
        // isInit is read again after the attempt: only a started chat gets the unread-count
        // listener, and a failed start leaves isInit false so a later init success can try again.
        if (QiYuSdkManager.isInit()) {
            QiYuSdkManager.addUnreadCountChangeListener(true);
        } else {
            CpLogger.w(TAG, "customer service chat did not start (no config entry for this game and language?)");
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        DeviceUtil.initDeviceIDAsync();
    }

    /**
     * The game activity is kept in CommonManager here, before the game can call init.
     */
    @Override
    public void onCreate(Context context, Bundle bundle) {
        // Only an Activity context is kept; any other context leaves the game activity and the pay
        // service untouched.
        if (context instanceof Activity) {
            CommonManager.getInstance().setGameActivity((Activity) context);
            payService.init((Activity) context);
        }
    }

    @Override
    public void onStart(Context context) {
        payService.onActivityStart(context);
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onResume(Context context) {
        ShareManager.getInstance().onResume();
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
        // Cleared only when the destroyed activity is the one kept, so destroying another activity
        // does not null out the current game activity; after this getGameActivity gives null until
        // the next onCreate.
        if (CommonManager.getInstance().getGameActivity() == context) {
            CommonManager.getInstance().setGameActivity(null);
        }
    }

    /**
     * TikTok sends its share result back to the game activity.
     */
    @Override
    public void onNewIntent(Context context, Intent intent) {
        ShareManager.getInstance().handleShareResponse(intent);
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle bundle) {
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void init(Context context) {
        // true marks the first attempt; the init-error dialog retries with false.
        SDKInit.getInstance().init(true);
    }

    @Override
    public void login(Context context) {
        KuroLoginManger.login(context);
    }

    @Override
    public void logout(Context context) {
        ThreadManager.runOnUiThread(KuroLoginManger::logout);
    }

    @Override
    public void pay(Context context, OrderInfo orderInfo) {
        // A non-Activity context falls back to the kept game activity, which is null before
        // onCreate and after onDestroy.
        Activity activity = context instanceof Activity ? (Activity) context : CommonManager.getInstance().getGameActivity();
        ThreadManager.runOnUiThread(() -> payService.pay(activity, orderInfo));
    }

    @Override
    public void updateRoleInfo(RoleInfo roleInfo, int type) {
        // A role belongs to an account, so it is reported only under a login.
        if (roleInfo == null || !isLogin()) {
            CpLogger.w(TAG, "updateRoleInfo: no role or no login, not reported");
            return;
        }
        // type goes to the server unchanged (0 created, 1 selected, 2 levelled up), and the answer
        // arrives on the main thread.
        SDKHttpApi.reportRole(krToken, roleInfo, type, new SDKHttpApi.CallBack<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // A null answer, a missing code or any non-zero code counts as refused, and the
                // pay service is not told of a role login.
                if (result == null || result.code == null || result.code != 0) {
                    CpLogger.w(TAG, "role report refused: " + (result == null ? "no answer" : result.code + " " + result.msg));
                } else {
                    CpLogger.i(TAG, "role reported, type " + type + ", role " + roleInfo.getRoleId());
                    // Selecting a role is the role login.
                    if (type == 1) {
                        payService.onSdkRoleLogin();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                CpLogger.w(TAG, "role report failed: " + msg);
            }
        });
    }

    @Override
    public void setInitListener(IInitListener iInitListener) {
        initListener = iInitListener;
    }

    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        loginListener = iLoginListener;
    }

    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        logoutListener = iLogoutListener;
    }

    @Override
    public void setPayListener(IPayListener iPayListener) {
        KrListenerManager.getInstance().setPayListener(iPayListener);
    }

    @Override
    public boolean isLogined() {
        return isLogin();
    }

    @Override
    public boolean getIsAgreeProtocol(Context context) {
        return KuroLoginManger.isProtocolAgreed();
    }

    @Override
    public void setProtocolListener(IProtocolListener iProtocolListener) {
        protocolListener = iProtocolListener;
    }

    @Override
    public void showWebviewWithUrl(String title, String url) {
        PluginUtils.getInstance().openWebView(url, url, true, true, true, title);
    }

    /**
     * Starts the web activity on the account centre page (INTENT_TYPE_PERSONAL, the init answer's
     * accCenterUrl) with the access token and the account-centre parameters. Needs a login.
     */
    @Override
    public void showUsercenter() {
        Activity activity = CommonManager.getInstance().getGameActivity();
        // getInitResult never returns null: before a successful init it gives a result with an
        // empty DataBean, so the url then comes from that empty bean.
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        String url = data == null || data.clientUrl == null ? null : data.clientUrl.accCenterUrl;
        // The checks run in order and only the first failure is kept: no activity, then no login,
        // then no url.
        String failure = null;
        if (activity == null) {
            failure = "Activity is null.";
        } else if (!isLogin() || loginAccountResult == null || loginAccountResult.getData() == null) {
            failure = "not logged in";
        } else if (TextUtils.isEmpty(url)) {
            failure = "no account centre url";
        }
        if (failure != null) {
            CpLogger.w(TAG, "showUsercenter: " + failure);
            // Each refusal is also reported as a failed web-view open, with the reason text as its
            // last argument.
            EventsReportedUtil.getInstance().gameOpenWebViewFail("2", "0", "-1", failure);
            return;
        }
        // Example: a portrait configuration gives 1; landscape or an undefined orientation gives
        // 0.
        int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
        WebViewInfo info = new WebViewInfo(View.VISIBLE, orientation, "", url, IWebViewBinderCall.INTENT_TYPE_PERSONAL, true);
        Intent intent = new Intent(activity, KRWebViewActivity.class);
        intent.putExtra(IWebViewBinderCall.INTENT_TYPE, IWebViewBinderCall.INTENT_TYPE_PERSONAL);
        intent.putExtra(IWebViewBinderCall.INTENT_WEB_INFO, info);
        intent.putExtra(IWebViewBinderCall.INTENT_ACCESS_TOKEN_INFO, krToken);
        intent.putExtra(IWebViewBinderCall.INTENT_HTTP_INFO, HttpsParam.packAccountCenterParams());
        intent.putExtra(IWebViewBinderCall.INTENT_FONT_PATH_TYPE, FontManager.getFontPathType());
        intent.putExtra(IWebViewBinderCall.INTENT_FONT_PATH, FontManager.getFontPath());
        activity.startActivity(intent);
    }

    /**
     * PluginUtils opens URLs and web views and closes them itself; these are never handed to the
     * plugin.
     */
    @Override
    public int openURL(String url) {
        return -1;
    }

    @Override
    public int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr) {
        return -1;
    }

    @Override
    public int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr, boolean hardwareAcc) {
        return -1;
    }

    @Override
    public int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr, boolean hardwareAcc, String title) {
        return -1;
    }

    @Override
    public int openWebView(String openType, String url, boolean showStatusBar, boolean showTitleCloseBtnr, boolean hardwareAcc, String title,
                           boolean statusBarUseWhiteText, boolean showLoading, boolean cache) {
        return -1;
    }

    @Override
    public void closeWebView(String openType) {
    }

    @Override
    public void scanQRCode(Activity activity) {
    }

    @Override
    public boolean isScanQRCode() {
        return false;
    }

    @Override
    public void notiCurrentGameLanguage(String language) {
        // PluginUtils has saved it; the game activity's resources take it at once.
        CpLogger.i(TAG, "game language " + language);
        Activity activity = CommonManager.getInstance().getGameActivity();
        if (activity != null) {
            ThreadManager.runOnUiThread(() -> MultiLanguageUtil.getInstance().setConfiguration(activity));
        }
    }

    @Override
    public void initializePostWebView(String url, IinitializePostWebViewListener listener) {
    }

    @Override
    public void openPostWebView(String type, IOpenPostWebViewListener listener) {
    }

    @Override
    public void closeAnnouncement() {
    }

    @Override
    public void setAppFlyersDeepLinkListener(IGetAppFlyersDeepLinkListener callback) {
        // No AppsFlyer here, so no deep link ever reaches this listener.
    }

    @Override
    public void logMarketingEvent(String eventName, Map<String, Object> values) {
        // A null or empty name drops the event before any copy or request is made.
        if (TextUtils.isEmpty(eventName)) {
            CpLogger.w(TAG, "logMarketingEvent: no event name");
            return;
        }
        // Copied into a new HashMap, so a null map becomes empty parameters and the caller's own
        // map is not the one sent.
        HashMap<String, Object> params = values == null ? new HashMap<>() : new HashMap<>(values);
        CommonHttpApi.getInstance().EventsReporte(null, eventName, eventName, params);
    }

    @Override
    public void queryProduct(List<String> skuList, String skuType, IQueryProductListener listener) {
        ThreadManager.runOnUiThread(() -> payService.queryProduct(skuList, listener));
    }

    /**
     * From the init state: the SDK is initialised, its init answer switched customer service on,
     * and the chat SDK started.
     */
    @Override
    public boolean isCustomerServiceAvailable() {
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        return PluginUtils.getInstance().isInitialed() && data != null && data.getClientSwitch().kefu
                && QiYuSdkManager.isInit();
    }

    /**
     * Opens the customer-service chat over the game activity; when it is not available the
     * failure is reported as the chat's own failures are.
     */
    @Override
    public void showCustomerService(CustomerServiceParams params) {
        Activity activity = CommonManager.getInstance().getGameActivity();
        // Null params, no kept activity or a failed availability check each stop here, before
        // anything is posted to the UI thread.
        if (params == null || activity == null || !isCustomerServiceAvailable()) {
            CpLogger.w(TAG, "showCustomerService: customer service is not available");
            // The failure event takes its login and source fields from params, so with null params
            // only the log line is written.
            if (params != null) {
                EventsReportedUtil.getInstance().customerservice_fail(-1, "customer service is not available",
                        params.getIsLogin(), params.getFrom(), "qiyu");
            }
            return;
        }
        // activity was read on the calling thread and is captured, so the chat opens over that
        // activity even if the kept one changes before the post runs.
        ThreadManager.runOnUiThread(() -> QiYuSdkManager.openQiYuCustomer(activity, params));
    }

    @Override
    public void setCustomerServiceListener(ICustomerServiceListener listener) {
        customerServiceListener = listener;
    }

    @Override
    public String getAccessToken() {
        // Same value as getKrToken: null when no login has set a token.
        return krToken;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDid(DeviceUtil.getDeviceID());
        // JyDid falls back to "" when that preference was never written.
        deviceInfo.setJyDid(SpUtils.getString("SP_KEY_GEE_GUARD_DID", ""));
        return deviceInfo;
    }

    @Override
    public ChannelInfo getChannelInfo() {
        ConfigManager config = ConfigManager.GetInstance();
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setPkgId(config.getPackageID());
        channelInfo.setChannelId(config.getChannelID());
        channelInfo.setChannelName(config.getChannelName());
        channelInfo.setChannelOp(config.getChannelOp());
        return channelInfo;
    }

    @Override
    public Context attachBaseContext(Context context) {
        return MultiLanguageUtil.getInstance().attachBaseContext(context);
    }

    /**
     * The platforms the server enables for this game, asked under the login's access token.
     */
    @Override
    public void getSharePlatform(IGetSharePlatformListener listener) {
        // krToken is passed as it is, null when nobody is logged in.
        SharePlatformLoader.getSharePlatform(krToken, HttpsParam.packHttpParams(new HashMap<>()), listener);
    }

    @Override
    public void share(String data, byte[] image) {
        // Shares over the kept game activity, which is null before onCreate and after onDestroy.
        ShareManager.getInstance().share(CommonManager.getInstance().getGameActivity(), data, image);
    }

    @Override
    public void setShareListener(IShareListener listener) {
        KrListenerManager.getInstance().setShareListener(listener);
    }

    @Override
    public void setFontPath(int fontType, String fontName) {
    }

    @Override
    public void exitGame() {
        // As the SDK's exit buttons do: the game's exit listener takes the exit when it set one.
        ThreadManager.runOnUiThread(() -> {
            // Every SDK view on the stack is removed first, so no dialog stays over the game
            // during the exit.
            ViewStack.removeAll();
            if (SdkGlobalCallbackHelper.hasCallback()) {
                SdkGlobalCallbackHelper.callbackExitGameSuccess();
            } else {
                // Ends the whole process with status 0; nothing after this runs.
                System.exit(0);
            }
        });
    }

    @Override
    public void setExitListener(IExitListener listener) {
        // hasCallback on this listener decides in exitGame between calling the game back and
        // ending the process.
        SdkGlobalCallbackHelper.setExitListener(listener);
    }

    @Override
    public void setCloseWebViewListener(ICloseWebViewListener iCloseWebViewListener) {
        closeWebViewListener = iCloseWebViewListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // GameFocusManager reports the change to the game only when onInitSuccess switched
        // clientFocus on.
        GameFocusManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setGameWindowStatusListener(IGameWindowStatusListener listener) {
        KrListenerManager.getInstance().setGameWindowStatusListener(listener);
    }

    @Override
    public void setLogCallback(ILogCallback logCallback) {
    }

    /**
     * The event is {"eventName":..,"eventParams":{..} or a JSON string of them}, in the shape of
     * the game's marketing events; other top-level keys are sent as parameters too.
     */
    @Override
    public void uploadEventWithJSONString(String eventJSONString) {
        try {
            // A null string is parsed as "", which throws JSONException and ends in the catch log,
            // as any text that is not a JSON object does.
            JSONObject event = new JSONObject(eventJSONString == null ? "" : eventJSONString);
            String eventName = event.optString("eventName");
            if (TextUtils.isEmpty(eventName)) {
                CpLogger.w(TAG, "uploadEventWithJSONString: no eventName in " + eventJSONString);
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            Object eventParams = event.opt("eventParams");
            // eventParams may come as a JSON string; an empty string is skipped, and a string that
            // is not an object throws into the catch, dropping the whole event.
            if (eventParams instanceof String && !TextUtils.isEmpty((String) eventParams)) {
                eventParams = new JSONObject((String) eventParams);
            }
            // Any other eventParams type, such as an array or a number, is ignored.
            if (eventParams instanceof JSONObject) {
                putAll(params, (JSONObject) eventParams);
            }
            // Removed so the remaining top-level keys can be copied; they are copied after
            // eventParams, so a top-level key wins. Example:
            // {"eventName":"e","eventParams":{"a":1},"a":2,"b":3} sends e with a=2 and b=3.
            event.remove("eventName");
            event.remove("eventParams");
            putAll(params, event);
            CommonHttpApi.getInstance().EventsReporte(null, eventName, eventName, params);
        } catch (JSONException e) {
            CpLogger.w(TAG, "uploadEventWithJSONString: not a JSON event: " + e.getMessage());
        }
    }

    private static void putAll(HashMap<String, Object> params, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Both a Java null and JSONObject.NULL are left out, so a key set to JSON null is not
            // sent.
            if (value != null && value != JSONObject.NULL) {
                params.put(key, value);
            }
        }
    }

    @Override
    public String callKRPlugin(String tag) {
        return KRPluginUtils.getInstance().call(tag);
    }

    @Override
    public boolean callKRPluginAsync(String tag, IKRPlugin.Callback callback) {
        return KRPluginUtils.getInstance().callAsync(tag, callback);
    }
}
