package com.kr.libcommon.widget.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A WebView with a small two-way message bridge.
 * <p>
 * Page to native: the host registers a {@link BaseJavascriptInterface} subclass as
 * window.WebViewJavascriptBridge, and the page calls its methods as
 * {@code WebViewJavascriptBridge.<name>(data, callbackId)} (for example close_webview, nativeInvoke,
 * download_image). Native answers with {@link #sendResponse}, which runs
 * {@code window.WebViewJavascriptBridgeReceiver.onResponse(callbackId, data)} in the page.
 * <p>
 * Native to page: {@link #callHandler} stores the callback under a new id and runs
 * {@code window.WebViewJavascriptBridgeReceiver.onCall(handlerName, data, callbackId)}. The page
 * answers with {@code WebViewJavascriptBridge.response(data, callbackId)}, which runs the stored
 * callback once on the main thread and forgets it.
 * <p>
 * Both strings go to the page as JSON string literals. A page without
 * WebViewJavascriptBridgeReceiver simply gets nothing.
 */
public class BridgeWebView extends WebView {

    private static final String RECEIVER = "window.WebViewJavascriptBridgeReceiver";
    private static final AtomicLong CALLBACK_SEQ = new AtomicLong();

    private final Map<String, OnBridgeCallback> callbacks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Gson gson = new Gson();
    private volatile boolean destroyed;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The callbacks waiting for the page's answer, by callback id. The bridge interface reads it.
     */
    public Map<String, OnBridgeCallback> getCallbacks() {
        return callbacks;
    }

    public void setGson(Gson gson) {
        if (gson != null) {
            this.gson = gson;
        }
    }

    /**
     * Answers the page call that carried cbId. An empty cbId means the page wants no answer.
     * Safe from any thread.
     */
    public void sendResponse(String data, String cbId) {
        if (TextUtils.isEmpty(cbId)) {
            return;
        }
        evaluate(RECEIVER + " && " + RECEIVER + ".onResponse(" + gson.toJson(cbId) + ", "
                + gson.toJson(data == null ? "" : data) + ");");
    }

    /**
     * Calls the page handler handlerName with data; cb (may be null) gets the page's answer.
     * Safe from any thread.
     */
    public void callHandler(String handlerName, String data, OnBridgeCallback cb) {
        String callbackId = "native_cb_" + CALLBACK_SEQ.incrementAndGet() + "_" + System.currentTimeMillis();
        if (cb != null) {
            callbacks.put(callbackId, cb);
        }
        evaluate(RECEIVER + " && " + RECEIVER + ".onCall(" + gson.toJson(handlerName) + ", "
                + gson.toJson(data == null ? "" : data) + ", " + gson.toJson(callbackId) + ");");
    }

    private void evaluate(final String script) {
        Runnable run = () -> {
            if (!destroyed) {
                evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        callbacks.clear();
        super.destroy();
    }

    /**
     * Base of the objects registered as window.WebViewJavascriptBridge. Subclasses add the
     * page-callable methods, each (String data, String callbackId).
     */
    public static abstract class BaseJavascriptInterface {

        private final Map<String, OnBridgeCallback> callbacks;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public BaseJavascriptInterface(Map<String, OnBridgeCallback> callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * The default synchronous reply of the bridge.
         */
        public abstract String send(String data);

        /**
         * The page's answer to a callHandler call: runs the stored callback once, on the main
         * thread. An unknown or already answered id is ignored.
         */
        @JavascriptInterface
        public void response(final String data, String callbackId) {
            if (callbacks == null || TextUtils.isEmpty(callbackId)) {
                return;
            }
            final OnBridgeCallback callback = callbacks.remove(callbackId);
            if (callback != null) {
                mainHandler.post(() -> callback.onCallBack(data));
            }
        }
    }
}
