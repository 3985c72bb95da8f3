package com.kr.libcommon.httpserver;

import android.text.TextUtils;

import com.kr.libcommon.tools.CpLogger;
import com.kr.libnetwork.ApiService;

/**
 * The SDK server the web process talks to. The web activity may run in a process of its own, so
 * on its start (init) it reads the SDK server's base URL from the shipped settings once and keeps
 * it for that process; nothing in the web process needs a server of its own.
 */
public class HttpServerManager {
    private static final String TAG = "HttpServerManager";
    private static volatile String baseUrl;

    private HttpServerManager() {
    }

    /**
     * Reads the base URL the first time; later calls keep it. An empty setting is read again on
     * the next call.
     */
    public static void init() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return;
        }
        synchronized (HttpServerManager.class) {
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = ApiService.getBaseUrl();
                CpLogger.i(TAG, "SDK server for the web process: " + (TextUtils.isEmpty(baseUrl) ? "(none set)" : baseUrl));
            }
        }
    }

    /**
     * The SDK server's base URL read by init; "" before init or when the settings name none.
     */
    public static String getBaseUrl() {
        return baseUrl == null ? "" : baseUrl;
    }
}
