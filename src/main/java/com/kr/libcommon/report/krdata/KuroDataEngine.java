package com.kr.libcommon.report.krdata;

import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.JsonCallback;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The maker's own event tracker. It is available once SDK init has succeeded with the init
 * answer's krData switch on; each tracked event (the payload CommonHttpApi built) is then posted to
 * the tracker's collection path on the SDK server, by the SDK's HTTP client off the UI thread.
 */
public class KuroDataEngine {
    private static final String TAG = "KuroDataEngine";
    public static final String PATH_TRACK = "sdkcom/v2/krdata/track.lg";
    private static final KuroDataEngine instance = new KuroDataEngine();

    private KuroDataEngine() {
    }

    public static KuroDataEngine getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        return PluginUtils.getInstance().isInitialed() && data != null && data.getClientSwitch().krData;
    }

    public void track(String eventName, JSONObject properties) {
        Map<String, Object> params = new LinkedHashMap<>();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, properties.opt(key));
        }
        ApiService.post(PATH_TRACK).addParam(params).execute(new JsonCallback<String>() {
            @Override
            public void onError(ApiResponse<String> response) {
                CpLogger.w(TAG, "track " + eventName + " failed: " + response.message);
            }
        });
    }
}
