package com.kr.libcommon.tools;

import android.util.Log;

/**
 * The SDK's log. Every line goes to logcat, and a process that is not the main one (the web
 * activity's) hands each line to its CrossProcessSender so the main process can log it as well.
 */
public class CpLogger {
    public static final String LEVEL_DEBUG = "d";
    public static final String LEVEL_INFO = "i";
    public static final String LEVEL_WARN = "w";
    public static final String LEVEL_ERROR = "e";

    /**
     * Sends one log line to another process (implemented by the web process's AIDL sender).
     */
    public interface CrossProcessSender {
        void send(String level, String tag, String msg);
    }

    private static volatile CrossProcessSender crossProcessSender;

    public static void setCrossProcessSender(CrossProcessSender sender) {
        crossProcessSender = sender;
    }

    public static void d(String tag, String msg) {
        log(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LEVEL_WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LEVEL_ERROR, tag, msg);
    }

    /**
     * Logs one line at the given level ("d", "i", "w" or "e"; anything else logs as info). Also the
     * entry point for lines that arrive from another process.
     */
    public static void log(String level, String tag, String msg) {
        int priority = toPriority(level);
        String safeTag = tag == null ? "CpLogger" : tag;
        String safeMsg = String.valueOf(msg);
        Log.println(priority, safeTag, safeMsg);
        CrossProcessSender sender = crossProcessSender;
        if (sender != null) {
            try {
                sender.send(level, safeTag, safeMsg);
            } catch (Throwable t) {
                Log.e("CpLogger", "cross process send failed: " + t);
            }
        }
    }

    private static int toPriority(String level) {
        if (LEVEL_DEBUG.equals(level)) {
            return Log.DEBUG;
        }
        if (LEVEL_WARN.equals(level)) {
            return Log.WARN;
        }
        if (LEVEL_ERROR.equals(level)) {
            return Log.ERROR;
        }
        return Log.INFO;
    }
}
