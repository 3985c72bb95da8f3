package com.kr.libcommon.tools;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.kr.libcommon.global.AppGlobals;

/**
 * The kind of network the device is on.
 */
public class CpNetUtil {
    private static final CpNetUtil instance = new CpNetUtil();

    private CpNetUtil() {
    }

    public static CpNetUtil getInstance() {
        return instance;
    }

    /**
     * "WIFI", "MOBILE", "ETHERNET", "OTHER", "NONE" (no active network) or "UNKNOWN" (not
     * allowed to ask).
     */
    public String getCurrentNetType() {
        Application app = AppGlobals.getApplication();
        if (app == null) {
            return "UNKNOWN";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "UNKNOWN";
            }
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return "NONE";
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps == null) {
                return "NONE";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
            return "OTHER";
        } catch (SecurityException e) {
            return "UNKNOWN";
        }
    }
}
