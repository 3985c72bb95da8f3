/*
 * Success, or failure with a message; registered through IPluginLogic.setExitListener.
 */
package com.kr.libcommon.listener;

public interface IExitListener {
    void onSuccess();

    void onFailed(String errorMsg);
}
