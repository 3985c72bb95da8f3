/*
 * Receives an unread-message count plus extras; set via setCustomerServiceListener.
 */
package com.kr.libcommon.listener;

public interface ICustomerServiceListener {
    void onUnreadMessageUpdate(String extras, int num);
}
