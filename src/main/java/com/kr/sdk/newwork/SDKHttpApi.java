package com.kr.sdk.newwork;

import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.JsonCallback;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;

import java.util.HashMap;

/**
 * Requests to the SDK server. Each answer reaches its CallBack on the main thread; a request that
 * got no answer, or an answer that could not be read, goes to onError with the reason.
 */
public class SDKHttpApi {
    public static final String PATH_INIT = "sdkcom/v2/sys/init.lg";
    public static final String PATH_DEVICE_LOGIN = "sdkcom/v2/login/device.lg";
    public static final String PATH_LOGOUT = "sdkcom/v2/login/logout.lg";
    public static final String PATH_ROLE_REPORT = "sdkcom/v2/role/report.lg";
    public static final String PATH_TWITTER_LOGIN = "sdkcom/v2/login/twitter.lg";
    public static final String PATH_TWITTER_BIND = "sdkcom/v2/account/bind/twitter.lg";
    public static final String PATH_ANNOUNCEMENT = "sdkcom/v2/announcement/list.lg";

    private static final SDKHttpApi instance = new SDKHttpApi();

    private InitResult initResult;

    private SDKHttpApi() {
    }

    public static SDKHttpApi getInstance() {
        return instance;
    }

    /**
     * The last successful init answer; a bare InitResult (no data) before that.
     */
    public InitResult getInitResult() {
        if (initResult == null) {
            InitResult empty = new InitResult();
            empty.data = new InitResult.DataBean();
            return empty;
        }
        return initResult;
    }

    public void setInitResult(InitResult initResult) {
        this.initResult = initResult;
    }

    public static void init(CallBack<InitResult> callBack) {
        post(PATH_INIT, HttpsParam.packHttpParams(new HashMap<>()), InitResult.class, callBack);
    }

    /**
     * Account login with this device's account (deviceNum): the server gives the device an
     * account on its first login and a new access token on each.
     */
    public static void deviceLogin(CallBack<LoginAccountResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginType", LoginAccountResult.LOGIN_TYPE_DEVICE);
        post(PATH_DEVICE_LOGIN, HttpsParam.packHttpParams(params), LoginAccountResult.class, callBack);
    }

    /**
     * Ends the login of this access token on the server.
     */
    public static void logout(String accessToken, CallBack<BaseResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(HttpsParam.K_ACCESS_TOKEN, accessToken);
        post(PATH_LOGOUT, HttpsParam.packHttpParams(params), BaseResult.class, callBack);
    }

    /**
     * Reports the game's role for the logged-in account.
     *
     * @param type 0 created, 1 selected, 2 levelled up
     */
    public static void reportRole(String accessToken, RoleInfo roleInfo, int type, CallBack<BaseResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(HttpsParam.K_ACCESS_TOKEN, accessToken == null ? "" : accessToken);
        params.put(HttpsParam.K_TYPE, type);
        params.put("roleId", nonNull(roleInfo.getRoleId()));
        params.put("roleName", nonNull(roleInfo.getRoleName()));
        params.put(HttpsParam.K_SERVER_ID, nonNull(roleInfo.getServerId()));
        params.put("serverName", nonNull(roleInfo.getServerName()));
        params.put("roleLevel", nonNull(roleInfo.getRoleLevel()));
        params.put("vipLevel", nonNull(roleInfo.getVipLevel()));
        params.put("partyName", nonNull(roleInfo.getPartyName()));
        params.put("roleCreateTime", nonNull(roleInfo.getRoleCreateTime()));
        params.put("balanceLevelOne", roleInfo.getBalanceLevelOne());
        params.put("balanceLevelTwo", roleInfo.getBalanceLevelTwo());
        params.put("sumPay", roleInfo.getSumPay() == null ? 0 : roleInfo.getSumPay());
        post(PATH_ROLE_REPORT, HttpsParam.packHttpParams(params), BaseResult.class, callBack);
    }

    /**
     * Login with a Twitter account (OAuth access token); a code-0 answer completes the SDK login
     * as the device login does, and callBack then gets the account.
     */
    public static void twitterLogin(CallBack<Object> callBack, String token, String secret, long userId, String screenName) {
        HashMap<String, Object> params = twitterParams(token, secret, userId, screenName);
        post(PATH_TWITTER_LOGIN, HttpsParam.packHttpParams(params), LoginAccountResult.class, new CallBack<LoginAccountResult>() {
            @Override
            public void onSuccess(LoginAccountResult result) {
                if (result == null || result.getCode() == null || result.getCode() != 0) {
                    callBack.onError(result == null ? "empty answer" : result.getMsg());
                    return;
                }
                KuroLoginManger.loginSuccess(result);
                callBack.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Binds a Twitter account to the logged-in account; httpsParams are the account page's
     * parameters (its access token among them).
     */
    public static void twitterBind(CallBack<BaseResult> callBack, String token, String secret, long userId, String screenName,
                                   HashMap<String, Object> httpsParams) {
        HashMap<String, Object> params = httpsParams == null ? new HashMap<>() : new HashMap<>(httpsParams);
        params.putAll(twitterParams(token, secret, userId, screenName));
        if (!params.containsKey(HttpsParam.K_ACCESS_TOKEN)) {
            params.put(HttpsParam.K_ACCESS_TOKEN, nonNull(KRSDKManager.getInstance().getKrToken()));
        }
        post(PATH_TWITTER_BIND, HttpsParam.packHttpParams(params), BaseResult.class, callBack);
    }

    /**
     * The game's announcements: the answer's body as it came, {"code":..,"msg":..,"data":{"url":
     * the announcement page, "list":[{"id","title"}], "redIds": ids not among params' readIds}}.
     */
    public static void announcement(HashMap<String, Object> params, CallBack<String> callBack) {
        post(PATH_ANNOUNCEMENT, HttpsParam.packHttpParams(params), String.class, callBack);
    }

    private static HashMap<String, Object> twitterParams(String token, String secret, long userId, String screenName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("twitterToken", token);
        params.put("twitterSecret", secret);
        params.put("twitterUserId", userId);
        params.put("twitterScreenName", nonNull(screenName));
        return params;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Posts the form params to path and hands the parsed body to callBack on the main thread.
     */
    static <T> void post(String path, HashMap<String, Object> params, Class<T> type, CallBack<T> callBack) {
        ApiService.post(path).addParam(params).execute(new JsonCallback<T>(type) {
            @Override
            public void onSuccess(ApiResponse<T> response) {
                CommonManager.getInstance().getMainHandler().post(() -> callBack.onSuccess(response.body));
            }

            @Override
            public void onError(ApiResponse<T> response) {
                CommonManager.getInstance().getMainHandler().post(() -> callBack.onError(response.message));
            }
        });
    }

    public interface CallBack<T> {
        void onSuccess(T t);

        void onError(String msg);
    }
}
