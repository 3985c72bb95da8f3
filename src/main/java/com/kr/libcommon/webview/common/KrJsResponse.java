/*
 * Builds the JSON answer to one page call and hands it to the web view together with that call's
 * callback id. Each of the four public methods fixes one result code and passes it to send. send
 * replaces every absent field with an empty value, so the page always receives all four keys. An
 * instance holds only the two ids given to its constructor.
 */
package com.kr.libcommon.webview.common;

import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

import org.json.JSONObject;

/**
 * The answer to one nativeInvoke call: {"event_id", "code", "msg", "data"} sent back through
 * BridgeWebView.sendResponse with the call's callback id.
 * Codes: 0 success, 1 function not found, 2 internal error, 3 invalid parameter.
 */
public class KrJsResponse {
    private static final String TAG = "KrJsResponse";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FUNC_NOT_FOUND = 1;
    public static final int CODE_INTERNAL_ERROR = 2;
    public static final int CODE_INVALID_PARAM = 3;

    /**
     * Echoed back as "event_id" so the page can match the answer to its event; null is sent as "".
     */
    private final String eventId;
    /**
     * Passed to sendResponse unchanged; when it is empty, BridgeWebView sends nothing, so every
     * answer for that call is silently dropped.
     */
    private final String cbId;

    public KrJsResponse(String eventId, String cbId) {
        this.eventId = eventId;
        this.cbId = cbId;
    }

    public void onSuccess(String msg, JSONObject data, BridgeWebView webView) {
        send(CODE_SUCCESS, msg, data, webView);
    }

    /**
     * Error answers always carry an empty data object.
     */
    public void onFuncNotFoundError(String msg, BridgeWebView webView) {
        send(CODE_FUNC_NOT_FOUND, msg, null, webView);
    }

    public void onInternalError(String msg, BridgeWebView webView) {
        send(CODE_INTERNAL_ERROR, msg, null, webView);
    }

    public void onInvalidParamError(String msg, BridgeWebView webView) {
        send(CODE_INVALID_PARAM, msg, null, webView);
    }

    private void send(int code, String msg, JSONObject data, BridgeWebView webView) {
        // Without a web view there is nobody to answer, so nothing is sent and nothing is logged.
        if (webView == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", eventId == null ? "" : eventId);
            json.put("code", code);
            json.put("msg", msg == null ? "" : msg);
            // data goes in as a nested object, not as a string. For example, eventId "e1" with
            // onSuccess("", null, w) sends {"event_id":"e1","code":0,"msg":"","data":{}}.
            json.put("data", data == null ? new JSONObject() : data);
            webView.sendResponse(json.toString(), cbId);
        } catch (Exception e) {
            CpLogger.e(TAG, "send response error: " + e.getMessage());
        }
    }
}
