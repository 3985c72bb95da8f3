package com.epicgames.ue4;

import android.os.Bundle;

import com.eltetix.bgdownload.DownloadListener;
import com.eltetix.bgdownload.DownloadTask;
import com.eltetix.bgdownload.KuroDownloadTask;
import com.eltetix.utility.KuroUtility;
import com.eltetix.wutheringwaves.global.KuroSDKActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine's main activity, which can't be had here. Like the engine's own, it
 * extends KuroSDKActivity; where the engine's native library would receive each native callback,
 * this one prints it on one line (for example native KuroLoginCallBackGlobal(1, "10001", "name", "tok"))
 * and keeps it in {@link #CALLS} for the start command and the tests.
 */
public class GameActivity extends KuroSDKActivity {
    /** Every native callback so far, in the printed form. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static Logger Log = new Logger("UE4", "GameActivity");

    private static GameActivity _activity;

    public static GameActivity Get() {
        return _activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_activity == this) {
            _activity = null;
        }
    }

    /** The engine's handler for push events (KuroIntentService). */
    public void KuroPushIntentServiceCallBack(String event, String arg) {
        record("KuroPushIntentServiceCallBack", event, arg);
    }

    @Override
    public void KuroInitStateCallBackGlobal(boolean ret) {
        record("KuroInitStateCallBackGlobal", ret);
    }

    @Override
    public void KuroLoginCallBackGlobal(int resultCode, String uid, String userName, String token) {
        record("KuroLoginCallBackGlobal", resultCode, uid, userName, token);
    }

    @Override
    public void KuroLogoutCallBackGlobal() {
        record("KuroLogoutCallBackGlobal");
    }

    @Override
    public void KuroPayCallBackGlobal(String cpOrderId, int resultCode, String extra, String orderId) {
        record("KuroPayCallBackGlobal", cpOrderId, resultCode, extra, orderId);
    }

    @Override
    public void KuroCustomerServiceCallBackGlobal(String extra, int unreadCount) {
        record("KuroCustomerServiceCallBackGlobal", extra, unreadCount);
    }

    @Override
    public void KuroOpenPostWebViewCallBackGlobal(int resultCode, String data) {
        record("KuroOpenPostWebViewCallBackGlobal", resultCode, data);
    }

    @Override
    public void KuroShareResultGlobal(int result, String errorCode, String msg) {
        record("KuroShareResultGlobal", result, errorCode, msg);
    }

    @Override
    public void KuroGetSharePlatformGlobal(int result, String type, String msg) {
        record("KuroGetSharePlatformGlobal", result, type, msg);
    }

    @Override
    public void KuroDeepLinkCallBackGlobal(String type, String data) {
        record("KuroDeepLinkCallBackGlobal", type, data);
    }

    @Override
    public void KuroLogCallBackGlobal(int type, String msg) {
        record("KuroLogCallBackGlobal", type, msg);
    }

    @Override
    public void KuroWebViewCloseCallBackGlobal() {
        record("KuroWebViewCloseCallBackGlobal");
    }

    @Override
    public void ElteTixWinStateChangeCallBackGlobal(String GameWinState) {
        record("ElteTixWinStateChangeCallBackGlobal", GameWinState);
    }

    @Override
    public void KuroExitCallBackGlobal() {
        record("KuroExitCallBackGlobal");
    }

    @Override
    public void KuroLoginSuccessTypeGlobal(String type) {
        record("KuroLoginSuccessTypeGlobal", type);
    }

    @Override
    public void KuroProtocolResultGlobal(boolean agree) {
        record("KuroProtocolResultGlobal", agree);
    }

    @Override
    public void KuroRedPointCallBackGlobal(String count) {
        record("KuroRedPointCallBackGlobal", count);
    }

    @Override
    public void KuroPluginCallBackGlobal(int callbackId, String data) {
        record("KuroPluginCallBackGlobal", callbackId, data);
    }

    @Override
    public void KuroProductCallBackGlobal(String data) {
        record("KuroProductCallBackGlobal", data);
    }

    /** The engine's fold listener (KuroUtility.StartFoldStateMonitoring): prints each change. */
    public static final KuroUtility.FoldStateListener FoldListener =
            isFolded -> record("onFoldStateChanged", isFolded);

    /** The engine's download listener: prints each callback of a task it started. */
    public static final DownloadListener Downloads = new DownloadListener() {
        @Override
        public void onProgress(long chunk, long saved) {
            record("DownloadListener.onProgress", chunk, saved);
        }

        @Override
        public void onSuccess() {
            record("DownloadListener.onSuccess");
        }

        @Override
        public void onPaused() {
            record("DownloadListener.onPaused");
        }

        @Override
        public void onCanceled() {
            record("DownloadListener.onCanceled");
        }

        @Override
        public void onResponse(long size) {
            record("DownloadListener.onResponse", size);
        }

        @Override
        public void onFailed(int errCode, int httpCode, String errInfo) {
            record("DownloadListener.onFailed", errCode, httpCode, errInfo);
        }

        @Override
        public void onTotalLength(long totalLength) {
            record("DownloadListener.onTotalLength", totalLength);
        }

        @Override
        public void onError(int errorType, int httpCode, String errorMessage) {
            record("DownloadListener.onError", errorType, httpCode, errorMessage);
        }
    };

    private static Thread download;

    /** The engine starts a KuroDownloadTask (size probed, 10 s timeout) with its listener. */
    public static void StartKuroDownload(String url, String path) {
        download = new KuroDownloadTask(Downloads, url, path, 0, 10f);
        download.start();
    }

    /** The engine starts a DownloadTask (size probed, 10 s timeout) with its listener. */
    public static void StartDownload(String url, String path) {
        download = new DownloadTask(Downloads, url, path, 0, 10f);
        download.start();
    }

    /** Pauses the last task started; its file stays for a resume. */
    public static void PauseDownload() {
        if (download instanceof KuroDownloadTask) {
            ((KuroDownloadTask) download).pauseDownload();
        } else if (download instanceof DownloadTask) {
            ((DownloadTask) download).abort();
        }
    }

    /** Cancels the last task started; it deletes its file. */
    public static void CancelDownload() {
        if (download instanceof KuroDownloadTask) {
            ((KuroDownloadTask) download).cancelDownload();
        } else if (download instanceof DownloadTask) {
            ((DownloadTask) download).cancel();
        }
    }

    /** Prints and keeps one engine callback; strings are quoted, other values as they print. */
    public static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder("native ").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                line.append(", ");
            }
            Object arg = args[i];
            line.append(arg instanceof String ? "\"" + arg + "\"" : String.valueOf(arg));
        }
        String printed = line.append(')').toString();
        CALLS.add(printed);
        System.out.println(printed);
    }
}
