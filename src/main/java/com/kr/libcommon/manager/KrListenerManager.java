/*
 * A lazily created singleton that forwards SDK events to two audiences: the listener registered by
 * the game (CP), guarded by a lock for each kind of event, and the host through
 * SdkGlobalCallbackHelper. Share results arrive through the listener from
 * getInternalShareListener. It shows a toast, calls the CP, calls the host and then reports the
 * event. Game-window and pay notifications are forwarded the same way, without toasts. Host
 * forwarding always runs, whether or not a CP listener is set.
 */
package com.kr.libcommon.manager;

import android.app.Activity;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.IGameWindowStatusListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.internal.SdkGlobalCallbackHelper;

/**
 * 监听管理器
 */
public class KrListenerManager {
    private static final String TAG = "KrListenerManager";

    /**
     * Runs once through the holder, so the internal share listener is built before any caller can
     * obtain the instance.
     */
    private KrListenerManager() {
        init();
    }

    /**
     * JVM class initialization of this holder creates the single instance on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        final static KrListenerManager sInstance = new KrListenerManager();
    }

    public static KrListenerManager getInstance() {
        return InstanceHolder.sInstance;
    }

    // 分享事件管理相关
    private final Object mLock = new Object();
    /**
     * Written under mLock, and read under mLock in both callbacks, so replacing it cannot overlap
     * a delivery to the CP.
     */
    private IShareListener mIShareListener;
    /**
     * Created once in initShare and never replaced. Every caller shares this one object.
     */
    private IShareInternalListener mInternalShareListener;

    private void init() {
        initShare();
    }

    /**
     * 初始化分享事件回调
     */
    private void initShare() {
        mInternalShareListener = new IShareInternalListener() {

            @Override
            public void onSuccess(int platform, String krShareId) {
                CpLogger.i(TAG, "callback cp share success, platform:" + platform);
                synchronized (mLock) {
                    // The CP callback runs while mLock is held, so a concurrent setShareListener
                    // waits until the CP callback returns.
                    if (null != mIShareListener) {// just Callback to CP
                        mIShareListener.onSuccess(platform);
                    }
                }

                // 透传给宿主
                SdkGlobalCallbackHelper.callbackShareSuccess(platform);

                // The share id is used only for reporting; the CP and the host receive just the
                // platform.
                EventsReportedUtil.shareSucc(platform, krShareId);
            }

            @Override
            public void onError(int platform, int errorCode, String errorMsg, String unknownReason) {
                Activity activity = CommonManager.getInstance().getGameActivity();
                // With no game activity there is no toast; the CP and host callbacks and the
                // failure report still run.
                // This toast is shown on the calling thread, while the generic one is posted to
                // the UI thread.
                if (null != activity && errorCode == ERROR_CODE_NOT_INSTALL) {
                    // The platform name is filled into the not-installed template. For KAKAO_TALK,
                    // NAVER or an unmatched code the name is an empty string.
                    ToastUitl.showShort(
                            String.format(
                                    ResourcesUtil.getString(activity, "kr_core_app_not_install"),
                                    getSharePlatformName(platform)));
                } else if (null != activity) {
                    ThreadManager.runOnUiThread(() ->
                            ToastUitl.showShort(
                                    ResourcesUtil.getString(activity, "kr_core_share_fail")
                            )
                    );
                }


                CpLogger.i(TAG, "callback cp share error, platform:" + platform + " code:" + errorCode + " errorMsg:" + errorMsg);
                synchronized (mLock) {
                    // The CP receives only errorMsg. errorCode goes only to the log and the
                    // failure report, and unknownReason only to the report.
                    if (null != mIShareListener) //just Callback to CP
                        mIShareListener.onError(platform, errorMsg);
                }

                // 透传给宿主
                SdkGlobalCallbackHelper.callbackShareFailed(platform, errorMsg);

                // The numeric error code is sent to the report as a string, for example 102
                // becomes "102".
                EventsReportedUtil.shareFail(platform, unknownReason, String.valueOf(errorCode), errorMsg);
            }

            // Resolves names with the application context rather than the activity. For example, 1
            // gives the kr_platform_twitter string, while 0 (UNKNOWN), 6 or 7 give an empty
            // string.
            private String getSharePlatformName(int platform) {
                switch (platform) {
                    case KrSharePlatform.TWITTER:

                        return ResourcesUtil.getString(AppGlobals.getApplication(), "kr_platform_twitter");

                    case KrSharePlatform.FACEBOOK:
                        return ResourcesUtil.getString(AppGlobals.getApplication(), "kr_platform_facebook");

                    case KrSharePlatform.INSTAGRAM:
                        return ResourcesUtil.getString(AppGlobals.getApplication(), "kr_platform_instagram");
                    case KrSharePlatform.TIKTOK:
                        return ResourcesUtil.getString(AppGlobals.getApplication(), "kr_platform_tiktok");

                    case KrSharePlatform.KAKAO_STORY:

                        return ResourcesUtil.getString(AppGlobals.getApplication(), "kr_platform_kakao_story");

                    case KrSharePlatform.KAKAO_TALK:
                        return "";
                    case KrSharePlatform.NAVER:
                        return "";
                }
                return "";
            }
        };
    }

    /**
     * 设置分享监听
     */
    public void setShareListener(IShareListener listener) {
        // Passing null clears the CP share listener; host forwarding continues.
        synchronized (mLock) {
            mIShareListener = listener;
        }
    }

    /**
     * 获取内部分享监听
     */
    public IShareInternalListener getInternalShareListener() {
        // Share code passes results through this object, which is what drives the toast, CP, host
        // and report steps.
        return mInternalShareListener;
    }


    // 游戏窗口改变监听
    private IGameWindowStatusListener gameWindowStatusListener;
    private final Object gameWindowStatusListenerLock = new Object();

    /**
     * Passing null clears the CP listener; host forwarding in notifyGameWindowStatusChanged
     * continues.
     */
    public void setGameWindowStatusListener(IGameWindowStatusListener listener) {
        synchronized (gameWindowStatusListenerLock) {
            this.gameWindowStatusListener = listener;
        }
    }

    /**
     * The status string is logged as JSON and passed on unchanged to the CP first and then to the
     * host.
     */
    public void notifyGameWindowStatusChanged(String windowStatus) {
        CpLogger.i(TAG, "callback cp IGameWindowStatusListener.onChanged, json:" + windowStatus);

        synchronized (gameWindowStatusListenerLock) {// just CallBack to CP
            if (null != gameWindowStatusListener) {
                gameWindowStatusListener.onChanged(windowStatus);
            }
        }

        // 透传给宿主
        SdkGlobalCallbackHelper.callbackGameWindowStatus(windowStatus);
    }

    /**
     * Reads the field without taking gameWindowStatusListenerLock.
     */
    public boolean hasGameWindowStatusListener() {
        return gameWindowStatusListener != null;
    }

    // 支付回调管理
    private IPayListener mPayListener;
    private final Object mPayListenerLock = new Object();

    public void setPayListener(IPayListener listener) {
        synchronized (mPayListenerLock) {
            // A null listener is ignored, so unlike the share and window listeners, the pay
            // listener can be replaced but never cleared.
            if (listener != null) mPayListener = listener;
        }
    }

    /**
     * The arguments are IPayListener.onSuccess's: the SDK order number, the game's order id and
     * its extras. Only the two ids are passed on to the host; extras goes only to the CP listener.
     */
    public void notifyPaySuccess(String orderId, String cpOrderId, String extras) {
        synchronized (mPayListenerLock) {
            if (mPayListener != null) {// just Callback to CP
                mPayListener.onSuccess(orderId, cpOrderId, extras);
            }
        }

        // 透传给宿主
        SdkGlobalCallbackHelper.callbackPaySuccess(orderId, cpOrderId);
    }

    /**
     * The arguments are IPayListener.onFailed's: the game's order id and the error.
     */
    public void notifyPayFailed(String cpOrderId, String msg) {
        // The CP listener receives only the game's order id and the message. The host callback
        // also gets an empty string in first place, because this method receives no SDK order
        // number.
        synchronized (mPayListenerLock) {
            if (mPayListener != null) { // just Callback to CP
                mPayListener.onFailed(cpOrderId, msg);
            }
        }

        // 透传给宿主
        SdkGlobalCallbackHelper.callbackPayFailed("", cpOrderId, msg);
    }

}
