/*
 * Passed to IPluginLogic.getSharePlatform; receives a platform string or an error.
 */
package com.kr.libcommon.listener;

public interface IGetSharePlatformListener {
    void onSuccess(String platform);

    void onError(String msg);
}
