/*
 * JsonCallback for CommonBaseResult responses that relays results to the CallBack held by an
 * SdkRouteCallback. Both outcomes are posted to CommonManager's main Handler, so that CallBack
 * runs on the UI thread whatever thread delivered the response.
 */
package com.kr.libcommon.tools;

import android.annotation.SuppressLint;

import com.kr.libcommon.model.CommonBaseResult;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.JsonCallback;

class SdkRouteBodyCallback extends JsonCallback<CommonBaseResult> {
    final SdkRouteCallback sdkRouteCallback;
    SdkRouteBodyCallback(SdkRouteCallback sdkRouteCallback){
        this.sdkRouteCallback = sdkRouteCallback;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onError(final ApiResponse<CommonBaseResult> response) {
        super.onError(response);
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the posted task, at the moment the CallBack would be
                // used.
                if (sdkRouteCallback.callBack != null) {
                    sdkRouteCallback.callBack.onError(response.message);
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onSuccess(final ApiResponse<CommonBaseResult> response) {
        super.onSuccess(response);
        // The body is read before posting, so the posted task uses this response's body.
        final CommonBaseResult result = response.body;
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sdkRouteCallback.callBack != null) {
                    sdkRouteCallback.callBack.onSuccess(result);
                }
            }
        });
    }
}
