/*
 * Shows short toasts from any thread. Each entry point resolves a context and a text. A shared
 * helper then drops a null context or empty text and posts the toast to the main thread through
 * ThreadManager.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.kr.libcommon.global.AppGlobals;

/**
 * Short toasts on the application context, shown from the main thread. Empty texts are not shown.
 */
public class ToastUitl {

    public static void showShort(String msg) {
        show(AppGlobals.getApplication(), msg);
    }

    public static void showShortByRes(String resName) {
        Context context = AppGlobals.getApplication();
        if (context == null) {
            return;
        }
        // A missing resource name yields "" from ResourcesUtil.getString, which show then drops.
        show(context, ResourcesUtil.getString(context, resName));
    }

    public static void showShortByRes(Context context, String resName) {
        if (context == null) {
            // A null context falls back to the global application instead of showing nothing.
            showShortByRes(resName);
            return;
        }
        // The application context keeps the toast from holding an activity, while the string is
        // still resolved through the given context.
        show(context.getApplicationContext(), ResourcesUtil.getString(context, resName));
    }

    private static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        ThreadManager.runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
