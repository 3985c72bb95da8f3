package com.kr.sdk.web.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.kr.libcommon.IWebAidlInterface;
import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.web.aidl.CpLoggerCrossProcessSender;
import com.kr.sdk.web.chain.base.WebBaseChain;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The main process's side of the web activity's calls (KRWebViewActivity binds it and calls
 * IWebAidlInterface.callFunction). Each function name is handed on to the SDK part it names; the
 * answer is "" for a function that has none, and null for an unknown name. Calls arrive on binder
 * threads: what touches the login or the game runs on the main thread.
 * <ul>
 * <li>FUN_WEB_SHOW_SUCCESS / FUN_WEB_SHOW_FAIL / FUN_WEB_DISMISS "#" intent type
 * (WebBaseChain.getLifeFuncStr): the page's outcome, per type. The announcement page's show
 * success answers its red ids (a JSON array, for LifeOnPageFinishedFun.parseResult); a failure
 * carries {"code","msg"}; the dismiss of a game-opened page (INTENT_TYPE_NORMAL) reaches the
 * game's close-web-view listener.</li>
 * <li>FUN_WEB_HEART with the activity's lifecycle name: kept as the last heartbeat.</li>
 * <li>TwitterWebViewSwitchFun: "true" or "false", the init answer's twitterWebviewEnabled.</li>
 * <li>FUN_WEB_LOG_OUT: the SDK logout (the game's logout listener is told); FUN_WEB_SWITCH_ACCOUNT:
 * logout, then the login again; FUN_CANCEL_ACCOUNT: the account was deleted (event).</li>
 * <li>FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS: ids read, to AnnouncementManager.</li>
 * <li>FUN_EUROPE_PRIVACY_AGREE: the marketing consent given; EmailReturnFun: the e-mail address
 * registered or reset; FUN_WEB_REAL_NAME_CLOSE and FUN_BIZSIREN_SUCCESS: the age pages' outcome.</li>
 * <li>closeCompliance, closeComplianceQuit, closeComplianceKeep, tripartite_age_show_succ,
 * tripartite_age_show_fail: events, with the JSON object params as their values.</li>
 * <li>FUN_CP_LOG: a log line of the web process ({"level","tag","msg"}), logged here.</li>
 * </ul>
 * "PARAMS_EMPTY" (or null) means no params.
 */
public class WebAidlService extends Service {
    private static final String TAG = "WebAidlService";

    public static final String PARAMS_EMPTY = "PARAMS_EMPTY";
    public static final String FUN_WEB_HEART = "FUN_WEB_HEART";
    public static final String FUN_TWITTER_WEBVIEW_SWITCH = "TwitterWebViewSwitchFun";
    public static final String FUN_WEB_LOG_OUT = "FUN_WEB_LOG_OUT";
    public static final String FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS = "FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS";
    public static final String FUN_CANCEL_ACCOUNT = "FUN_CANCEL_ACCOUNT";
    public static final String FUN_WEB_SWITCH_ACCOUNT = "FUN_WEB_SWITCH_ACCOUNT";
    public static final String FUN_EUROPE_PRIVACY_AGREE = "FUN_EUROPE_PRIVACY_AGREE";
    public static final String FUN_EMAIL_RETURN = "EmailReturnFun";
    public static final String FUN_WEB_REAL_NAME_CLOSE = "FUN_WEB_REAL_NAME_CLOSE";
    public static final String FUN_BIZSIREN_SUCCESS = "FUN_BIZSIREN_SUCCESS";

    public static final String SP_KEY_EUROPE_PRIVACY_AGREE = "SP_KEY_EUROPE_PRIVACY_AGREE";
    public static final String SP_KEY_LAST_EMAIL = "SP_KEY_LAST_EMAIL";
    public static final String SP_KEY_BIZSIREN_PASSED = "SP_KEY_BIZSIREN_PASSED";

    private static volatile String lastLifeName;
    private static volatile long lastHeartTime;

    private final IWebAidlInterface.Stub binder = new IWebAidlInterface.Stub() {
        @Override
        public String callFunction(String name, String params) {
            return WebAidlService.callFunction(name, params);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The lifecycle name of the last heartbeat (ON_CREATE ... ON_DESTROY); null before any.
     */
    public static String getLastLifeName() {
        return lastLifeName;
    }

    /**
     * When the last heartbeat arrived (System.currentTimeMillis); 0 before any.
     */
    public static long getLastHeartTime() {
        return lastHeartTime;
    }

    /**
     * Runs one function of the web process; see the class comment for the names.
     */
    public static String callFunction(String name, String params) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String args = PARAMS_EMPTY.equals(params) ? null : params;
        String fun = WebBaseChain.getFun(name);
        if (!CpLoggerCrossProcessSender.FUN_CP_LOG.equals(fun) && !FUN_WEB_HEART.equals(fun)) {
            CpLogger.d(TAG, "callFunction " + name);
        }
        switch (fun) {
            case WebBaseChain.FUN_WEB_SHOW_SUCCESS:
                return onShowSuccess(WebBaseChain.getIntentType(name), args);
            case WebBaseChain.FUN_WEB_SHOW_FAIL:
                return onShowFail(WebBaseChain.getIntentType(name), args);
            case WebBaseChain.FUN_WEB_DISMISS:
                return onDismiss(WebBaseChain.getIntentType(name));
            case FUN_WEB_HEART:
                lastLifeName = args;
                lastHeartTime = System.currentTimeMillis();
                return "";
            case FUN_TWITTER_WEBVIEW_SWITCH: {
                InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
                boolean enabled = data == null || data.getClientSwitch().twitterWebviewEnabled;
                return String.valueOf(enabled);
            }
            case FUN_WEB_LOG_OUT:
                ThreadManager.runOnUiThread(KuroLoginManger::logout);
                return "";
            case FUN_WEB_SWITCH_ACCOUNT:
                ThreadManager.runOnUiThread(() -> {
                    KuroLoginManger.logout();
                    KuroLoginManger.login(loginContext());
                });
                return "";
            case FUN_CANCEL_ACCOUNT:
                report("account_cancel_succ", eventParams("cuid", KRSDKManager.getInstance().getCuid()));
                return "";
            case FUN_WEB_UPDATE_ANNOUNCEMENT_CONTENT_WITH_REDIDS:
                return AnnouncementManager.getInstance().updateRedIds(args);
            case FUN_EUROPE_PRIVACY_AGREE:
                SpUtils.putString(SP_KEY_EUROPE_PRIVACY_AGREE, "1");
                report("europe_privacy_agree", eventParams("cuid", KRSDKManager.getInstance().getCuid()));
                return "";
            case FUN_EMAIL_RETURN:
                if (!TextUtils.isEmpty(args)) {
                    SpUtils.putString(SP_KEY_LAST_EMAIL, args);
                }
                return "";
            case FUN_WEB_REAL_NAME_CLOSE:
                report("real_name_close", eventParams("cuid", KRSDKManager.getInstance().getCuid()));
                return "";
            case FUN_BIZSIREN_SUCCESS: {
                String cuid = KRSDKManager.getInstance().getCuid();
                SpUtils.putString(SP_KEY_BIZSIREN_PASSED, cuid == null ? "" : cuid);
                report("bizsiren_succ", eventParams("cuid", cuid));
                return "";
            }
            case "closeCompliance":
            case "closeComplianceQuit":
            case "closeComplianceKeep":
            case "tripartite_age_show_succ":
            case "tripartite_age_show_fail":
                report(fun, jsonParams(args));
                return "";
            case CpLoggerCrossProcessSender.FUN_CP_LOG:
                return onCpLog(args);
            default:
                CpLogger.w(TAG, "unknown web function " + name);
                return null;
        }
    }

    private static String onShowSuccess(String intentType, String params) {
        switch (intentType) {
            case AnnouncementManager.INTENT_TYPE_ANNOUNCEMENT:
                return AnnouncementManager.getInstance().onPageShown();
            case "INTENT_TYPE_PERSONAL":
                EventsReportedUtil.getInstance().gameOpenWebViewSucc("2", "0");
                return "";
            case "INTENT_TYPE_NORMAL":
                EventsReportedUtil.getInstance().gameOpenWebViewSucc("6", "0");
                return "";
            case "INTENT_TYPE_CUSTOM": {
                JSONObject json = jsonObject(params);
                EventsReportedUtil.getInstance().customerservice_succ(json.optInt("isLogin"), json.optInt("from"), "web");
                return "";
            }
            default:
                return "";
        }
    }

    private static String onShowFail(String intentType, String params) {
        JSONObject result = jsonObject(params);
        int code = result.optInt("code", -1);
        String msg = result.optString("msg");
        switch (intentType) {
            case AnnouncementManager.INTENT_TYPE_ANNOUNCEMENT:
                AnnouncementManager.getInstance().onPageShowFailed(code, msg);
                break;
            case "INTENT_TYPE_PERSONAL":
                EventsReportedUtil.getInstance().gameOpenWebViewFail("2", "0", String.valueOf(code), msg);
                break;
            case "INTENT_TYPE_NORMAL":
                EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "0", String.valueOf(code), msg);
                break;
            case "INTENT_TYPE_CUSTOM":
                EventsReportedUtil.getInstance().customerservice_fail(code, msg,
                        KRSDKManager.getInstance().isLogin() ? 1 : 0, 0, "web");
                break;
            default:
                CpLogger.w(TAG, "web page " + intentType + " failed: " + code + " " + msg);
                break;
        }
        return "";
    }

    private static String onDismiss(String intentType) {
        if ("INTENT_TYPE_NORMAL".equals(intentType)) {
            ICloseWebViewListener listener = KRSDKManager.getInstance().getCloseWebViewListener();
            if (listener != null) {
                ThreadManager.runOnUiThread(listener::onWebViewCloseCB);
            }
        }
        return "";
    }

    private static String onCpLog(String params) {
        JSONObject json = jsonObject(params);
        if (json.length() == 0) {
            return "";
        }
        CpLogger.log(json.optString(CpLoggerCrossProcessSender.KEY_LEVEL),
                json.optString(CpLoggerCrossProcessSender.KEY_TAG),
                "[web] " + json.optString(CpLoggerCrossProcessSender.KEY_MSG));
        return "";
    }

    /**
     * The game activity when there is one, else the application: login finds its activity.
     */
    private static Context loginContext() {
        Activity activity = CommonManager.getInstance().getGameActivity();
        return activity != null ? activity : AppGlobals.getApplication();
    }

    private static void report(String eventName, HashMap<String, Object> params) {
        CommonHttpApi.getInstance().EventsReporte(null, eventName, eventName, params);
    }

    private static HashMap<String, Object> eventParams(String key, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value == null ? "" : value);
        return params;
    }

    /**
     * The values of a JSON object; none for empty, non-object or unreadable params.
     */
    private static HashMap<String, Object> jsonParams(String params) {
        HashMap<String, Object> map = new HashMap<>();
        JSONObject json = jsonObject(params);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? "" : value);
        }
        return map;
    }

    private static JSONObject jsonObject(String params) {
        if (TextUtils.isEmpty(params)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
