/*
 * Declares string constants used as intent extra keys and type values for opening web pages, plus
 * the callbacks an implementation receives from web content. The callbacks cover logout, account
 * binding, opening a new page, email return, closing age verification, event reporting, bizsiren
 * success, and marking announcement ids as read. All constants are implicitly static and final.
 */
package com.kr.libcommon.aidl;

public interface IWebViewBinderCall {
    //打开webview fragemnt 的类型
    public static final String INTENT_ACCESS_TOKEN_INFO = "INTENT_ACCESS_TOKEN_INFO";
    public static final String INTENT_FONT_PATH = "INTENT_FONT_PATH";
    public static final String INTENT_FONT_PATH_TYPE = "INTENT_FONT_PATH_TYPE";
    public static final String INTENT_HTTP_INFO = "INTENT_HTTP_INFO";
    /**
     * Every constant here except splitStr has a value equal to its own name.
     */
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_TYPE_NORMAL = "INTENT_TYPE_NORMAL";
    public static final String INTENT_TYPE_SDK_NORMAL = "INTENT_TYPE_SDK_NORMAL";
    public static final String INTENT_TYPE_REGISTER = "INTENT_TYPE_REGISTER";
    public static final String INTENT_TYPE_PAY = "INTENT_TYPE_PAY";
    public static final String INTENT_TYPE_ANNOUNCEMENT = "INTENT_TYPE_ANNOUNCEMENT";
    public static final String INTENT_TYPE_TWITTER_OAUTH = "INTENT_TYPE_TWITTER_OAUTH";
    public static final String INTENT_TYPE_AGREEMENT = "INTENT_TYPE_AGREEMENT";
    public static final String INTENT_TYPE_REAL_NAME_AGE = "INTENT_TYPE_REAL_NAME_AGE";
    public static final String INTENT_TYPE_REAL_NAME_BIZSIREN = "INTENT_TYPE_REAL_NAME_BIZSIREN";
    public static final String INTENT_TYPE_PERSONAL = "INTENT_TYPE_PERSONAL";
    public static final String INTENT_TYPE_CUSTOM = "INTENT_TYPE_CUSTOM";
    public static final String INTENT_WEB_INFO = "INTENT_WEB_INFO";
    public static final String INTENT_WEB_PAY = "INTENT_WEB_PAY";
    public static final String INTENT_WEB_CUSTOM = "INTENT_WEB_CUSTOM";

    public static final String INTENT_WEB_CONFIG = "INTENT_WEB_CONFIG";
    public static final String WEB_IS_ERROR = "WEB_IS_ERROR";
    /**
     * A comma, the only constant whose value differs from its name.
     */
    public static final String splitStr = ",";


    /**
     * The callbacks pass their data as raw strings; any JSON parsing is left to the
     * implementation.
     */
    public void logout();

    public void bindAccount(String jsonString);

    public void newOpenPage(String url);

    public void onEmailReturn(String jsonInfo);

    public void onAgeVerificationClose();

    /**
     * The event name and its details arrive as two separate strings.
     */
    public void onEventReport(String eventName, String eventInfo);

    //bizsiren成功回调
    public void onBizsirenSuccess();

    //更换公告中的id 为已读
    public void updateAnnouncementContentWithRedIds(String redIds);

}
