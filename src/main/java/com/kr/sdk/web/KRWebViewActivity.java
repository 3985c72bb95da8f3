/*
 * Hosts one SDK web dialog in its own activity and relays that dialog's events to another process
 * over an AIDL binder bound in onCreate. onCreate reads the web info, the configs and a type
 * string from the launching intent, and finishes at once if the type, the info or its URL is
 * missing. Otherwise it builds the pop for that type on a later main-thread pass, and for every
 * type except OAuth, dismissing the pop finishes the activity. Page callbacks arrive through the
 * IWebViewBinderCall methods, and many of them become callMainProcess requests, which return null
 * until the service connects. While the activity is resumed, a HandlerThread sends the current
 * lifecycle name every 500 ms, and onPause and onDestroy each send one last beat before stopping
 * it.
 */
package com.kr.sdk.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.google.gson.Gson;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.IWebAidlInterface;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.dialog.CommonPop;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.dialog.warning.WarningDialog;
import com.kr.libcommon.httpserver.HttpServerManager;
import com.kr.libcommon.manager.FontManager;
import com.kr.libcommon.model.KRWebViewConfig;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.model.WebPayResult;
import com.kr.libcommon.model.WebResult;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.FullScreenHelper;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.feature.customerservice.CustomerServiceDialog;
import com.kr.sdk.feature.twitter.TwitterOAuthWebViewController;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KRWebViewActivityManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.web.aidl.CpLoggerCrossProcessSender;
import com.kr.sdk.web.broadcast.CloseWebViewBroadcast;
import com.kr.sdk.web.chain.base.WebBaseChain;
import com.kr.sdk.web.chain.life.LifeOnPageFinishedFun;
import com.kr.sdk.web.service.WebAidlService;
import com.kr.sdk.web.ui.PersonalCenterDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className: KRWebViewActivity
 * @description: 内嵌附属进程的Web窗口,使用AIDL机制及服务完成通信功能
 */
public class KRWebViewActivity extends ComponentActivity implements IWebViewBinderCall {

    public static final String TAG = "krsdk.web";

    /**
     * Binder proxy to WebAidlService. It is null until onServiceConnected and null again after
     * onServiceDisconnected, which is why callMainProcess checks it first.
     */
    private IWebAidlInterface webAidlInterface;            // WebAidlInterface隐藏对象
    private WebViewInfo webViewInfo;                       // webview配置类
    private KRWebViewConfig krWebViewConfig;               // 客服配置
    private WebCustomerServiceParams customerServiceParams;// 客服参数
    private WebPayResult webPayResult;                     // 支付配置
    /**
     * Intent type string. It picks the dialog that onCreate builds and the back and warning rules
     * that apply, and WebBaseChain.getLifeFuncStr uses it to name the show, fail and dismiss
     * events.
     */
    private String type;

    /**
     * Kept as fields so the close and back listeners and the helper methods below can inspect the
     * page history; each one is set only for its own intent type.
     */
    private KRWebView realNameWebView;
    private KRWebView registerWebView;
    /**
     * Last page type received from a close or back callback; getRealNamePageTypeJson reports it
     * with every warning-dialog event.
     */
    private String realNamePageType;
    /**
     * Built by setAgeWarningDialog only for the register and real-name types. While it is null,
     * showAgeWarningDialog shows nothing but still reports its event.
     */
    private WarningDialog ageWarningDialog; // 年龄弹窗
    /**
     * Filled only for the personal-center type, from the intent; for all other types it stays null
     * when passed to the login manager.
     */
    private HashMap<String, Object> httpsParams;

    /**
     * Copied from the web info in onCreate and passed on to pages opened through newOpenPage.
     */
    public boolean initIsLogined = false;

    /**
     * The pop currently on screen. Back presses, activity results, onPause and every dismiss path
     * go through it, and onDestroy sets it to null after closing it.
     */
    private CommonPop commonPop;

    /**
     * Runs the heartbeat. It starts only when the intent checks in onCreate pass, and onDestroy
     * quits it.
     */
    private final HandlerThread handlerThread = new HandlerThread("heart");
    /**
     * Written by each lifecycle method on the main thread and read on the heartbeat thread, hence
     * volatile; a beat sends the value it holds when it runs, not when it was posted.
     */
    private volatile String lifeName = "ON_NONE";
    /**
     * Delay between heartbeats, in milliseconds.
     */
    public static final int HEART_TIME = 500;//ms

    /**
     * Held only so that onDestroy can hand cleanup to the controller.
     */
    private TwitterOAuthWebViewController twitterOAuthController;

    // 关闭webview的广播接收器
    private CloseWebViewBroadcast closeWebViewReceiver;

    /**
     * The exact reply the page must give for an age-gate back to proceed without a warning.
     */
    public static final String CAN_BACK_TRUE = "true";
    /**
     * Scene values the page passes to close and back callbacks; in the register flow, any other
     * non-empty scene is handled as a third-party real-name page.
     */
    public static final String SENCE_EMAIL_REGISTER = "emailRegister";
    public static final String SENCE_AGE_VERIFICATION = "ageVerification";

    /**
     * Makes the window fill the screen and hides the status bar. From API 28, where the cutout
     * mode exists, it also lets content extend into short-edge cutouts; onCreate calls it before
     * super.onCreate and setContentView.
     */
    private void setWindow() {
        Window thisWin = this.getWindow();
        thisWin.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = thisWin.getAttributes();
        thisWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            thisWin.setAttributes(params);
        }
    }

    /**
     * Validates the launch intent and schedules the dialog for the given type. The service binding
     * and the heartbeat thread come after the early return, so they only start when validation
     * passes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWindow();        //全面屏
        DeviceUtil.initDeviceIDAsync(); // 初始化设备ID
        // Runs before super.onCreate and setContentView, so the configuration it sets is already
        // in place when the layout is inflated.
        MultiLanguageUtil.getInstance().setConfiguration(this);
        super.onCreate(savedInstanceState);
        // Registered disabled, because it is constructed with false; it is enabled only after the
        // intent passes the checks below, so an invalid launch keeps the default back handling.
        getOnBackPressedDispatcher().addCallback(this, protectedFlowBackCallback);
        FullScreenHelper.setFullScreen(getWindow());//刷新
        KuroLoginManger.setActivity(this);

        // 添加当前Activity到管理器中
        KRWebViewActivityManager.addActivity(this);
        // 注册广播接收器，监听关闭WebView的广播
        registerCloseWebViewBroadcast();

        setContentView(ResourcesUtil.getLayoutId(this, "kr_core_activity_webview"));
        // Routes CpLogger output through the cross-process sender, which gets its binder later in
        // onServiceConnected.
        CpLogger.setCrossProcessSender(CpLoggerCrossProcessSender.getInstance());
        final Intent intent = getIntent();
        // Any of these extras may be absent. Only webViewInfo is required; the pay,
        // customer-service and config values are read only by the types that use them.
        webViewInfo = intent.getParcelableExtra("INTENT_WEB_INFO");
        krWebViewConfig = intent.getParcelableExtra("INTENT_WEB_CONFIG");
        webPayResult = intent.getParcelableExtra("INTENT_WEB_PAY");
        customerServiceParams = intent.getParcelableExtra("INTENT_WEB_CUSTOM");
        type = intent.getStringExtra("INTENT_TYPE");

        // 设置自定义字体路径
        setupFontPath(intent);

        // 初始化内置HTTP服务器
        HttpServerManager.init();

        // On an empty type, missing info or empty URL the activity finishes before binding the
        // service or starting the heartbeat thread, so onDestroy has to cope with neither having
        // happened.
        if (TextUtils.isEmpty(type) || webViewInfo == null || TextUtils.isEmpty(webViewInfo.getUrl())) {
            finish();
            return;
        }
        protectedFlowBackCallback.setEnabled(true);
        initIsLogined = webViewInfo.isLogined();
        // First lifecycle name that a heartbeat can report.
        lifeName = "ON_CREATE";
        // 新的生命周期ON_CREATE
        getWindow().getDecorView().post(() -> {
            // The post runs on a later main-thread pass, by which time the activity may already be
            // finishing; the check stops a dialog from being attached to a window that is going
            // away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // A type that matches no case shows no dialog, so the activity stays open with
            // commonPop null, and the back callback then only logs.
            switch (type) {
                case "INTENT_TYPE_AGREEMENT":
                case "INTENT_TYPE_ANNOUNCEMENT":
                case "INTENT_TYPE_SDK_NORMAL":
                case "INTENT_TYPE_NORMAL":
                case "INTENT_TYPE_PAY": {
                    // The five plain types share one dialog; only the pay type acts on the
                    // load-URL listener below.
                    KRWebView normalCommonPop = new KRWebView(KRWebViewActivity.this)
                            .setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility())
                            .setRefreshButtonShowed(webViewInfo.getRefreshButtonShowed())
                            .setTransparentCloseButtonAlwaysShowed(webViewInfo.getTransparentCloseButtonAlwaysShowed());
                    // Dismissing this dialog by any path finishes the activity.
                    normalCommonPop.setOnDismissListener(dialog -> finish());
                    normalCommonPop.setLoadUrlListener(new KRWebView.LoadUrlListener() {
                        @Override
                        public void onLoad(String loadUrl) {
                            // Closes the pay page once it loads either result URL from
                            // WebPayResult. The match is an exact string compare, so a result URL
                            // with extra query text does not close it.
                            if (Objects.equals(type, "INTENT_TYPE_PAY")
                                    && webPayResult != null
                                    && (TextUtils.equals(loadUrl, webPayResult.getSuccessUrl())
                                    || TextUtils.equals(loadUrl, webPayResult.getFailedUrl())
                            )
                            ) {
                                normalCommonPop.closeDialog();
                            }
                        }
                    });
                    normalCommonPop.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            // The reply is null while the service is unbound. For announcements,
                            // LifeOnPageFinishedFun parses the reply into the red-point ids that
                            // the page's JavaScript interface is then told about.
                            String result = callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS", type), "PARAMS_EMPTY");
                            if (Objects.equals(type, "INTENT_TYPE_ANNOUNCEMENT")) {
                                // 公告红点逻辑
                                // 更新KrJavascriptInterface中的redIds
                                normalCommonPop.getKrJavascriptInterface().notifyRedPoint(
                                        LifeOnPageFinishedFun.parseResult(result)
                                );
                            }
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            // A failure is sent as a Gson-serialised WebResult holding the code
                            // and the message.
                            callMainProcess(
                                    WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL", type),
                                    new Gson().toJson(new WebResult(code, msg))
                            );
                        }
                    }).showDialog();
                    commonPop = normalCommonPop;
                    break;
                }
                case "INTENT_TYPE_PERSONAL":
                    // The personal-center type may carry a token to install in the SDK manager and
                    // a map of HTTP parameters; a serializable that is not a HashMap is ignored,
                    // and httpsParams stays null.
                    String accessTokenInfo = intent.getStringExtra("INTENT_ACCESS_TOKEN_INFO");
                    if (!TextUtils.isEmpty(accessTokenInfo)) {
                        KRSDKManager.getInstance().setKrToken(accessTokenInfo);
                    }
                    Serializable httpInfo = intent.getSerializableExtra("INTENT_HTTP_INFO");
                    if (httpInfo instanceof HashMap) {
                        httpsParams = (HashMap<String, Object>) httpInfo;
                    }
                    PersonalCenterDialog personalCenterDialog = new PersonalCenterDialog(KRWebViewActivity.this, httpsParams);
                    personalCenterDialog.setUrl(webViewInfo.getUrl());
                    personalCenterDialog.setRefreshButtonShowed(webViewInfo.getRefreshButtonShowed());
                    personalCenterDialog.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS", type), "PARAMS_EMPTY");
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            callMainProcess(
                                    WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL", type),
                                    new Gson().toJson(new WebResult(code, msg))
                            );
                        }
                    });
                    personalCenterDialog.setOnDismissListener(dialog -> finish());
                    personalCenterDialog.showDialog();
                    commonPop = personalCenterDialog;
                    break;
                case "INTENT_TYPE_CUSTOM": {
                    // This local shadows the commonPop field, so after showing, the field is
                    // assigned explicitly through this.commonPop.
                    CustomerServiceDialog commonPop = new CustomerServiceDialog(KRWebViewActivity.this);
                    commonPop.setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility());
                    commonPop.setCustomerServiceParams(customerServiceParams)
                            .setKRWebViewConfig(krWebViewConfig)
                            .setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                                @Override
                                public void showSuccess() {
                                    // Without customer-service params nothing is reported on
                                    // success; otherwise the params themselves, serialised by
                                    // Gson, are the event payload.
                                    if (customerServiceParams == null) {
                                        return;
                                    }
                                    callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS", type), new Gson().toJson(customerServiceParams));
                                }

                                @Override
                                public void showFailed(int code, String msg) {
                                    callMainProcess(
                                            WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL", type),
                                            new Gson().toJson(new WebResult(code, msg))
                                    );
                                }
                            });
                    commonPop.setOnDismissListener(dialog -> finish());
                    commonPop.showDialog();
                    this.commonPop = commonPop;
                    break;
                }
                // The controller builds and shows the OAuth pop from the same intent and returns
                // it, so the shared back, result and pause handling reach that pop too.
                case "INTENT_TYPE_TWITTER_OAUTH": {
                    // 创建推特授权控制器
                    TwitterOAuthWebViewController controller = new TwitterOAuthWebViewController(this, intent);
                    // 显示WebView
                    this.commonPop = controller.show();
                    // 保存控制器引用，以便在onDestroy中进行资源清理
                    this.twitterOAuthController = controller;
                    break;
                }
                case "INTENT_TYPE_REGISTER": {
                    registerWebView = new KRWebView(KRWebViewActivity.this)
                            .setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility())
                            .setRefreshButtonShowed(webViewInfo.getRefreshButtonShowed())
                            .setTransparentCloseButtonAlwaysShowed(webViewInfo.getTransparentCloseButtonAlwaysShowed());
                    // Built before the dialog shows, so it exists before any close or back
                    // callback can need it.
                    setAgeWarningDialog();
                    registerWebView.setOnDismissListener(dialog -> finish());
                    registerWebView.setCloseAndBackListener(new KRWebView.KrWebViewCloseAndBackListener() {
                        // Example: the scene "ageVerification" shows the age warning and keeps the
                        // page open, while an empty scene or "emailRegister" closes the dialog.
                        @Override
                        public void onClose(String pageType, String sence) {
                            realNamePageType = pageType;
                            if (!TextUtils.isEmpty(sence) && !TextUtils.equals(sence, SENCE_EMAIL_REGISTER)) {
                                showAgeWarningDialog();
                                return;
                            }
                            registerWebView.closeDialog();
                        }

                        // Checked in order. An age-gate page still in progress decides through the
                        // page itself, an empty scene closes, a scene other than email
                        // registration goes back or warns, and email registration goes to
                        // enterEmailRegisterPage.
                        @Override
                        public void onBack(String pageType, String sence) {
                            realNamePageType = pageType;
                            if (registerWebView.getWbAgreement() != null && TextUtils.equals(sence, SENCE_AGE_VERIFICATION) && !registerWebView.isAgeVerificationPageLeave()) {
                                CpLogger.i(TAG, "register onAgeVerificationBack");
                                handleAgeGateBack(registerWebView);
                                return;
                            }
                            if (TextUtils.isEmpty(sence)) {
                                registerWebView.closeDialog();
                                return;
                            }
                            if (!TextUtils.equals(sence, SENCE_EMAIL_REGISTER)) {
                                enterThirdRealNamePage();
                                return;
                            }
                            enterEmailRegisterPage(pageType);
                        }
                    });
                    registerWebView.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS", type), "PARAMS_EMPTY");
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            callMainProcess(
                                    WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL", type),
                                    new Gson().toJson(new WebResult(code, msg))
                            );
                        }
                    }).showDialog();
                    commonPop = registerWebView;
                    break;
                }
                case "INTENT_TYPE_REAL_NAME_AGE":
                case "INTENT_TYPE_REAL_NAME_BIZSIREN": {
                    // 年龄实名和beta实名
                    realNameWebView = new KRWebView(KRWebViewActivity.this)
                            .setViewTitle(webViewInfo.getWebViewTitle())
                            .setUrl(webViewInfo.getUrl())
                            .setOrientation(webViewInfo.getOrientation())
                            .setHeadVisibility(webViewInfo.getHeadVisibility())
                            .setRefreshButtonShowed(webViewInfo.getRefreshButtonShowed())
                            .setTransparentCloseButtonAlwaysShowed(webViewInfo.getTransparentCloseButtonAlwaysShowed())
                            .setOtherParams(webViewInfo.getOtherParamsJson());
                    setAgeWarningDialog();
                    // isAgeGate is read from the otherParams JSON; when it is true, the web view
                    // is also told through setNoNeedHandleOrientation.
                    final boolean isAgeGate = getIsAgeGate(webViewInfo.getOtherParamsJson());
                    if (isAgeGate) {
                        realNameWebView.setNoNeedHandleOrientation(true);
                    }
                    realNameWebView.setOnDismissListener(dialog -> finish());
                    realNameWebView.setCloseAndBackListener(new KRWebView.KrWebViewCloseAndBackListener() {
                        // A real-name page never closes directly; it always shows the age warning,
                        // and that dialog's buttons decide what happens.
                        @Override
                        public void onClose(String pageType, String sence) {
                            realNamePageType = pageType;
                            showAgeWarningDialog();
                        }

                        // On the verification scene of an age gate, the page decides. Otherwise
                        // the web view goes back in its history if it can, and with no history
                        // left the warning dialog appears.
                        @Override
                        public void onBack(String pageType, String sence) {
                            realNamePageType = pageType;
                            if (realNameWebView.getWbAgreement() != null && isAgeGate && TextUtils.equals(sence, SENCE_AGE_VERIFICATION) && !realNameWebView.isAgeVerificationPageLeave()) {
                                CpLogger.i(TAG,"onAgeVerificationBack");
                                handleAgeGateBack(realNameWebView);
                            } else if (realNameWebView.getWbAgreement() != null && realNameWebView.getWbAgreement().canGoBack()) {
                                handleWebViewGoback(realNameWebView);
                            } else {
                                showAgeWarningDialog();
                            }
                        }
                    });
                    realNameWebView.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                        @Override
                        public void showSuccess() {
                            callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_SUCCESS", type), "PARAMS_EMPTY");
                        }

                        @Override
                        public void showFailed(int code, String msg) {
                            callMainProcess(
                                    WebBaseChain.getLifeFuncStr("FUN_WEB_SHOW_FAIL", type),
                                    new Gson().toJson(new WebResult(code, msg))
                            );
                        }
                    }).showDialog();
                    commonPop = realNameWebView;
                    break;
                }
            }
        });

        // Binding completes asynchronously, so the earliest callMainProcess calls, such as a quick
        // showSuccess, may find no binder and be dropped. If bindService throws, the heartbeat
        // thread never starts.
        try {
            bindRemoteService();
            // 开启handlerThread
            handlerThread.start();
        } catch (Exception e) {
            Log.e("krsdk", "?? " + Log.getStackTraceString(e));
        }
    }

    /**
     * For the register and real-name types, back never closes the page but shows the age warning;
     * for other types it dismisses the current pop, and it does nothing when there is no pop.
     */
    private final OnBackPressedCallback protectedFlowBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            CpLogger.i(TAG, "handleOnBackPressed");
            if (TextUtils.equals(type, "INTENT_TYPE_REAL_NAME_AGE")
                    || TextUtils.equals(type, "INTENT_TYPE_REAL_NAME_BIZSIREN")
                    || TextUtils.equals(type, "INTENT_TYPE_REGISTER")) {
                showAgeWarningDialog();
                return;
            }
            if (commonPop != null) {
                commonPop.dismissDialog();
            }
        }
    };

    /**
     * Asks the page through the JavaScript handler onAgeVerificationBack; callers check
     * getWbAgreement for null first. The JSON string "true" ends the handling here and "false"
     * shows the warning; a null or unparseable reply leaves data empty, and the method returns
     * without a warning.
     */
    private void handleAgeGateBack(KRWebView webView) {
        webView.getWbAgreement().callHandler(
                "onAgeVerificationBack",
                "",
                value -> {
                    CpLogger.i(TAG, "onAgeVerificationBack value: " + value);
                    String data = "";
                    try {
                        data = new Gson().fromJson(value,String.class);
                    } catch (Exception e) {
                        CpLogger.e(TAG, "onAgeVerificationBack error: " + e.getMessage());
                    }
                    if (TextUtils.isEmpty(data)) {
                        // 如果data为空，说明网页端出问题，直接返回
                        CpLogger.e(TAG, "onAgeVerificationBack data is null");
                        return;
                    }
                    // 网页端返回值不为true时弹窗警告
                    if (!TextUtils.equals(data, CAN_BACK_TRUE)) {
                        showAgeWarningDialog();
                    }
                }
        );
    }

    /**
     * Back on the email-registration scene: a non-empty page type closes the dialog; with no page
     * type it goes back in the web history when possible and otherwise closes.
     */
    private void enterEmailRegisterPage(String pageType) {
        if (!TextUtils.isEmpty(pageType)) {
            registerWebView.closeDialog();
            return;
        }

        if (registerWebView.getWbAgreement() != null && registerWebView.getWbAgreement().canGoBack()) {
            handleWebViewGoback(registerWebView);
            return;
        }
        // 直接关闭实名兜底
        registerWebView.closeDialog();
    }

    /**
     * Back on a third-party real-name scene: it goes back in the web history if possible, and
     * otherwise shows the age warning instead of closing.
     */
    private void enterThirdRealNamePage() {
        if (registerWebView.getWbAgreement() != null && registerWebView.getWbAgreement().canGoBack()) {
            handleWebViewGoback(registerWebView);
            return;
        }
        showAgeWarningDialog();
    }

    /**
     * Stops the load in progress and hides the loading indicator before stepping back, so the page
     * that was loading does not keep loading or leave the indicator showing over the previous
     * entry.
     */
    private void handleWebViewGoback(KRWebView webView) {
        webView.getWbAgreement().stopLoading();
        webView.dismissLoading();
        webView.getWbAgreement().goBack();
    }

    /**
     * Example: {"isAgeGate":true} gives true, while {} gives false; a null or malformed string, or
     * a value that getBoolean cannot coerce, throws into the catch and also gives false.
     */
    private boolean getIsAgeGate(String otherParamsJson) {
        try {
            JSONObject jsonObject = new JSONObject(otherParamsJson);
            if (jsonObject.has("isAgeGate")) {
                return jsonObject.getBoolean("isAgeGate");
            }
        } catch (Exception e) {
            CpLogger.e(TAG,"getIsAgeGate error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 设置自定义字体路径
     */
    private void setupFontPath(Intent intent) {
        if (intent == null) {
            return;
        }
        int fontPathType = intent.getIntExtra("INTENT_FONT_PATH_TYPE", 0);
        String fontPath = intent.getStringExtra("INTENT_FONT_PATH");
        // Without a path, FontManager is left untouched; when the type extra is absent, the path
        // type defaults to 0.
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }
        FontManager.setFontPath(fontPathType, fontPath);
    }

    /**
     * 初始化aidl服务相关
     */
    private void bindRemoteService() {
        // BIND_AUTO_CREATE creates WebAidlService if it is not running; the proxy arrives later,
        // in connection.onServiceConnected.
        Intent intent = new Intent(this, WebAidlService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the pop and the login manager whatever its request code, and
        // the login manager also gets httpsParams.
        if (commonPop != null) {
            commonPop.onActivityResult(this, requestCode, resultCode, data);
        }

        KuroLoginManger.onActivityResult(KRWebViewActivity.this, requestCode, resultCode, data, httpsParams);
    }

    /**
     * 开启heart
     */
    private void startHeart() {
        // getLooper returns null when the thread is not alive, as after an early finish in
        // onCreate, so in that case no heartbeat ever runs.
        if (handlerThread.getLooper() == null) {
            return;
        }
        if (heartHandler == null) {
            heartHandler = new Handler(handlerThread.getLooper());
        }
        // Clearing first keeps at most one beat pending, so a second onResume does not start a
        // second chain.
        heartHandler.removeCallbacksAndMessages(null);
        // Each beat reports lifeName and schedules the next one, giving one call about every 500
        // ms; the chain ends when the activity is finishing or when stopHeart clears it.
        heartHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                callMainProcess("FUN_WEB_HEART", lifeName);
                startHeart();
            }
        }, HEART_TIME);
    }

    /**
     * 停止heart
     */
    private void stopHeart() {
        // Removes only the pending beat; the thread keeps running until onDestroy quits it.
        if (heartHandler == null) {
            return;
        }
        heartHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created lazily on the heartbeat looper by the first startHeart; it stays null if that never
     * ran.
     */
    private Handler heartHandler;

    @Override
    protected void onStart() {
        super.onStart();
        lifeName = "ON_START";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume; onDestroy clears it.
        KuroLoginManger.setActivity(this);
        lifeName = "ON_RESUME";
        // Posted to the decor view so the heartbeat starts after the current main-thread work has
        // finished.
        getWindow().getDecorView().post(this::startHeart);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pop hears of the pause before the final beat is queued.
        if (commonPop != null) {
            commonPop.onActivityPause();
        }
        lifeName = "ON_PAUSE";
        // No handler means no heartbeat ever started, so there is nothing to report or stop.
        if (heartHandler == null) {
            return;
        }
        // Runs on the heartbeat thread after any beat already executing. It sends one beat,
        // normally "ON_PAUSE" unless a later lifecycle method has already changed lifeName, and
        // then clears the chain.
        heartHandler.post(() -> {
            callMainProcess("FUN_WEB_HEART", lifeName);
            stopHeart();

        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeName = "ON_STOP";
    }

    @Override
    protected void onDestroy() {
        // The dismiss event goes out before unbinding so the binder can still carry it. The pop is
        // closed while the window still exists, and the last beat and the thread quit run on the
        // heartbeat thread after its pending work.
        if (twitterOAuthController != null) {
            twitterOAuthController.onDestroy();
        }
        KuroLoginManger.clearActivity(this);
        callMainProcess(WebBaseChain.getLifeFuncStr("FUN_WEB_DISMISS", type), "");
        try {
            // Wrapped because an activity that finished early never bound, and unbindService
            // throws for a connection that is not registered.
            unbindService(connection);
        } catch (Throwable ignore) {
        }
        CpLoggerCrossProcessSender.unbind();
        if (commonPop != null) {
            // Errors while closing the pop are ignored so that the rest of the teardown still
            // runs.
            try {
                commonPop.dismissLoading();
                commonPop.dismissDialog();
            } catch (Throwable ignore) {
            }
            commonPop = null;
        }
        lifeName = "ON_DESTROY";
        if (heartHandler != null) {
            heartHandler.post(() -> {
                try {
                    callMainProcess("FUN_WEB_HEART", lifeName);
                    stopHeart();
                    // quitSafely lets messages that are already due run before the looper stops.
                    handlerThread.quitSafely();
                } catch (Throwable ignore) {
                }
            });
        }

        // 注销广播接收器
        unRegisterCloseWebViewBroadcast();

        // 从管理器中移除当前Activity
        KRWebViewActivityManager.removeActivity(this);

        super.onDestroy();
    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "webview onServiceConnected. 进程：" + Process.myPid());
            // asInterface returns a proxy, or the local object when the service runs in this
            // process; the same interface also carries CpLogger output.
            webAidlInterface = IWebAidlInterface.Stub.asInterface(service);
            CpLoggerCrossProcessSender.bind(webAidlInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "webview onServiceDisconnected. 进程：" + Process.myPid());
            // After a disconnect, callMainProcess returns null until the service connects again.
            webAidlInterface = null;
            CpLoggerCrossProcessSender.unbind();
        }
    };

    /**
     * A synchronous binder call made on the caller's thread, which for the show listeners is the
     * main thread. It returns the service's string reply, or null when unbound or when the call
     * throws.
     */
    private String callMainProcess(String functionName, String params) {
        if (webAidlInterface == null) {
            return null;
        }
        try {
            return webAidlInterface.callFunction(functionName, params);
        } catch (Exception e) {
            onRemoteError(e);
            return null;
        }
    }

    private void onRemoteError(Exception e) {
    }

    /**
     * 网页调取Native，绑定账号
     *
     * @param type 绑定类型
     */
    @Override
    public void bindAccount(String type) {
        // Ignored when the type is empty or the activity is ending; a provider name that matches
        // no case does nothing.
        if (TextUtils.isEmpty(type) || isFinishing() || isDestroyed()) {
            return;
        }
        switch (type) {
            case "Google": {
                KuroLoginManger.googleLogin(KRWebViewActivity.this, false,httpsParams);
                break;
            }
            case "Facebook": {
                KuroLoginManger.facebookLogin(KRWebViewActivity.this, false,httpsParams);
                break;
            }
            case "Twitter":{
                // 向主进程查询推特WebView开关，返回"false"时关闭
                String isShowTwitterDialogStr = callMainProcess("TwitterWebViewSwitchFun", "PARAMS_EMPTY");
                // Only the exact reply "false" hides the dialog; a null reply from an unbound
                // service, or any other text, leaves it shown.
                boolean isShowTwitterDialog = !TextUtils.equals(isShowTwitterDialogStr,"false");
                KuroLoginManger.twitterLogin(KRWebViewActivity.this, false,httpsParams, isShowTwitterDialog);
                break;
            }
            case "Naver": {
                KuroLoginManger.naverLogin(false);
                break;
            }
            case "Line": {
                KuroLoginManger.lineLogin(KRWebViewActivity.this, false);
                break;
            }
        }
    }

    /**
     * 网页调取Native，注销账号
     */
    @Override
    public void logout() {
        // The main-process call runs off the UI thread, and only after it returns is the pop
        // dismissed on the UI thread; for the types built in onCreate, that dismissal finishes the
        // activity.
        ThreadManager.runOnWorkThread(() -> {
            callMainProcess("FUN_WEB_LOG_OUT", "PARAMS_EMPTY");
            ThreadManager.runOnUiThread(() -> {
                if (commonPop != null) {
                    commonPop.dismissDialog();
                }
            });
        });
    }

    /**
     * 网页调取Native，公告红点消失
     *
     * @param redIds 需要更新的红点id
     */
    @Override
    public void updateAnnouncementContentWithRedIds(String redIds) {
        // Runs on a worker thread, so the binder call does not block the calling thread; the reply
        // is discarded.
        ThreadManager.runOnWorkThread(() ->
                callMainProcess("FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS", redIds)
        );
    }

    /**
     * 网页调取Native，打开新页面
     *
     * @param jsonString newOpen json串
     */
    @Override
    public void newOpenPage(String jsonString) {
        // Expects an object with "url" and "type". Without "url" it returns quietly, and a missing
        // "type" makes getString throw a JSONException, which is caught below.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("url")) {
                return;
            }

            String href = jsonObject.getString("url");
            // This local type shadows the field and only decides how the URL is opened.
            String type = jsonObject.getString("type");
            String identifier = jsonObject.optString("identifier");

            if (TextUtils.isEmpty(type)) {
                return;
            }
            // An empty identifier falls back to the one in this activity's web info.
            if (TextUtils.isEmpty(identifier) && null != this.webViewInfo) {
                identifier = this.webViewInfo.getIdentifier();
            }
            // webView类型在SDK内置WebView中打开
            if (TextUtils.equals(type, "webView")) {
                // Example: type "webView" opens the URL in a new web activity of the plain SDK
                // type, passing on the current login state, and the final lambda returns true for
                // every URL. Any other non-empty type opens the system browser.
                OpenKrWebViewUtil.openNormalKrWebView(
                        KRWebViewActivity.this,
                        0,
                        0,
                        "",
                        href,
                        identifier, "",
                        initIsLogined,
                        "INTENT_TYPE_SDK_NORMAL",
                        url -> true);
                return;
            }
            // 其他类型使用浏览器打开
            CommonUtils.jumpUriToBrowser(KRWebViewActivity.this, href);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("new_openPage ");
        }
    }

    /**
     * 网页调取Native，销户成功
     */
    public void cancelAccountSuccess() {
        // Reports the cancellation synchronously on the caller's thread, then takes the same
        // logout path that dismisses the pop.
        callMainProcess("FUN_CANCEL_ACCOUNT", "");
        logout();

    }


    /**
     * Creates a fresh warning dialog on each call, replacing any earlier one; onCreate calls it
     * only for the register and real-name types.
     */
    public void setAgeWarningDialog() {
        ageWarningDialog = new WarningDialog(this)
                .setTitleResId("kr_tips")
                .setMessageResId("kr_confirm_birthday_warning")
                .setNegativeBtnResId("kr_switch_account")
                .setPositiveBtnResId("kr_continue_confirm")
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        // For the real-name types, the quit choice switches account, and the pop
                        // closes once the main process answers; for other types the pop closes on
                        // the UI thread. Either way, a closeComplianceQuit event carries the page
                        // type.
                        if (TextUtils.equals(type, "INTENT_TYPE_REAL_NAME_AGE")
                                || TextUtils.equals(type, "INTENT_TYPE_REAL_NAME_BIZSIREN")
                        ) {
                            // 实名立刻掉起switchAccount
                            switchAccount();
                        } else {
                            ThreadManager.runOnUiThread(() -> {
                                if (commonPop != null) {
                                    commonPop.dismissDialog();
                                }
                            });
                        }
                        eventsReport("closeComplianceQuit", getRealNamePageTypeJson());
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        // Keeping on closes only the warning, so the underlying page stays open,
                        // and a closeComplianceKeep event is reported.
                        dialog.dismiss();
                        eventsReport("closeComplianceKeep", getRealNamePageTypeJson());
                    }
                });
    }

    /**
     * Callable from any thread: the dialog is shown on the UI thread, while the closeCompliance
     * event is reported at once and even when no dialog was built.
     */
    public void showAgeWarningDialog() {
        ThreadManager.runOnUiThread(() -> {
            if (ageWarningDialog != null) {
                ageWarningDialog.show();
            }
        });
        eventsReport("closeCompliance", getRealNamePageTypeJson());
    }

    public void switchAccount() {
        // Same order as logout: the main process is called first on a worker thread, then the pop
        // is dismissed on the UI thread.
        ThreadManager.runOnWorkThread(() -> {
            callMainProcess("FUN_WEB_SWITCH_ACCOUNT", "PARAMS_EMPTY");
            ThreadManager.runOnUiThread(() -> {
                if (commonPop != null) {
                    commonPop.dismissDialog();
                }
            });
        });
    }

    private void eventsReport(String func, String params) {
        // Fire-and-forget: the call runs on a worker thread and its reply is dropped.
        ThreadManager.runOnWorkThread(() -> callMainProcess(func, params));
    }

    /**
     * Example: a page type of "age" gives {"realNamePageType":"age"}, while a null page type makes
     * put drop the key and gives {}.
     */
    private String getRealNamePageTypeJson() {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("realNamePageType", realNamePageType);
            value = jsonObject.toString();
        } catch (Exception e) {
            CpLogger.e(TAG, e.getMessage());
        }
        return value;
    }

    public void updateMarketingConsent() {
        // Runs on the caller's thread, and the reply is discarded.
        callMainProcess("FUN_EUROPE_PRIVACY_AGREE","");
    }

    @Override
    public void onEmailReturn(String json) {
        callMainProcess("EmailReturnFun",json);
    }

    /**
     * 年龄实名页点击关闭按钮
     */
    @Override
    public void onAgeVerificationClose() {
        // Sends null params, then dismisses the pop on the UI thread whether or not the call
        // reached the service.
        callMainProcess("FUN_WEB_REAL_NAME_CLOSE", null);
        ThreadManager.runOnUiThread(() -> {
            if (commonPop != null) {
                commonPop.dismissDialog();
            }
        });
    }

    /**
     * beta实名成功回调
     */
    @Override
    public void onBizsirenSuccess() {
        callMainProcess("FUN_BIZSIREN_SUCCESS", null);
    }

    @Override
    public void onEventReport(String funName, String json) {
        eventsReport(funName,json);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, so the notch height can be read from it.
        FullScreenHelper.initNotchHeight(this);
    }


    public WebViewInfo getWebViewInfo() {
        return webViewInfo;
    }

    /**
     * 注册关闭webview的广播接收器
     */
    private void registerCloseWebViewBroadcast() {
        closeWebViewReceiver = new CloseWebViewBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kr.webview.CLOSE_WEBVIEW");
        
        // From API 33 a receiver registered at runtime takes an explicit export flag, and
        // RECEIVER_EXPORTED lets senders in other processes deliver the close action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API 33+)
            registerReceiver(closeWebViewReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            // Android 12及以下版本
            registerReceiver(closeWebViewReceiver, filter);
        }
    }

    /**
     * 注销关闭webview的广播接收器
     */
    private void unRegisterCloseWebViewBroadcast() {
        // The receiver is registered before the intent checks in onCreate, so it is registered
        // even when the activity finished early.
        if (closeWebViewReceiver != null) {
            unregisterReceiver(closeWebViewReceiver);
        }
    }
}
