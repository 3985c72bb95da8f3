/*
 * Success, or failure with a message; set by IPluginLogic.setInitListener.
 */
package com.kr.libcommon.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String errorMsg);
}
