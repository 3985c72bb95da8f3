/*
 * Success gets the order ids and extras; failure gets the order id and a message.
 */
package com.kr.libcommon.listener;

public interface IPayListener {
    void onSuccess(String orderId, String cpOrderId, String extras);

    void onFailed(String orderId, String errorMsg);
}
