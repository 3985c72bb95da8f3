/*
 * Receives one extras string; registered via IPluginLogic.setAppFlyersDeepLinkListener.
 */
package com.kr.libcommon.listener;

public interface IGetAppFlyersDeepLinkListener {
    void onResult(String extras);
}
