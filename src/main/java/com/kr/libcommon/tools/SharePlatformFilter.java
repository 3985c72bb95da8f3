/*
 * Answers share-platform queries whose data is a JSON object with a mediaType of IMAGE or VIDEO,
 * compared case-insensitively. query validates the data, passes problems to the listener's
 * onError, and asks PluginUtils for the platform list. IMAGE results go through as they are, while
 * VIDEO results pass through a wrapping listener that keeps only entries whose platform
 * KrSharePlatform marks video-capable. createDefaultQueryData builds an IMAGE request.
 */
package com.kr.libcommon.tools;

import android.text.TextUtils;
import android.util.Log;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.IGetSharePlatformListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 描述 分享平台查询数据筛选
 */

public class SharePlatformFilter {
    private static final String TAG = "SharePlatformFilter";

    private SharePlatformFilter() {
    }

    /**
     * Produces {"mediaType":"IMAGE"}; on a JSON error it returns an empty string, which query
     * would reject as invalid.
     */
    public static String createDefaultQueryData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mediaType", "IMAGE");
            return jsonObject.toString();
        } catch (JSONException e) {
            CpLogger.e(TAG, Log.getStackTraceString(e));
            return "";
        }

    }

    public static void query(String data, final IGetSharePlatformListener listener) {
        // With no listener there is nowhere to report, so nothing is queried.
        if (listener == null) {
            return;
        }

        String invalidReason = validateShareData(data);
        if (invalidReason != null) {
            CpLogger.e(TAG, "invalid data: " + invalidReason);
            listener.onError(invalidReason);
            return;
        }

        // Validation has already passed, so anything not IMAGE here is VIDEO in some letter case,
        // such as video.
        if (isImageMediaType(data)) {
            CpLogger.i(TAG, "mediaType is IMAGE. Query by default, return all platforms.");
            PluginUtils.getInstance().getSharePlatform(listener);
        } else {
            CpLogger.i(TAG, "mediaType is VIDEO. Querying and filtering video-capable platforms.");
            PluginUtils.getInstance().getSharePlatform(new IGetSharePlatformListener() {
                @Override
                public void onSuccess(String result) {
                    result = filterVideoPlatform(result);
                    listener.onSuccess(result);
                }

                @Override
                public void onError(String msg) {
                    listener.onError(msg);
                }
            });
        }
    }

    /**
     * Returns null when the data is usable, or else a readable reason that query passes to
     * onError; a missing mediaType key reads as empty through optString.
     */
    private static String validateShareData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "data can not be null or empty.";
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            return "data is not a valid json: " + e.getMessage();
        }

        String mediaType = jsonObject.optString("mediaType");
        if (TextUtils.isEmpty(mediaType)) {
            return "mediaType can not be null or empty.";
        }

        if (!"IMAGE".equalsIgnoreCase(mediaType) &&
                !"VIDEO".equalsIgnoreCase(mediaType)) {
            return "mediaType is invalid: " + mediaType;
        }

        return null;
    }

    /**
     * Parses the data again, and unparsable or empty data counts as not IMAGE.
     */
    private static boolean isImageMediaType(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String mediaType = jsonObject.optString("mediaType");
            return "IMAGE".equalsIgnoreCase(mediaType);
        } catch (JSONException e) {
            CpLogger.e(TAG, "isImageMediaType parse error: " + e.getMessage());
            return false;
        }
    }


    /**
     * Rebuilds the data array with only video-capable entries and keeps every other field. An
     * empty result, a missing data array or a parse error returns the input unchanged, and an
     * entry without a platform key reads as 0. For example, if data holds entries with platforms A
     * and B and only A is video-capable, the output holds just the A entry.
     */
    private static String filterVideoPlatform(String result) {
        if (TextUtils.isEmpty(result)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray data = jsonObject.optJSONArray("data");
            if (data == null) {
                return result;
            }

            JSONArray filtered = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                // A non-object element throws here, which stops filtering and returns the whole
                // result unfiltered.
                JSONObject platformInfo = data.getJSONObject(i);
                int platform = platformInfo.optInt("platform");
                if (KrSharePlatform.isVideoCapable(platform)) {
                    filtered.put(platformInfo);
                }
            }

            jsonObject.put("data", filtered);
            return jsonObject.toString();
        } catch (JSONException e) {
            CpLogger.e(TAG, "filterVideoPlatform error: " + e.getMessage());
            return result;
        }
    }
}
