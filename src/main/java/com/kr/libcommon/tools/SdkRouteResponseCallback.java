/*
 * Same forwarding as SdkRouteCallback: the base JsonCallback handling runs first, then the
 * SdkRouteResult body or error message goes straight to the caller's CallBack, and a null CallBack
 * is skipped.
 */
package com.kr.libcommon.tools;

import android.annotation.SuppressLint;

import com.kr.libcommon.model.SdkRouteResult;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.JsonCallback;

class SdkRouteResponseCallback extends JsonCallback<SdkRouteResult> {
    final CommonHttpApi.CallBack callBack;
    final CommonHttpApi commonHttpApi;
    SdkRouteResponseCallback(CommonHttpApi commonHttpApi, CommonHttpApi.CallBack callback) {
        this.commonHttpApi = commonHttpApi;
        this.callBack = callback;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onError(final ApiResponse<SdkRouteResult> response) {
        // The message is forwarded on the thread that delivers the response, not posted to the
        // main Handler as SdkRouteBodyCallback does.
        super.onError(response);
        if (callBack != null) {
            callBack.onError(response.message);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onSuccess(final ApiResponse<SdkRouteResult> response) {
        super.onSuccess(response);
        if (callBack != null) {
            callBack.onSuccess(response.body);
        }
    }
}
