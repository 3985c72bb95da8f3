package com.kr.libnetwork;

import android.text.TextUtils;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's HTTP entry: one shared OkHttpClient, and request builders for paths on the SDK server.
 * The server's base URL is the settings key "kr_sdk_server"; the optional list
 * "kr_sdk_server_backup" names more hosts that switchHost() moves through in turn.
 */
public class ApiService {
    private static final String TAG = "ApiService";
    private static volatile OkHttpClient okHttpClient;
    private static List<String> hosts;
    private static int hostIndex;

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (ApiService.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * The host list from the settings, read once: kr_sdk_server first, then the backups; empty
     * while the settings cannot be read.
     */
    private static synchronized List<String> hosts() {
        if (hosts == null) {
            ConfingInfo config = CommonUtils.getConfig();
            if (config == null) {
                return new ArrayList<>();
            }
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(config.getKr_sdk_server())) {
                list.add(config.getKr_sdk_server().trim());
            }
            if (config.getKr_sdk_server_backup() != null) {
                for (String backup : config.getKr_sdk_server_backup()) {
                    if (!TextUtils.isEmpty(backup) && !list.contains(backup.trim())) {
                        list.add(backup.trim());
                    }
                }
            }
            hosts = list;
        }
        return hosts;
    }

    /**
     * The SDK server's base URL in use now; "" when the settings name none.
     */
    public static synchronized String getBaseUrl() {
        List<String> list = hosts();
        return list.isEmpty() ? "" : list.get(hostIndex % list.size());
    }

    /**
     * Moves to the next host of the list (wrapping round); with a single host it stays.
     */
    public static synchronized void switchHost() {
        List<String> list = hosts();
        if (list.size() > 1) {
            hostIndex = (hostIndex + 1) % list.size();
        }
        CpLogger.i(TAG, "switchHost, now: " + getBaseUrl());
    }

    /** A GET of a full URL, not on the SDK server. */
    public static GetRequest notHostget(String fullUrl) {
        return new GetRequest(fullUrl);
    }

    /** A form POST to a path on the SDK server. */
    public static PostRequest post(String path) {
        return new PostRequest(join(getBaseUrl(), path));
    }

    private static String join(String base, String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String b = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        String p = path.startsWith("/") ? path.substring(1) : path;
        return b + "/" + p;
    }
}
