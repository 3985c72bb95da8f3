/*
 * Routes SDK log messages to three outputs: a native logger keyed by a numeric level, logcat under
 * the "valneria" tag, and an optional LogCallback for remote logging. Each output is gated by its
 * own static switch or callback, and every entry point ignores a null message.
 */
package com.valneria.apm.utils;

import android.util.Log;

import com.valneria.apm.callback.LogCallback;
import com.valneria.apm.jni.TApmNativeHelper;

public abstract class TApmLogger {
    public static boolean remoteLogEnabled = false;
    private static boolean logcatEnabled = false;

    private static LogCallback logCallback = null;

    public static void logCoded(int code, String tag) {
        if (tag == null) {
            return;
        }

        if (remoteLogEnabled) {
            // This reaches the callback only while remote logging is on; for example, code 12 with
            // tag "init" becomes "[TApm]12__init".
            dispatchLog(6, String.format("[TApm]%d__%s", code, tag), null);
        }
    }

    /************************** Utils ******************************************/
    private static void dispatchLog(int level, String message, Throwable throwable) {
        // The level argument is not used; a throwable's stack trace is appended on a new line.
        if (throwable != null) {
            message += "\n" + Log.getStackTraceString(throwable);
        }

        // Reading the field once means a concurrent setLogCallback(null) cannot null it between
        // the check and the call.
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(message);
        }
    }

    public static void logException(Exception exception, String message) {
        if (message == null) {
            return;
        }
        if (logcatEnabled) {
            Log.d("valneria", message);
        }
        // Sent at native level 1; a null exception message is concatenated as the text "null".
        TApmNativeHelper.nativeLogger(1, message + "\n " + exception.getMessage());
    }

    public static void logDebugLocal(String message) {
        if (message == null) {
            return;
        }
        if (logcatEnabled) {
            Log.d("valneria", message);
        }
    }

    public static void enableLogcat() {
        logcatEnabled = true;
    }

    public static void logInfo(String message) {
        if (message == null) {
            return;
        }
        TApmNativeHelper.nativeLogger(4, message);
    }

    public static void logVerbose(String message) {
        if (message == null) {
            return;
        }
        TApmNativeHelper.nativeLogger(2, message);
    }

    public static boolean isRemoteLogEnabled() {
        return remoteLogEnabled;
    }

    public static void logWarn(String message) {
        if (message == null) {
            return;
        }
        TApmNativeHelper.nativeLogger(5, message);
    }

    public static void logDebug(String message) {
        if (message == null) {
            return;
        }
        TApmNativeHelper.nativeLogger(3, message);
    }

    public static void enableRemoteLog() {
        remoteLogEnabled = true;
    }

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
