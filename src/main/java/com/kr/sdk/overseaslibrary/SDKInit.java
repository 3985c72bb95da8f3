package com.kr.sdk.overseaslibrary;

import android.app.Activity;

import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialogCreator;
import com.kr.sdk.tools.KRSDKManager;

/**
 * Runs the SDK's init request. A code-0 answer is kept as the InitResult, marks PluginUtils
 * initialised, sends the events cached until then and tells the game's init listener; any other
 * answer, or no answer, tells the listener it failed and shows the init-error dialog (exit, or try
 * again).
 */
public class SDKInit {
    private static final String TAG = "SDKInit";
    private static final SDKInit instance = new SDKInit();

    private SDKInit() {
    }

    public static SDKInit getInstance() {
        return instance;
    }

    /**
     * @param firstTime false when the init-error dialog retries
     */
    public void init(boolean firstTime) {
        CpLogger.i(TAG, "init, first time: " + firstTime);
        SDKHttpApi.init(new SDKHttpApi.CallBack<InitResult>() {
            @Override
            public void onSuccess(InitResult result) {
                if (result != null && result.code != null && result.code == 0) {
                    SDKHttpApi.getInstance().setInitResult(result);
                    KRSDKManager.getInstance().onInitSuccess(result);
                    PluginUtils.getInstance().setInitialed(true);
                    CommonHttpApi.getInstance().reportCacheEvent();
                    IInitListener listener = KRSDKManager.getInstance().getInitListener();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    onFailed(result == null ? "empty init answer" : result.msg, false);
                }
            }

            @Override
            public void onError(String msg) {
                // No answer at all: the retry may try another host.
                onFailed(msg, true);
            }
        });
    }

    private void onFailed(String msg, boolean isSwitchHost) {
        CpLogger.e(TAG, "init failed: " + msg);
        IInitListener listener = KRSDKManager.getInstance().getInitListener();
        if (listener != null) {
            listener.onFailed(msg);
        }
        Activity activity = CommonManager.getInstance().getGameActivity();
        if (activity != null) {
            WarningDialogCreator.showInitErrorDialog(activity, msg, isSwitchHost);
        }
    }
}
