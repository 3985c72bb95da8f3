package com.kr.libcommon.tools;

import android.os.Looper;

/**
 * Runs work on the main thread or on the SDK's worker pool.
 */
public class ThreadManager {

    /**
     * Runs at once when already on the main thread, otherwise posts to it (like
     * Activity.runOnUiThread).
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            CommonManager.getInstance().getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        CommonManager.getInstance().getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runOnWorkThread(Runnable runnable) {
        CommonManager.getInstance().newThread(runnable);
    }
}
