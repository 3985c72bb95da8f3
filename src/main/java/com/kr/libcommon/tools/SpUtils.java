/*
 * Reads and writes strings in one private SharedPreferences file, looked up from the global
 * Application on each call. While no application is set, reads return the caller's default and
 * writes are dropped.
 */
package com.kr.libcommon.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.kr.libcommon.global.AppGlobals;

/**
 * The SDK's SharedPreferences file.
 */
public class SpUtils {
    private static final String SP_NAME = "kr_sdk_sp";

    private static SharedPreferences sp() {
        Application app = AppGlobals.getApplication();
        return app == null ? null : app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply() updates memory at once and writes to disk asynchronously, so the write is
            // not awaited.
            sp.edit().putString(key, value).apply();
        }
    }
}
