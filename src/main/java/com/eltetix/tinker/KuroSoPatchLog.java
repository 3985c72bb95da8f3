/*
 * Thin wrappers that send messages to android.util.Log at info, warn, error and debug levels, all
 * under the KuroSoPatch tag.
 */
package com.eltetix.tinker;

import android.util.Log;

public class KuroSoPatchLog {

    private static final String TAG = "KuroSoPatch";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
