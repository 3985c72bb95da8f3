/*
 * Starts Twitter login or account binding through the web OAuth flow and forwards the outcome to
 * the SDK. `start` shows a loading indicator and asks `TwitterOAuthManager` to authorize. On
 * success it sends the access token to the SDK server on the UI thread, calling `login` or `bind`
 * depending on `isLogin`. Cancel and error close the loading indicator. In login mode they show a
 * delayed toast and report a login_fail event; in bind mode an OAuth error is passed to
 * `KrJavascriptInterface.handleBind` as a `BaseResult` with code -1.
 */
package com.kr.sdk.feature.twitter;

import android.app.Activity;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;

import java.util.HashMap;

public final class TwitterWebLogin {
    private static final String TAG = "TwitterWebLogin";

    private TwitterWebLogin() {
    }

    public static void start(final Activity activity, final boolean isLogin,
                             final HashMap<String, Object> httpsParams) {
        // On success the indicator stays up during the server call and is closed by that call's
        // callbacks; the failure branches close it directly.
        KuroLoginManger.showLoading(activity);
        TwitterOAuthManager.getInstance().authorize(activity, new TwitterOAuthManager.Callback() {
            @Override
            public void onSuccess(final TwitterOAuthClient.AccessToken accessToken) {
                CpLogger.i(TAG, "onSuccess");
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLogin) {
                            login(accessToken);
                        } else {
                            bind(accessToken, httpsParams);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                CpLogger.i(TAG, "onCancel");
                KuroLoginManger.closeLoading();
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel during binding ends here, sending nothing to the bind handler.
                        if (!isLogin) {
                            return;
                        }
                        showLoginCancelToast(activity);
                        // Uses the same code "-1", channel value 17 and label as
                        // `handleOAuthError`, but with a fixed cancel message.
                        EventsReportedUtil.getInstance().login_fail(
                                "-1",
                                "Twitter登录取消",
                                String.valueOf(17),
                                "Twitter登录");
                    }
                });
            }

            @Override
            public void onError(final String message) {
                CpLogger.i(TAG, "onError:" + message);
                KuroLoginManger.closeLoading();
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleOAuthError(activity, isLogin, message);
                    }
                });
            }
        });
    }

    private static void login(TwitterOAuthClient.AccessToken accessToken) {
        // Sends the token, secret, user id and screen name. Success only closes the loading
        // indicator; errors are handed to `KuroLoginManger.thirdLoginOnError`.
        SDKHttpApi.twitterLogin(new SDKHttpApi.CallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                KuroLoginManger.closeLoading();
            }

            @Override
            public void onError(String error) {
                KuroLoginManger.thirdLoginOnError(error);
            }
        }, accessToken.token, accessToken.secret, accessToken.userId, accessToken.screenName);
    }

    private static void bind(TwitterOAuthClient.AccessToken accessToken,
                             HashMap<String, Object> httpsParams) {
        // On failure it builds a `BaseResult` with code -1 and the error text, so `handleBind`
        // receives a result on both paths.
        SDKHttpApi.twitterBind(new SDKHttpApi.CallBack<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                KrJavascriptInterface.handleBind(result);
                KuroLoginManger.closeLoading();
            }

            @Override
            public void onError(String error) {
                KuroLoginManger.closeLoading();
                BaseResult result = new BaseResult();
                result.code = -1;
                result.msg = error;
                KrJavascriptInterface.handleBind(result);
            }
        }, accessToken.token, accessToken.secret, accessToken.userId,
                accessToken.screenName, httpsParams);
    }

    /**
     * Login mode reports through a toast and a login_fail event carrying the message; bind mode
     * reports through `handleBind` instead.
     */
    private static void handleOAuthError(Activity activity, boolean isLogin, String message) {
        CpLogger.e(TAG, "Twitter WebView OAuth failed: " + message);
        if (isLogin) {
            showLoginFailedToast(activity);
            EventsReportedUtil.getInstance().login_fail(
                    "-1",
                    message,
                    String.valueOf(17),
                    "Twitter登录");
            return;
        }

        BaseResult result = new BaseResult();
        result.code = -1;
        result.msg = message;
        KrJavascriptInterface.handleBind(result);
    }

    private static void showLoginCancelToast(final Activity activity) {
        // Posted with a 1000 ms delay. It reapplies the language configuration to the activity
        // before showing the string resource named kr_login_cancel.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLanguageUtil.getInstance().setConfiguration(activity);
                ToastUitl.showShortByRes(activity, "kr_login_cancel");
            }
        }, 1000L);
    }

    private static void showLoginFailedToast(final Activity activity) {
        // Same delayed pattern as the cancel toast, using the resource named
        // kr_binding_login_failed.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLanguageUtil.getInstance().setConfiguration(activity);
                ToastUitl.showShortByRes(activity, "kr_binding_login_failed");
            }
        }, 1000L);
    }
}
