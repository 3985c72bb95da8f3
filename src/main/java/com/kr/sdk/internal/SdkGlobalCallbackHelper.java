package com.kr.sdk.internal;

import com.kr.libcommon.listener.IExitListener;
import com.kr.libcommon.tools.CpLogger;

/**
 * Results the SDK reports to the game outside of a listener the game passed for that call. Only
 * the exit result is delivered from here (to the IExitListener the game set); share, pay,
 * window-status and unread-message results already reach the game's listeners through
 * KrListenerManager / KRSDKManager, so they are only logged here and never delivered twice.
 */
public class SdkGlobalCallbackHelper {
    private static final String TAG = "SdkGlobalCallbackHelper";
    private static volatile IExitListener exitListener;

    public static void setExitListener(IExitListener listener) {
        exitListener = listener;
    }

    /**
     * True when the game set an exit listener; without one, exiting ends the process instead.
     */
    public static boolean hasCallback() {
        return exitListener != null;
    }

    public static void callbackExitGameSuccess() {
        IExitListener listener = exitListener;
        CpLogger.i(TAG, "callbackExitGameSuccess, listener set: " + (listener != null));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static void callbackShareSuccess(int platform) {
        CpLogger.i(TAG, "share success, platform:" + platform);
    }

    public static void callbackShareFailed(int platform, String errorMsg) {
        CpLogger.i(TAG, "share failed, platform:" + platform + " msg:" + errorMsg);
    }

    public static void callbackGameWindowStatus(String windowStatus) {
        CpLogger.i(TAG, "game window status:" + windowStatus);
    }

    public static void callbackPaySuccess(String orderId, String sku) {
        CpLogger.i(TAG, "pay success, orderId:" + orderId + " sku:" + sku);
    }

    public static void callbackPayFailed(String orderId, String sku, String msg) {
        CpLogger.i(TAG, "pay failed, orderId:" + orderId + " sku:" + sku + " msg:" + msg);
    }

    public static void callbackCustomerServiceUnreadMsg(String cuid, int count) {
        CpLogger.i(TAG, "customer service unread, cuid:" + cuid + " count:" + count);
    }
}
