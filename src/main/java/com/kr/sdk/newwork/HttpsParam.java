/*
 * Builds the parameter maps sent with the SDK's HTTP requests, reading device, config, login and
 * tracking values from global singletons. packHttpParams fills in missing defaults on a map the
 * caller already holds and hands back that same map. packAccountCenterParams instead builds a new
 * map for account-center calls, writing every value on each call. getGeeTestParam parses a captcha
 * result JSON and copies its fields into a caller's map, and the string constants are the key
 * names all three use.
 */
package com.kr.sdk.newwork;

import android.text.TextUtils;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.marketing.AppFlyersHelper;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.report.DataTrackerHelper;
import com.kr.libcommon.tools.AdvertisingIdClient;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.tools.EuropePrivacyHelper;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共参数和海外封装的接口参数
 *
 */
public class HttpsParam {
    public static final String K_PLATFORM = "platform";
    public static final String K_VERSION = "sdkVersion";
    public static final String K_DEVICE_NUM = "deviceNum";
    public static final String K_PACKAGE_KEY = "productKey";
    public static final String K_PRODUCT_ID = "productId";
    public static final String K_PROJECT_ID = "projectId";
    public static final String K_CHANNEL_ID = "channelId";
    public static final String K_CLIENT_ID = "client_id";
    public static final String K_REDIRECT_URI = "redirect_uri";
    public static final String K_RESPONSE_TYPE = "response_type";
    public static final String K_CLIENT_SECRET = "client_secret";
    public static final String K_GRANT_TYPE = "grant_type";

    public static final String K_CP_ORDER = "cpOrder";
    public static final String K_CODE = "code";

    /**
     * K_PROPNUM below holds this same key string, so putting both into one map leaves a single
     * entry, and the later put wins.
     */
    public static final String K_GAME_ORDER = "platformOrderNum";
    public static final String K_NICKNAME = "nickName";
    public static final String K_LOGIN_NAME = "loginName";
    public static final String K_PASSWORD = "password";
    public static final String K_PASSWORD_NEW = "newPassword";
    public static final String K_ACCESS_TOKEN = "access_token";
    public static final String K_EMAIL = "email";
    public static final String K_PHONE = "phone";
    public static final String K_REALNAME = "realName";
    public static final String K_IDCARD = "idCard";
    public static final String K_BIND_CODE = "phoneCode";
    public static final String K_VCODE = "vcode";
    public static final String K_TYPE = "type";
    public static final String K_PROPNUM = "platformOrderNum";
    public static final String K_ATTACH_SN = "aSN";
    public static final String K_ATTACH_MSG = "aMSG";
    public static final String K_SERVER_ID = "serverId";
    public static final String K_ALIAS = "alias";

    public static final String K_SIGN = "sign";
    public static final String K_RSIGN = "r_sign";
    public static final String K_TOKEN = "token";
    public static final String K_ROLE = "r_role";
    public static final String K_IMEI = "imei";
    public static final String K_IMSI = "imsi";
    public static final String K_ANDROID_ID = "androidId";
    public static final String K_MAC = "mac";
    /**
     * Unlike the keys around it this field is not final, so packHttpParams checks and fills
     * whichever key string it holds at the moment of the call.
     */
    public static String K_E = "__e__";
    public static final String PKG = "pkg";
    public static final String LOGIN_ID = "loginId";

    public static final String PU = "__pu";
    public static final String PU_V = "1";
    /**
     * Fallback values that packHttpParams writes only when the caller's map lacks the matching
     * key.
     */
    public static final String DEF_RESPONSE_TYPE = "code";
    public static final String DEF_REDIRECT_URI = "1";
    public static final String DEF_PLATFORM = "AND";

    public static final String DEVICE_MODEL = "deviceModel";
    public static final String OS = "os";
    public static final String OS_VERSION = "osVersion";
    public static final String DEVICE_BRAND = "deviceBrand";

    public static final String GEE_TEST_LOT_NUMBER = "geetestLotNumber";
    public static final String GEE_TEST_PASS_TOKEN = "geetestPassToken";
    public static final String GEE_TEST_GEN_TIME = "geetestGenTime";
    public static final String GEE_TEST_CAPTCHA_OUTPUT = "geetestCaptchaOutput";

    /**
     * 补全公共请求参数，已存在的键不覆盖
     */
    public static HashMap<String, Object> packHttpParams(HashMap<String, Object> params) {
        // params must not be null: it is changed in place and the same instance is returned. A key
        // mapped to null still counts as present under containsKey, so it keeps its null value
        // here.
        if (!params.containsKey(K_PRODUCT_ID)) {
            params.put(K_PRODUCT_ID, ConfigManager.GetInstance().getPackageID());
        }
        if (!params.containsKey(K_PROJECT_ID)) {
            params.put(K_PROJECT_ID, ConfigManager.GetInstance().getGameID());
        }
        if (!params.containsKey(K_CHANNEL_ID)) {
            params.put(K_CHANNEL_ID, ConfigManager.GetInstance().getChannelID());
        }
        if (!params.containsKey(K_DEVICE_NUM)) {
            params.put(K_DEVICE_NUM, DeviceUtil.getDeviceID());
        }
        if (!params.containsKey(K_PLATFORM)) {
            params.put(K_PLATFORM, DEF_PLATFORM);
        }
        if (!params.containsKey(K_VERSION)) {
            params.put(K_VERSION, CommonManager.getInstance().getVERSION_NAME());
        }
        if (!params.containsKey(K_CLIENT_ID)) {
            params.put(K_CLIENT_ID, ConfigManager.GetInstance().getProductKey());
        }
        if (!params.containsKey(K_REDIRECT_URI)) {
            params.put(K_REDIRECT_URI, DEF_REDIRECT_URI);
        }
        if (!params.containsKey(K_RESPONSE_TYPE)) {
            params.put(K_RESPONSE_TYPE, DEF_RESPONSE_TYPE);
        }
        if (!params.containsKey(PKG)) {
            params.put(PKG, AppGlobals.getApplication().getPackageName());
        }
        if (!params.containsKey(HttpsParam.LOGIN_ID)) {
            params.put(LOGIN_ID, CommonUtils.getLoginId());
        }
        if (!params.containsKey(K_E)) {
            // The value stored here is the Integer 1, while packAccountCenterParams stores the
            // String "1" under the literal "__e__".
            params.put(K_E, 1);
        }
        if (!params.containsKey(K_PACKAGE_KEY)) {
            params.put(K_PACKAGE_KEY, ConfigManager.GetInstance().getPackageKey());
        }
        if (!params.containsKey(DEVICE_MODEL)) {
            params.put(DEVICE_MODEL, DeviceUtil.getPhoneModel());
        }
        if (!params.containsKey(OS)) {
            params.put(OS, "Android");
        }
        if (!params.containsKey(OS_VERSION)) {
            params.put(OS_VERSION, DeviceUtil.getVersionRelease());
        }
        if (!params.containsKey(DEVICE_BRAND)) {
            params.put(DEVICE_BRAND, DeviceUtil.getPhoneBrand());
        }

        // These three keys are written without a containsKey check, so any caller value is
        // replaced. jyDid becomes the empty string when nothing is stored under that preference
        // key.
        params.put("afStatus", AppFlyersHelper.getAfStatus());
        params.put("afData", AppFlyersHelper.getAfData());
        params.put("jyDid", SpUtils.getString("SP_KEY_GEE_GUARD_DID", ""));

        // The advertising id and tracker device id go in only when non-empty: an empty lookup
        // leaves any caller value alone, while a non-empty one overwrites it.
        String adid = AdvertisingIdClient.getGoogleAdid();
        if (!TextUtils.isEmpty(adid)) {
            params.put("adid", adid);
        }
        String kuroDataDeviceId = DataTrackerHelper.getKuroDataDid();
        if (!TextUtils.isEmpty(kuroDataDeviceId)) {
            params.put("kuroDataDeviceId", kuroDataDeviceId);
        }
        return params;
    }

    /**
     * 拼接账号中心的公共参数
     */
    public static HashMap<String, Object> packAccountCenterParams() {
        // Starts from an empty map each call, so nothing from earlier requests carries over and
        // each put below is unconditional.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(K_CLIENT_ID, ConfigManager.GetInstance().getProductKey());
        // Login type 3 (a device account) maps to accountType 1; any other type, or no stored login
        // result or data, maps to 0.
        LoginAccountResult loginAccountResult = KRSDKManager.getInstance().getLoginAccountResult();
        hashMap.put("accountType", loginAccountResult != null && loginAccountResult.getData() != null
                && loginAccountResult.getData().getLoginType() == LoginAccountResult.LOGIN_TYPE_DEVICE ? 1 : 0);
        hashMap.put("isSDK", 1);
        // These literals match DEF_REDIRECT_URI and DEF_RESPONSE_TYPE but are written inline, so
        // changing those fields does not change this map.
        hashMap.put(K_REDIRECT_URI, "1");
        hashMap.put("language", MultiLanguageUtil.getInstance().getLanguage());
        hashMap.put(K_RESPONSE_TYPE, "code");
        hashMap.put("pkg", AppGlobals.getApplication().getPackageName());
        // The literal "channelId" is the same string as K_CHANNEL_ID, so it lands on the same key
        // packHttpParams uses.
        hashMap.put("channelId", ConfigManager.GetInstance().getChannelID());
        hashMap.put("__e__", "1");
        UserInfo userInfo = KuroLoginManger.getUserInfo();
        // Token and uid are checked separately, so a user with only a token sends accessToken
        // without userID, and the reverse.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            hashMap.put("accessToken", userInfo.getToken());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            hashMap.put("userID", userInfo.getUid());
        }
        hashMap.put("gameName", CommonUtils.getAppName());
        // puid is left out when the login result or its data is missing.
        if (loginAccountResult != null) {
            LoginAccountResult.DataDTO data = loginAccountResult.getData();
            if (data != null) {
                hashMap.put("puid", data.getId());
            }
        }
        // Sent as 1 when EuropePrivacyHelper reports a European user, otherwise 0.
        hashMap.put("isGDPR", EuropePrivacyHelper.isEuropeUser() ? 1 : 0);

        // These repeat values packHttpParams gathers from the same sources, but here they are
        // always written rather than filled only when absent.
        hashMap.put(HttpsParam.K_PRODUCT_ID, ConfigManager.GetInstance().getPackageID());
        hashMap.put(HttpsParam.K_PROJECT_ID, ConfigManager.GetInstance().getGameID());
        hashMap.put(HttpsParam.K_PACKAGE_KEY, ConfigManager.GetInstance().getPackageKey());
        hashMap.put(HttpsParam.K_DEVICE_NUM, DeviceUtil.getDeviceID());
        hashMap.put(HttpsParam.LOGIN_ID, CommonUtils.getLoginId());
        hashMap.put(HttpsParam.K_VERSION, CommonManager.getInstance().getVERSION_NAME());
        hashMap.put("jyDid", SpUtils.getString("SP_KEY_GEE_GUARD_DID", ""));
        return hashMap;
    }

    /**
     * Returns nothing: its only output is the entries it adds to params. A null or empty
     * geeCodeStr leaves params unchanged. For input {"lot_number":"a","gen_time":"99"} only
     * geetestLotNumber and geetestGenTime are added; the two absent fields are neither written nor
     * removed.
     */
    public static void getGeeTestParam(String geeCodeStr, HashMap<String, Object> params) {
        if (geeCodeStr == null || geeCodeStr.isEmpty()) {
            return;
        }
        try {
            // A string that is not a JSON object throws here, before any put, so params gets none
            // of the four fields.
            JSONObject jsonObject = new JSONObject(geeCodeStr);
            if (jsonObject.has("lot_number")) {
                params.put(GEE_TEST_LOT_NUMBER, jsonObject.getString("lot_number"));
            }
            if (jsonObject.has("captcha_output")) {
                params.put(GEE_TEST_CAPTCHA_OUTPUT, jsonObject.getString("captcha_output"));
            }
            if (jsonObject.has("pass_token")) {
                params.put(GEE_TEST_PASS_TOKEN, jsonObject.getString("pass_token"));
            }
            if (jsonObject.has("gen_time")) {
                params.put(GEE_TEST_GEN_TIME, jsonObject.getString("gen_time"));
            }
        } catch (JSONException e) {
            // The exception is only printed, so the caller cannot tell a parse failure from input
            // that simply lacked the fields.
            e.printStackTrace();
        }
    }
}
