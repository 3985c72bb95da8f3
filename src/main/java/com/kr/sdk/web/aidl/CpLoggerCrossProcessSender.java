package com.kr.sdk.web.aidl;

import android.util.Log;

import com.kr.libcommon.IWebAidlInterface;
import com.kr.libcommon.tools.CpLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the web process's SDK log lines to the main process, where WebAidlService logs them again
 * (FUN_CP_LOG with {"level","tag","msg"}), so the game's log callback sees them. Lines are sent
 * only while the web activity is bound to the service, and not at all when the service runs in
 * this same process (the line has been logged here already).
 */
public class CpLoggerCrossProcessSender implements CpLogger.CrossProcessSender {
    public static final String FUN_CP_LOG = "FUN_CP_LOG";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TAG = "tag";
    public static final String KEY_MSG = "msg";

    private static final CpLoggerCrossProcessSender instance = new CpLoggerCrossProcessSender();
    private static volatile IWebAidlInterface webAidlInterface;
    /**
     * Set while a line is being sent on this thread, so a line logged during the send (by the
     * binder or the service) is not sent again.
     */
    private static final ThreadLocal<Boolean> sending = new ThreadLocal<>();

    private CpLoggerCrossProcessSender() {
    }

    public static CpLoggerCrossProcessSender getInstance() {
        return instance;
    }

    public static void bind(IWebAidlInterface aidl) {
        webAidlInterface = aidl;
    }

    public static void unbind() {
        webAidlInterface = null;
    }

    @Override
    public void send(String level, String tag, String msg) {
        IWebAidlInterface aidl = webAidlInterface;
        if (aidl == null || aidl instanceof IWebAidlInterface.Stub || Boolean.TRUE.equals(sending.get())) {
            return;
        }
        sending.set(Boolean.TRUE);
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_LEVEL, level);
            json.put(KEY_TAG, tag);
            json.put(KEY_MSG, msg);
            aidl.callFunction(FUN_CP_LOG, json.toString());
        } catch (JSONException | RuntimeException | android.os.RemoteException e) {
            // Logged to logcat only: CpLogger would hand the failure back here.
            Log.w("CpLoggerSender", "log line not sent: " + e);
        } finally {
            sending.remove();
        }
    }
}
