/*
 * Parses a page request of the form {event_id, func, params} and sends it by func name to one of
 * two actions. The outcome goes back to the page through a KrJsResponse bound to the event id and
 * the callback id. Checks run on the calling thread. The UI changes, and the replies that follow
 * them, run on the UI thread through ThreadManager.
 */
package com.kr.libcommon.webview.common;

import com.alibaba.fastjson.JSON;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

import org.json.JSONObject;

public class KRJsBridgeCommon {
    private static final String TAG = "KRJsBridgeCommon";

    /**
     * Example: {"event_id":"7","func":"EnableTouchMode"} is dispatched with an empty params
     * object. If event_id or func is missing, getString throws, and the outer catch replies with
     * an internal error.
     */
    public void nativeInvoke(String json, String callBackFuncId, BridgeWebView wv, KRJsBrideHandler handler) {
        try {
            if (json != null && json.startsWith("\"") && json.endsWith("\"")) {
                // Double serialization protection: unwrap a JSON object that arrived as a quoted string.
                json = JSON.parseObject(json, String.class);
            }
            JSONObject jsonObject = new JSONObject(json);
            String eventId = jsonObject.getString("event_id");
            String func = jsonObject.getString("func");
            // Defaults to an empty object, so a request with no params still reaches its action
            // and fails there on the missing enabled key.
            JSONObject params = new JSONObject();
            if (jsonObject.has("params")) {
                params = jsonObject.getJSONObject("params");
            }

            KrJsResponse response = new KrJsResponse(eventId, callBackFuncId);
            // A func that is present but empty gets a func-not-found reply rather than an internal
            // error.
            if (func.isEmpty()) {
                String errorMsg = "nativeInvoke error: func is empty";
                CpLogger.e(TAG, errorMsg);
                response.onFuncNotFoundError(errorMsg, wv);
                return;
            }

            nativeInvokeDispatch(func, params, response, wv, handler);

        } catch (Throwable throwable) {
            String errorMsg = "nativeInvoke error: " + throwable.getMessage();
            CpLogger.e(TAG, errorMsg);
            new KrJsResponse("", callBackFuncId).onInternalError(errorMsg, wv);
        }
    }

    private void nativeInvokeDispatch(String func, JSONObject params, KrJsResponse response, BridgeWebView wv, KRJsBrideHandler handler) {
        // Matching is exact and case-sensitive, so "enableTouchMode" falls to the default branch.
        switch (func) {
            case "ShowTransparentCloseButton": {
                showTransparentCloseButton(params, response, wv, handler);
                break;
            }
            case "EnableTouchMode": {
                enableTouchMode(response, wv, handler);
                break;
            }
            default: {
                CpLogger.e(TAG, "nativeInvoke error: func not found");
                response.onFuncNotFoundError("nativeInvoke error: func not found", wv);
            }
        }
    }


    /**
     * The checks run in a fixed order. The first one that fails sends a single error reply and
     * returns, and the UI change is posted only when every check passes.
     */
    private void showTransparentCloseButton(JSONObject params, KrJsResponse response, BridgeWebView wv, KRJsBrideHandler handler) {
        //1.ui invalid
        if (handler.isUiInvalid()) {
            String error = "showTransparentCloseButton error: ui is invalid";
            CpLogger.i(TAG, error);
            response.onInternalError(error, wv);
            return;
        }

        //2.not transparent
        if (handler.isTransparentMode()) {
            String error = "showTransparentCloseButton error: webview must be transparent";
            CpLogger.i(TAG, error);
            response.onInternalError(error, wv);
            return;
        }

        //3.check params
        if (params == null) {
            String error = "showTransparentCloseButton error: params can not be null";
            CpLogger.e(TAG, error);
            response.onInvalidParamError(error, wv);
            return;
        }
        // has() checks only that the key is present. A value such as "yes" passes here, then fails
        // getBoolean on the UI thread and comes back as an internal error, not as an invalid-param
        // error.
        if (!params.has("enabled")) {
            String error = "showTransparentCloseButton error: params must have enabled";
            CpLogger.e(TAG, error);
            response.onInvalidParamError(error, wv);
            return;
        }

        //4.show or hide close btn
        ThreadManager.runOnUiThread(() -> {
            try {
                boolean enabled = params.getBoolean("enabled");
                handler.showTransparentCloseButton(enabled);
                String msg = "showTransparentCloseButton: success";
                CpLogger.i(TAG, msg);
                response.onSuccess(msg, new JSONObject(), wv);
            } catch (Throwable throwable) {
                String error = "showTransparentCloseButton error: " + throwable.getMessage();
                CpLogger.e(TAG, error);
                response.onInternalError(error, wv);
            }
        });
    }

    /**
     * Unlike the close-button action, this one makes no UI-state or param checks and always posts
     * the change.
     */
    private void enableTouchMode(KrJsResponse response, BridgeWebView wv, KRJsBrideHandler handler) {
        ThreadManager.runOnUiThread(() -> {
            try {
                handler.enableTouchMode();
                String msg = "setTouchMode: success";
                CpLogger.i(TAG, msg);
                response.onSuccess(msg, new JSONObject(), wv);

            } catch (Throwable throwable) {
                String error = "setTouchMode error: " + throwable.getMessage();
                CpLogger.e(TAG, error);
                response.onInternalError(error, wv);
            }
        });
    }

}
