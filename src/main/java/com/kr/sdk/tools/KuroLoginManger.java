package com.kr.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kr.libcommon.activity.LoadingActivity;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.feature.twitter.TwitterWebLogin;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.dialog.ProtocolAgeConfirmDialog;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The account login and logout. A login first asks for consent (ProtocolAgeConfirmDialog) when the
 * init answer asks for it or this device has not agreed yet, then logs in with this device's
 * account on the SDK server, keeps the login in KRSDKManager and CommonManager and tells the
 * game's ILoginListener. Third-party sign-in services are not part of this build: their entries
 * answer "not available".
 */
public class KuroLoginManger {
    private static final String TAG = "KuroLoginManger";
    /**
     * "1" once this device agreed to the login agreements; "0" after a refusal.
     */
    public static final String SP_KEY_PROTOCOL_AGREED = "SP_KEY_LOGIN_PROTOCOL_AGREED";
    private static final String BIZ_LOGIN = "Login";

    /**
     * The SDK activity on top (the web activity), registered while it is alive.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static boolean loginInProgress;
    private static boolean loginFocusHeld;
    private static boolean loadingShown;

    private KuroLoginManger() {
    }

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Forgets the activity only if it is the registered one.
     */
    public static void clearActivity(Activity activity) {
        if (activityRef.get() == activity) {
            activityRef = new WeakReference<>(null);
        }
    }

    /**
     * Starts a login. A login already under way (consent shown or request sent) makes this call a
     * no-op. Ends in exactly one of the login listener's onSuccess, onFailed or onCancel.
     */
    public static void login(Context context) {
        synchronized (KuroLoginManger.class) {
            if (loginInProgress) {
                CpLogger.w(TAG, "login is already in progress");
                return;
            }
            loginInProgress = true;
        }
        holdLoginFocus();
        ThreadManager.runOnUiThread(() -> {
            if (needProtocolConfirm()) {
                Activity activity = findActivity(context);
                if (ContextUtil.checkActivityDead(activity)) {
                    loginFailed("-1", "No activity to show the login agreements on");
                    return;
                }
                showProtocolConfirm(activity);
            } else {
                // Agreed on an earlier run: the game learns it again in this one.
                notifyProtocolAgreed();
                accountLogin();
            }
        });
    }

    /**
     * Consent is asked when the init answer asks for the age confirmation or its box, and always
     * while this device has not agreed.
     */
    static boolean needProtocolConfirm() {
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        boolean asked = data != null && (data.needAgeConfirm || data.ageCheckBox);
        return asked || !isProtocolAgreed();
    }

    public static boolean isProtocolAgreed() {
        return "1".equals(SpUtils.getString(SP_KEY_PROTOCOL_AGREED, "0"));
    }

    private static void showProtocolConfirm(Activity activity) {
        ProtocolAgeConfirmDialog dialog = ProtocolAgeConfirmDialog.showProtocolAgeConfirmDialog(activity);
        // Only the dialog's own buttons end the consent, so the login always gets an answer.
        dialog.setCancelable(false);
        dialog.setAgreeListener(() -> {
            SpUtils.putString(SP_KEY_PROTOCOL_AGREED, "1");
            notifyProtocolAgreed();
            accountLogin();
        });
        // The reject dialog has already logged out by the time this runs.
        dialog.setRejectListener(() -> {
            SpUtils.putString(SP_KEY_PROTOCOL_AGREED, "0");
            loginCanceled();
        });
    }

    private static void notifyProtocolAgreed() {
        IProtocolListener listener = KRSDKManager.getInstance().getProtocolListener();
        if (listener != null) {
            listener.onAgree();
        }
    }

    private static void accountLogin() {
        SDKHttpApi.deviceLogin(new SDKHttpApi.CallBack<LoginAccountResult>() {
            @Override
            public void onSuccess(LoginAccountResult result) {
                if (result == null || result.getCode() == null || result.getCode() != 0
                        || result.getData() == null || TextUtils.isEmpty(result.getData().getToken())) {
                    String code = result == null || result.getCode() == null ? "-1" : String.valueOf(result.getCode());
                    loginFailed(code, result == null ? "empty login answer" : result.getMsg());
                    return;
                }
                loginSuccess(result);
            }

            @Override
            public void onError(String msg) {
                loginFailed("-1", msg);
            }
        });
    }

    /**
     * Keeps a successful account login (token, cuid, the answer, the UserInfo and puid) and tells
     * the game's login listener. Every sign-in path ends here.
     */
    public static void loginSuccess(LoginAccountResult result) {
        LoginAccountResult.DataDTO data = result.getData();
        KRSDKManager manager = KRSDKManager.getInstance();
        manager.setLoginAccountResult(result);
        manager.setCuid(data.getCuid());
        manager.setKrToken(data.getToken());

        UserInfo userInfo = new UserInfo();
        userInfo.setUid(data.getCuid());
        userInfo.setUserName(data.getUsername());
        userInfo.setToken(data.getToken());
        userInfo.setLoginType(String.valueOf(data.getLoginType()));
        userInfo.setFirstLogin(data.isFirstLogin());
        CommonManager.getInstance().setUserInfo(userInfo);
        CommonManager.getInstance().setPuid(data.getId());
        CommonHttpApi.getInstance().setUser_id(data.getCuid());
        CpLogger.i(TAG, "login success, cuid " + data.getCuid() + ", first login " + data.isFirstLogin());

        endLogin();
        ILoginListener listener = manager.getLoginListener();
        if (listener != null) {
            listener.onSuccess(userInfo);
        }
    }

    private static void loginFailed(String code, String msg) {
        CpLogger.e(TAG, "login failed: " + code + " " + msg);
        EventsReportedUtil.getInstance().login_fail(code, msg == null ? "" : msg,
                String.valueOf(LoginAccountResult.LOGIN_TYPE_DEVICE), "Device login");
        endLogin();
        ILoginListener listener = KRSDKManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onFailed(msg);
        }
    }

    private static void loginCanceled() {
        CpLogger.i(TAG, "login canceled");
        endLogin();
        ILoginListener listener = KRSDKManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static void endLogin() {
        synchronized (KuroLoginManger.class) {
            loginInProgress = false;
        }
        releaseLoginFocus();
    }

    /**
     * With the new client focus on, the window changes the login's own screens cause are not
     * reported to the game while the login runs.
     */
    private static synchronized void holdLoginFocus() {
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        if (loginFocusHeld || data == null || !data.getClientSwitch().useNewClientFocus) {
            return;
        }
        loginFocusHeld = true;
        GameFocusManagerV2.getInstance().increaseBizCount(BIZ_LOGIN);
    }

    private static synchronized void releaseLoginFocus() {
        if (!loginFocusHeld) {
            return;
        }
        loginFocusHeld = false;
        GameFocusManagerV2.getInstance().decreaseBizCount(BIZ_LOGIN);
    }

    /**
     * Ends this device's login: the server forgets the token, the stored login is cleared and the
     * game's logout listener is told.
     */
    public static void logout() {
        KRSDKManager manager = KRSDKManager.getInstance();
        String token = manager.getKrToken();
        manager.setLoginAccountResult(null);
        manager.setCuid(null);
        manager.setKrToken(null);
        CommonManager.getInstance().setUserInfo(null);
        CommonManager.getInstance().setPuid(0);
        CommonHttpApi.getInstance().setUser_id("");
        QiYuSdkManager.logout();
        if (!TextUtils.isEmpty(token)) {
            SDKHttpApi.logout(token, new SDKHttpApi.CallBack<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    CpLogger.i(TAG, "server logout: " + (result == null ? "no answer" : result.code + " " + result.msg));
                }

                @Override
                public void onError(String msg) {
                    CpLogger.w(TAG, "server logout failed: " + msg);
                }
            });
        }
        CpLogger.i(TAG, "logout");
        ILogoutListener listener = manager.getLogoutListener();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * The logged-in user, or null.
     */
    public static UserInfo getUserInfo() {
        return CommonManager.getInstance().getUserInfo();
    }

    public static void showLoading(Activity activity) {
        if (ContextUtil.checkActivityDead(activity)) {
            return;
        }
        ThreadManager.runOnUiThread(() -> {
            loadingShown = true;
            LoadingActivity.show(activity);
        });
    }

    /**
     * Closes the loading screen showLoading opened; without one it does nothing, so no close is
     * left pending for a later loading screen.
     */
    public static void closeLoading() {
        ThreadManager.runOnUiThread(() -> {
            if (!loadingShown) {
                return;
            }
            loadingShown = false;
            LoadingActivity.close();
        });
    }

    /**
     * A third-party sign-in failed after its service answered: the login ends as failed.
     */
    public static void thirdLoginOnError(String error) {
        CpLogger.e(TAG, "third login error: " + error);
        closeLoading();
        if (!TextUtils.isEmpty(error)) {
            ToastUitl.showShort(error);
        }
        endLogin();
        ILoginListener listener = KRSDKManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onFailed(error);
        }
    }

    /**
     * Results for the third-party sign-in screens; none of those services is part of this build.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                        HashMap<String, Object> httpsParams) {
        CpLogger.d(TAG, "onActivityResult " + requestCode + " " + resultCode + ": no sign-in service waits for it");
    }

    public static void googleLogin(Activity activity, boolean isLogin, HashMap<String, Object> httpsParams) {
        thirdLoginNotAvailable("Google", isLogin);
    }

    public static void facebookLogin(Activity activity, boolean isLogin, HashMap<String, Object> httpsParams) {
        thirdLoginNotAvailable("Facebook", isLogin);
    }

    public static void naverLogin(boolean isLogin) {
        thirdLoginNotAvailable("Naver", isLogin);
    }

    public static void lineLogin(Activity activity, boolean isLogin) {
        thirdLoginNotAvailable("LINE", isLogin);
    }

    /**
     * Twitter signs in through OAuth in the SDK's web view (TwitterWebLogin); without the web view
     * it would need Twitter's own SDK, which is not part of this build.
     */
    public static void twitterLogin(Activity activity, boolean isLogin, HashMap<String, Object> httpsParams,
                                    boolean showWebView) {
        if (showWebView) {
            TwitterWebLogin.start(activity, isLogin, httpsParams);
        } else {
            thirdLoginNotAvailable("Twitter", isLogin);
        }
    }

    /**
     * A login ends as failed; a bind hands the page a failed result (code -1), as a failed
     * Twitter bind does.
     */
    private static void thirdLoginNotAvailable(String platform, boolean isLogin) {
        String msg = notAvailableMessage(platform);
        CpLogger.w(TAG, msg);
        if (isLogin) {
            thirdLoginOnError(msg);
            return;
        }
        BaseResult result = new BaseResult();
        result.code = -1;
        result.msg = msg;
        ThreadManager.runOnUiThread(() -> KrJavascriptInterface.handleBind(result));
    }

    private static String notAvailableMessage(String platform) {
        String format = ResourcesUtil.getString(AppGlobals.getApplication(), "kr_third_login_not_available");
        return TextUtils.isEmpty(format) ? platform + " sign-in is not available" : String.format(format, platform);
    }

    private static Activity findActivity(Context context) {
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (!ContextUtil.checkActivityDead(activity)) {
            return activity;
        }
        activity = activityRef.get();
        if (!ContextUtil.checkActivityDead(activity)) {
            return activity;
        }
        return CommonManager.getInstance().getGameActivity();
    }
}
