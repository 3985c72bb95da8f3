/*
 * Success, or failure with a message; set through IPluginLogic.setLogoutListener.
 */
package com.kr.libcommon.listener;

public interface ILogoutListener {
    void onSuccess();

    void onFailed(String errorMsg);
}
