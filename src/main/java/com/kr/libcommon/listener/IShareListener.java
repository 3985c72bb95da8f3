/*
 * Both outcomes carry the int platform; set via IPluginLogic.setShareListener.
 */
package com.kr.libcommon.listener;

public interface IShareListener {
    void onSuccess(int platform);

    void onError(int platform, String errorMsg);
}
