/*
 * Fetches share-platform settings from the server by POST and turns them into a JSON string of the
 * form {"data":[{"platform":..,"iconUrl":..}]} for the listener. getSharePlatform adds the access
 * token and game id to the caller's parameters. A response with code 0 goes to
 * onGetSharePlatformSuccess, which adds one entry per enabled platform block that has an icon URL.
 * TikTok and Kakao Story entries also need their app keys in the local config. Every other outcome
 * reaches listener.onError with a message.
 */
package com.kr.share;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.JsonCallback;
import com.kr.libnetwork.PostRequest;
import com.kr.share.model.GetSharePlatformRes;

import java.util.HashMap;

public class SharePlatformLoader {
    private static final String TAG = "SharePlatformLoader";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_ICON_URL = "iconUrl";

    /**
     * 分享平台路径
     */
    private static final String PATH_GET_SHARE_PLATFORM = "/sdkcom/v2/sys/conf/share.lg";

    /**
     * 获取分享平台
     *
     * @param accessToken
     * @param krRequestParams
     * @param listener        获取结果监听，返回像如下json格式数据：
     *                        {
     *                        "data":[
     *                        {
     *                        "platform":1,
     *                        "iconUrl":"..."
     *                        }
     *                        ]
     *                        }
     */
    public static void getSharePlatform(String accessToken, HashMap<String, Object> krRequestParams, IGetSharePlatformListener listener) {
        // With no listener there is nowhere to send a result, so no request is made.
        if (listener == null) {
            return;
        }
        // The caller's map is changed in place, and existing access_token or gameId entries are
        // overwritten. A null map throws here.
        krRequestParams.put("access_token", accessToken);
        krRequestParams.put("gameId", ConfigManager.GetInstance().getGameID());
        PostRequest request = (PostRequest) ApiService.post(PATH_GET_SHARE_PLATFORM).addParam(krRequestParams);
        request.addHeader("Kr-Ver", "1.8.0");
        request.execute(new JsonCallback<GetSharePlatformRes>() {
            @Override
            public void onSuccess(ApiResponse<GetSharePlatformRes> apiResponse) {
                // Success requires a body and a non-null code equal to 0. Checking code for null
                // first avoids unboxing a null Integer. Any other body is reported with the HTTP
                // status and message, even though the request itself completed.
                if (apiResponse.body != null && apiResponse.body.getCode() != null && apiResponse.body.getCode() == 0) {
                    onGetSharePlatformSuccess(apiResponse.body, listener);
                } else {
                    listener.onError("status:" + apiResponse.status + " msg:" + apiResponse.message);
                }
            }

            @Override
            public void onError(ApiResponse<GetSharePlatformRes> apiResponse) {
                // The listener is told about the failure before it is logged.
                listener.onError("status:" + apiResponse.status + " msg:" + apiResponse.message);
                LogUtil.openLog("getSharePlatform error:" + apiResponse.message);
            }
        });
    }

    /******************************** 获取分享平台 ********************************/
    private static void onGetSharePlatformSuccess(GetSharePlatformRes res, IGetSharePlatformListener listener) {
        // A missing body or data block is reported as an error instead of an empty list.
        if (res == null || res.getData() == null) {
            listener.onError("Data is null.");
            return;
        }
        GetSharePlatformRes.Data data = res.getData();
        // The config is only read for the TikTok and Kakao app keys. Still, a null config fails
        // the whole result, even when neither of those platforms is enabled.
        ConfingInfo config = CommonUtils.getConfig();
        if (config == null) {
            listener.onError("Config is null.");
            return;
        }
        // The array is attached before it is filled. Because JSONObject stores the reference, the
        // entries added later appear in the output.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonObject.put("data", jsonArray);
        //x
        GetSharePlatformRes.Data.X x = data.getX();
        // An entry needs both the enabled flag and a non-empty icon URL. The order of the five
        // blocks sets the order of the entries in the result array.
        if (x != null && x.getEnabled()) {
            if (!TextUtils.isEmpty(x.getIconUrl())) {
                JSONObject platformJson = new JSONObject();
                platformJson.put(KEY_PLATFORM, KrSharePlatform.TWITTER);
                platformJson.put(KEY_ICON_URL, x.getIconUrl());
                jsonArray.add(platformJson);
            }
        }
        //facebook
        GetSharePlatformRes.Data.Facebook facebook = data.getFacebook();
        if (facebook != null && facebook.getEnabled()) {
            if (!TextUtils.isEmpty(facebook.getIconUrl())) {
                JSONObject platformJson = new JSONObject();
                platformJson.put(KEY_PLATFORM, KrSharePlatform.FACEBOOK);
                platformJson.put(KEY_ICON_URL, facebook.getIconUrl());
                jsonArray.add(platformJson);
            }
        }
        //ins
        GetSharePlatformRes.Data.Ins ins = data.getIns();
        if (ins != null && ins.getEnabled()) {
            if (!TextUtils.isEmpty(ins.getIconUrl())) {
                JSONObject platformJson = new JSONObject();
                platformJson.put(KEY_PLATFORM, KrSharePlatform.INSTAGRAM);
                platformJson.put(KEY_ICON_URL, ins.getIconUrl());
                jsonArray.add(platformJson);
            }
        }
        //tiktok
        GetSharePlatformRes.Data.Tiktok tiktok = data.getTiktok();
        if (tiktok != null && tiktok.getEnabled()) {
            // TikTok also needs a non-empty TikTok app key in the config, so a platform enabled on
            // the server but missing its key locally is left out.
            if (!TextUtils.isEmpty(tiktok.getIconUrl())
                    && !TextUtils.isEmpty(config.getKrTikTokAppKey())) {
                JSONObject platformJson = new JSONObject();
                platformJson.put(KEY_PLATFORM, KrSharePlatform.TIKTOK);
                platformJson.put(KEY_ICON_URL, tiktok.getIconUrl());
                jsonArray.add(platformJson);
            }
        }
        //kakaostory
        GetSharePlatformRes.Data.Kakaostory kakaostory = data.getKakaostory();
        if (kakaostory != null && kakaostory.getEnabled()) {
            // Kakao Story also needs the Kakao native app key in the config, just as TikTok needs
            // its key.
            if (!TextUtils.isEmpty(kakaostory.getIconUrl())
                    && !TextUtils.isEmpty(config.getKrKaKaoNativeAppKey())) {
                JSONObject platformJson = new JSONObject();
                platformJson.put(KEY_PLATFORM, KrSharePlatform.KAKAO_STORY);
                platformJson.put(KEY_ICON_URL, kakaostory.getIconUrl());
                jsonArray.add(platformJson);
            }
        }
        // For example, if only the Facebook block is enabled, with icon "u", the result is
        // {"data":[{"platform":FACEBOOK's code,"iconUrl":"u"}]}. If no block qualifies,
        // {"data":[]} is still delivered through onSuccess.
        String result = jsonObject.toJSONString();
        LogUtil.d(TAG, "getSharePlatform result:" + result);
        listener.onSuccess(result);
    }
}
