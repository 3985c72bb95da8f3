package com.kr.libcommon.report.krdata;

import com.kr.libcommon.tools.CpLogger;

import org.json.JSONObject;

/**
 * The maker's own event tracker. Its service library is not rebuilt here, so the engine is never
 * available: events are kept in the SDK's event cache instead (CommonHttpApi), and a track call
 * that still arrives is only logged.
 */
public class KuroDataEngine {
    private static final String TAG = "KuroDataEngine";
    private static final KuroDataEngine instance = new KuroDataEngine();

    private KuroDataEngine() {
    }

    public static KuroDataEngine getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        return false;
    }

    public void track(String eventName, JSONObject properties) {
        CpLogger.d(TAG, "not available, track dropped: " + eventName);
    }
}
