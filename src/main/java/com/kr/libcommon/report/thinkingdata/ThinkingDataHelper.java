package com.kr.libcommon.report.thinkingdata;

import com.kr.libcommon.tools.CpLogger;

import org.json.JSONObject;

/**
 * The analytics service wrapper. The vendor's SDK is not part of this build, so it is never available:
 * events are kept in the SDK's event cache instead (CommonHttpApi), and a report call that still
 * arrives is only logged.
 */
public class ThinkingDataHelper {
    private static final String TAG = "ThinkingDataHelper";
    private static final ThinkingDataHelper instance = new ThinkingDataHelper();

    private ThinkingDataHelper() {
    }

    public static ThinkingDataHelper getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        return false;
    }

    public void report(String eventName, JSONObject properties) {
        CpLogger.d(TAG, "not available, report dropped: " + eventName);
    }
}
