package com.kr.libcommon.listener.internal;

/***
 *
 * 做了一层代理, 内部自己处理一些通用逻辑的提示，然后再透传给CP
 */
public interface IShareInternalListener {
    /**
     * KrListenerManager shows a platform-specific toast only for ERROR_CODE_NOT_INSTALL; every
     * other code gets the generic share failure toast.
     */
    public static final int ERROR_CODE_NOT_INSTALL = 102;
    public static final int ERROR_CODE_UNKNOWN = -1;
    void onSuccess(int platform, String krShareId);

    /***
     * 分享失败
     * @param platform      平台
     * @param errorCode     错误码 {@link #ERROR_CODE_UNKNOWN} 表示未知错误, {@link #ERROR_CODE_NOT_INSTALL} 表示未安装该应用
     * @param errorMsg      错误描述问题
     * @param unknownReason 错误的具体原因
     */
    void onError(final int platform, int errorCode, String errorMsg, final String unknownReason);
}
