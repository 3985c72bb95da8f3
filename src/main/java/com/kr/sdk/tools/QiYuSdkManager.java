/*
 * Wraps the Unicorn customer-service SDK behind static methods that share one options object, one
 * cached config and an unread counter. initQiYuSDKConfig builds the options, including the
 * templateId from the per-game, per-language config, and registers an image loader. initQiYuSdk
 * then starts the SDK. openQiYuCustomer refreshes orientation, language and options, pushes user
 * info and opens the chat screen. The matching QiYuSdkConfig is lazily read from
 * qiyu_sdk_config.json and reloaded when the current language no longer fits it, and every SDK
 * call is wrapped so that failures are only logged.
 */
package com.kr.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.tools.ApplicationHelper;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ImageLoader;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.sdk.entity.QiYuSdkConfig;
import com.kr.sdk.feature.customerservice.CustomerService;
import com.kr.sdk.internal.SdkGlobalCallbackHelper;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.SDKEvents;

/**
 * 七鱼sdk管理类
 */
public class QiYuSdkManager {
    private static final String TAG = "QiYuSdkManager";
    /**
     * Cached config; stays an empty QiYuSdkConfig when no file entry matches, because
     * getQiYuSdkConfig stores a new instance before searching.
     */
    private static QiYuSdkConfig qiYuSdkConfig;
    /**
     * Built by ysfOptions; openQiYuCustomer mutates its orientation and templateId in place and
     * resends it through updateOptions.
     */
    private static YSFOptions options;
    /**
     * Params from the latest openQiYuCustomer call, read later by userInfoData when setUserInfo
     * builds the attached user data.
     */
    private static CustomerServiceParams customerServiceParams;
    /**
     * Last unread count forwarded to callers, used to drop repeated identical counts; reset to 0
     * after opening chat or logout.
     */
    private static int unReadCount = 0;

    private QiYuSdkManager() {
        // Throws so the class is reachable only through its static members, even via reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 消息未读数监听
     *
     * @param add - true 注册监听，false 注销监听
     */
    public static void addUnreadCountChangeListener(boolean add) {
        // When the other customer-service provider is available, this manager neither registers
        // nor removes the listener.
        if (CustomerService.isZhiChiAvailable()) {
            return;
        }

        try {
            Unicorn.addUnreadCountChangeListener(count -> {
                LogUtil.d("notifyUnreadMessage:" + count);
                // Forwards only positive counts that differ from the last one: counts 2, 2, 3
                // report 2 then 3. A drop to 0 is never forwarded and leaves unReadCount
                // unchanged.
                if (count > 0 && count != unReadCount) {
                    unReadCount = count;
                    ICustomerServiceListener customerServiceListener = KRSDKManager.getInstance().getCustomerServiceListener();
                    CpLogger.i(TAG, "callback cp customer service, count:" + count);
                    // Both the caller's listener, when set, and the global callback helper receive
                    // the count tagged with the current cuid.
                    String callbackCode = KRSDKManager.getInstance().getCuid();
                    if (customerServiceListener != null) {
                        customerServiceListener.onUnreadMessageUpdate(callbackCode, count);
                    }
                    SdkGlobalCallbackHelper.callbackCustomerServiceUnreadMsg(callbackCode, count);
                }
            },add);
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

    /**
     * SDK 事件集合
     */
    private static SDKEvents configSdkEvent() {
        SDKEvents sdkEvents = new SDKEvents();
        // Only type 5 gets a handler object; every other type, including 3, returns null after any
        // side effects.
        sdkEvents.eventProcessFactory = eventType -> {
            Log.i("YsfDemoApplication", "eventType:" + eventType);
            if (eventType == 3) {
                // Type 3 sets the flag that openQiYuCustomer clears and re-registers the unread
                // listener that openQiYuCustomer removes.
                ApplicationHelper.setCloseCustomerService(true);
                addUnreadCountChangeListener(true);
            } else if (eventType == 5) {
                // 申请系统权限事件
                return new QiYuRequestPermissionEvent(AppGlobals.getApplication());
            }
            return null;
        };

        return sdkEvents;
    }

    /**
     * 获取信息来源
     *
     * @return ConsultSource 对象
     */
    private static ConsultSource configSource() {
        //来源页
        ConsultSource source = new ConsultSource(null, "自定义入口", null);

        //设置技能组id
        source.groupId = Long.parseLong(getQiYuSdkConfig().getGroupId());

        //设置是否优先进入机器人
        source.robotFirst = getQiYuSdkConfig().isRobotShuntSwitch();

        //设置机器人id
        if (getQiYuSdkConfig().isRobotShuntSwitch()) {
            // robotId is parsed only when robot-first routing is on, while groupId is always
            // parsed. A non-numeric value throws NumberFormatException, which openQiYuCustomer
            // catches and reports as a failure.
            source.robotId = Long.parseLong(getQiYuSdkConfig().getRobotId());
        }
        return source;
    }

    public static QiYuSdkConfig getQiYuSdkConfig() {
        // Later calls return the cached object without rereading the file; only the first call
        // triggers updateQiYuConfig.
        if (qiYuSdkConfig != null) {
            return qiYuSdkConfig;
        }

        qiYuSdkConfig = new QiYuSdkConfig();
        updateQiYuConfig();

        return qiYuSdkConfig;

    }

    /**
     * 配置初始化信息
     *
     * @param context Context
     */
    public static void initQiYuSDKConfig(Context context) {
        try {
            // Passes the app key, the options from ysfOptions and an ImageLoader-backed loader.
            // Running ysfOptions here is what creates the object that setOrientation and
            // setLanguage modify later.
            Unicorn.config(context, ysfAppId(), ysfOptions(), new UnicornImageLoader() {
                @Override
                public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
                    // Non-positive requested sizes become Integer.MIN_VALUE before reaching
                    // ImageLoader; for example, width 0 and height 120 become MIN_VALUE and 120.
                    if (width <= 0) {
                        width = Integer.MIN_VALUE;
                    }
                    if (height <= 0) {
                        height = Integer.MIN_VALUE;
                    }
                    ImageLoader.loadWithListener(context, uri, width, height, bitmap -> {
                        // With a null listener the loaded bitmap is simply dropped.
                        if (listener != null) {
                            listener.onLoadComplete(bitmap);
                        }
                    });
                }

                @Nullable
                @Override
                public Bitmap loadImageSync(String uri, int width, int height) {
                    // The synchronous path passes the sizes through unchanged, unlike loadImage.
                    return ImageLoader.getBitmap(context, uri, width, height);
                }
            });
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

    /**
     * 初始化 SDK
     */
    public static void initQiYuSdk() {
        try {
            // Failures are only logged, so callers can check the outcome through isInit.
            Unicorn.initSdk();
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

    /**
     * QiYu 是否初始化成功
     *
     * @return a boolean
     */
    public static boolean isInit() {
        try {
            // Any exception from the SDK is treated as not initialized.
            return Unicorn.isInit();
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }

        return false;
    }

    /**
     * 登出七鱼
     */
    public static void logout() {
        // Skips logout when the SDK is not initialized, so unReadCount keeps its value in that
        // case.
        if (!isInit()) {
            return;
        }
        try {
            Unicorn.logout();
            // Removing the listener and clearing the counter means the first positive count after
            // a later registration is forwarded, even if it equals the old one.
            addUnreadCountChangeListener(false);
            unReadCount = 0;
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

    /**
     * 打开七鱼客服
     *
     * @param context            Activity Context
     * @param customerServiceParams 客服参数类
     */
    public static void openQiYuCustomer(Context context, CustomerServiceParams customerServiceParams) {

        // Relies on options from initQiYuSDKConfig; orientation and language are written into that
        // object before updateOptions pushes it to the SDK.
        setOrientation(true);

        setLanguage(MultiLanguageUtil.getInstance().getLanguage());
        updateOptions();

        try {
            // Clears the flag that SDK event type 3 sets.
            ApplicationHelper.setCloseCustomerService(false);
            // Stored before setUserInfo so that userInfoData reads these params.
            QiYuSdkManager.customerServiceParams = customerServiceParams;
            setUserInfo();
            Unicorn.openServiceActivity(context, "", configSource());
            // Success is reported right after the activity is requested, tagged with the provider
            // name qiyu.
            EventsReportedUtil.getInstance().customerservice_succ(customerServiceParams.getIsLogin(), customerServiceParams.getFrom(), "qiyu");
            // Removes the unread listener and clears the counter; event type 3 registers the
            // listener again.
            addUnreadCountChangeListener(false);
            unReadCount = 0;
        } catch (Exception e) {
            // Any Exception in these steps, including an unparsable groupId or robotId, is
            // reported with code -1 and this message.
            String msg = "打开客服聊天页失败：" + e.getMessage();
            EventsReportedUtil.getInstance().customerservice_fail(-1, msg, customerServiceParams.getIsLogin(), customerServiceParams.getFrom(), "qiyu");
        }

    }

    private static void setLanguage(String languageCode) {
        try {
            // Reloads the config when the current code no longer contains the config's language,
            // or when a zh config's area mismatches the script (zh-Hans with TW, or zh-Hant with
            // CN). For example, config zh/CN with code zh-Hant triggers a reload looking for the
            // TW entry, and templateId is then updated to match.
            if (!languageCode.contains(getQiYuSdkConfig().getLanguage()) || (languageCode.equals("zh-Hans") && getQiYuSdkConfig().getArea().equals("TW")) || (languageCode.equals("zh-Hant") && getQiYuSdkConfig().getArea().equals("CN"))) {
                updateQiYuConfig();
                options.templateId = Long.parseLong(getQiYuSdkConfig().getTemplateId());
            }
            // The SDK locale comes from the config as it stands after any reload.
            Unicorn.setLocalLanguage(getQiYuSdkConfig().getLanguage(), getQiYuSdkConfig().getArea());
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }

    }

    private static void setOrientation(boolean orientation) {
        // true maps to 1 and false to 0; openQiYuCustomer always passes true.
        options.uiCustomization.screenOrientation = (orientation ? 1 : 0);
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo() {
        // Same provider check as the unread listener: user info is not sent when the other
        // provider is available.
        if (CustomerService.isZhiChiAvailable()){
            return;
        }
        try {
            final YSFUserInfo userInfo = new YSFUserInfo();
            // Identifies the user by cuid and token; data carries the fields from userInfoData as
            // a JSON array string.
            userInfo.userId = KRSDKManager.getInstance().getCuid();
            userInfo.authToken = KRSDKManager.getInstance().getKrToken();
            userInfo.data = userInfoData().toJSONString();//用户附加信息，JSON 数组

            // The result is only logged; callers are not told about a failure.
            Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    LogUtil.i(TAG, "当前用户账号已切换为：" + userInfo.userId);
                }

                @Override
                public void onFailed(int code) {
                    LogUtil.e(TAG, "上报用户信息失败：errorCode: " + code);
                }

                @Override
                public void onException(Throwable exception) {
                    LogUtil.e(exception);
                }
            });
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

    private static void updateOptions() {
        try {
            Unicorn.updateOptions(options);
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

    /**
     * 更新七鱼配置
     */
    private static void updateQiYuConfig() {
        // When the file is absent or nothing matches, the current qiYuSdkConfig is left as it was.
        if (CommonUtils.isFileExists("qiyu_sdk_config.json")) {
            String json = CommonUtils.readFileToString("qiyu_sdk_config.json");
            String gameId = CommonUtils.getConfig().getKr_game_id();
            String languageCode = MultiLanguageUtil.getInstance().getLanguage();
            Gson gson = new Gson();
            try {
                QiYuSdkConfig[] qiYuSdkConfigArr = gson.fromJson(json, QiYuSdkConfig[].class);
                if (qiYuSdkConfigArr != null) {
                    for (QiYuSdkConfig qiYuSdkConfig : qiYuSdkConfigArr) {
                        // Takes the first entry whose gameId equals the configured game and whose
                        // language is a substring of the current code. Non-zh entries match on
                        // that alone, while zh entries also need CN for zh-Hans or TW for zh-Hant;
                        // for example, zh-Hant skips zh/CN and takes a later zh/TW.
                        if (qiYuSdkConfig.getGameId().equals(gameId) && languageCode.contains(qiYuSdkConfig.getLanguage())) {
                            if (!qiYuSdkConfig.getLanguage().equals("zh")) {
                                // The loop variable shadows the static field, so the assignment is
                                // qualified with the class name.
                                QiYuSdkManager.qiYuSdkConfig = qiYuSdkConfig;
                                return;
                            } else if ((languageCode.equals("zh-Hans") && qiYuSdkConfig.getArea().equals("CN")) || (languageCode.equals("zh-Hant") && qiYuSdkConfig.getArea().equals("TW"))) {
                                QiYuSdkManager.qiYuSdkConfig = qiYuSdkConfig;
                                return;
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Parse or lookup failures are logged and keep the previous config.
                LogUtil.e(throwable);
            }
        }
    }

    private static JSONArray userInfoData() {
        // Without stored params, from stays 0 and the server and role IDs stay empty strings.
        int from = 0;
        int isLogin;
        String server_id = "";
        String role_id = "";
        if (customerServiceParams != null) {
            from = customerServiceParams.getFrom();
            isLogin = customerServiceParams.getIsLogin();

            RoleInfo roleInfo = null;
            // Role info in the params wins over CommonManager's. A null server or role ID in
            // either source becomes "0", while no role info at all leaves both empty.
            if (customerServiceParams.getRoleInfo() != null) {
                roleInfo = customerServiceParams.getRoleInfo();
                server_id = (roleInfo.getServerId() == null ? "0" : roleInfo.getServerId());
                role_id = (roleInfo.getRoleId() == null ? "0" : roleInfo.getRoleId());
            } else if (CommonManager.getInstance().getRoleInfo() != null) {
                roleInfo = CommonManager.getInstance().getRoleInfo();
                server_id = (roleInfo.getServerId() == null ? "0" : roleInfo.getServerId());
                role_id = (roleInfo.getRoleId() == null ? "0" : roleInfo.getRoleId());
            }
        } else {
            // Without params, login state comes from KRSDKManager as 1 or 0.
            isLogin = (KRSDKManager.getInstance().isLogin() ? 1 : 0);
        }

        ChannelInfo channelInfo = PluginUtils.getInstance().getChannelInfo();
        String channelName = "";
        if (channelInfo != null) {
            channelName = (TextUtils.isEmpty(channelInfo.getChannelName()) ? "" : channelInfo.getChannelName());
        }

        UserInfo userInfo = KuroLoginManger.getUserInfo();
        String realName = "";
        if (userInfo != null) {
            realName = (TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
        }

        JSONArray array = new JSONArray();
        // Every entry passes false and -1, so hidden and index are omitted; from stays an int
        // while isLogin is sent as a string.
        array.add(userInfoDataItem("from", from, false, -1, "来源", null));
        array.add(userInfoDataItem("isLogin", "" + isLogin, false, -1, "是否登录", null));
        // Config-derived IDs fall back to "0" when getConfig returns null.
        array.add(userInfoDataItem("pkg_id", (CommonUtils.getConfig() == null ? "0" : CommonUtils.getConfig().getKr_pkg_id()), false, -1, "包ID", null));
        array.add(userInfoDataItem("game_id", (CommonUtils.getConfig() == null ? "0" : CommonUtils.getConfig().getKr_game_id()), false, -1, "游戏ID", null));
        array.add(userInfoDataItem("channel_id", (CommonUtils.getConfig() == null ? "0" : CommonUtils.getConfig().getKr_channel_id()), false, -1, "渠道ID", null));
        array.add(userInfoDataItem("channel_name", channelName, false, -1, "渠道名称", null));
        array.add(userInfoDataItem("server_id", server_id, false, -1, "服务器ID", null));
        array.add(userInfoDataItem("role_id", role_id, false, -1, "角色ID", null));
        array.add(userInfoDataItem("cuid", KRSDKManager.getInstance().getCuid(), false, -1, "CUID", null));
        array.add(userInfoDataItem("real_name", realName, false, -1, "用户名", null));
        array.add(userInfoDataItem("language", MultiLanguageUtil.getInstance().getLanguage(), false, -1, "语言", null));
        return array;
    }

    /**
     * Optional fields appear only when set: hidden only when true, index only when non-negative,
     * label and href only when non-empty. For example, ("cuid", v, false, -1, "CUID", null) yields
     * key, value and label.
     */
    private static JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label, String url) {
        JSONObject item = new JSONObject();
        item.put("key", key);
        item.put("value", value);
        if (hidden) {
            item.put("hidden", true);
        }
        if (index >= 0) {
            item.put("index", index);
        }

        if (!TextUtils.isEmpty(label)) {
            item.put("label", label);
        }

        if (!TextUtils.isEmpty(url)) {
            item.put("href", url);
        }
        return item;
    }

    private static String ysfAppId() {
        // Used as the app key passed to Unicorn.config.
        return CommonUtils.getConfig().getKrQiYuAppKey();
    }

    private static YSFOptions ysfOptions() {
        // Replaces the shared options object on each call and reads getQiYuSdkConfig, so the
        // config file is first loaded here if it was not loaded already.
        options = new YSFOptions();
        options.sdkEvents = QiYuSdkManager.configSdkEvent();
        options.uiCustomization = new UICustomization();
        options.uiCustomization.isFullScreen = true;
        options.templateId = Long.parseLong(QiYuSdkManager.getQiYuSdkConfig().getTemplateId());
        options.uiCustomization.disableKeyboardOnEnterConsult = false;
        options.uiCustomization.isRobotMessageFold = false;
        return options;
    }
}
