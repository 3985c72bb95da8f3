/*
 * Adapter that sdkRoute hands to ApiService: after the base JsonCallback handling, it forwards the
 * parsed SdkRouteResult body or the error message to the caller's CallBack on the delivering
 * thread. A null CallBack is skipped.
 */
package com.kr.libcommon.tools;

import com.kr.libcommon.model.SdkRouteResult;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.JsonCallback;

class SdkRouteCallback extends JsonCallback<SdkRouteResult> {
    /**
     * Package-visible, so SdkRouteBodyCallback can read it through its SdkRouteCallback.
     */
    final CommonHttpApi.CallBack callBack;
    final CommonHttpApi commonHttpApi;
    SdkRouteCallback(CommonHttpApi commonHttpApi, CommonHttpApi.CallBack callback) {
        this.commonHttpApi = commonHttpApi;
        this.callBack = callback;
    }

    @Override
    public void onSuccess(ApiResponse<SdkRouteResult> response) {
        // The base handling runs before the caller is notified.
        super.onSuccess(response);
        if (callBack != null)
            callBack.onSuccess(response.body);
    }

    @Override
    public void onError(ApiResponse<SdkRouteResult> response) {
        super.onError(response);
        if (callBack != null) {
            callBack.onError(response.message);
        }
    }

}
