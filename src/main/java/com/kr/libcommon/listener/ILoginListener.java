/*
 * Success carries a UserInfo, failure a message, and cancel nothing.
 */
package com.kr.libcommon.listener;

import com.kr.libcommon.model.UserInfo;

public interface ILoginListener {
    void onSuccess(UserInfo userInfo);

    void onFailed(String errorMsg);

    void onCancel();
}
