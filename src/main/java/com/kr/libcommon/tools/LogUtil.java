package com.kr.libcommon.tools;

import android.util.Log;

/**
 * Plain logcat logging under one default tag. openLog is for lines that must be seen in release
 * logs too.
 */
public class LogUtil {
    private static final String TAG = "KRSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void openLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
