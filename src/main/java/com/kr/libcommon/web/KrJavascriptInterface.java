/*
 * Connects a web page shown in a KRWebView dialog to native code: the page calls the
 * @JavascriptInterface methods with a data string and a callback id. Most handlers forward the
 * data to the dialog, or to its host activity when that activity implements IWebViewBinderCall.
 * Some also reply to the page through mWebView.sendResponse using the same callback id. Generic
 * calls go to KRJsBridgeCommon, which gets this instance as its KRJsBrideHandler, so the overrides
 * below are how that object reads and changes the dialog's state. The state shared by all handlers
 * is the dialog, the web view and a JSON string given at construction.
 */
package com.kr.libcommon.web;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ImageUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.webview.common.KRJsBrideHandler;
import com.kr.libcommon.webview.common.KRJsBridgeCommon;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KrJavascriptInterface extends BridgeWebView.BaseJavascriptInterface implements KRJsBrideHandler {
    private static final String TAG = "KrJavascriptInterface";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_CODE = "code";
    /**
     * Limit for the size a page declares for a base64 image, 2 * 1024 * 1024 = 2,097,152;
     * checkSize rejects anything larger.
     */
    private static final int IMG_MAX_SIZE = 2 * 1024 * 1024;  // 2MB in bytes

    protected final BridgeWebView mWebView;
    private final ClipboardManager clipboardManager;
    /**
     * May be null, and most handlers check it before use; its mActivity field is the host that
     * receives IWebViewBinderCall notifications.
     */
    private final KRWebView mDialog;
    /**
     * JSON text supplied by the creator; get_bizsiren_payload returns it to the page unchanged.
     */
    private String mOtherParamsJsonStr;
    private KRJsBridgeCommon krJsBridgeCommon;

    public KrJavascriptInterface(Map<String, OnBridgeCallback> jsHandlers, BridgeWebView webView, KRWebView dialog, String otherParamsJsonStr) {
        super(jsHandlers);
        this.mWebView = webView;
        Application app = AppGlobals.getApplication();
        // The clipboard service is looked up once from the global Application rather than from the
        // web view's context.
        clipboardManager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        mDialog = dialog;
        mOtherParamsJsonStr = otherParamsJsonStr;
        krJsBridgeCommon = new KRJsBridgeCommon();
    }

    @Override
    public String send(String data) {
        // Fixed reply for the base class's send entry point; the incoming data is ignored.
        return "it is default response";
    }

    @JavascriptInterface
    public void close_webview(String data, String jsCallback) {
        LogUtil.d("KrJavascriptInterface  close_webview");
        // JavaScript interface methods are invoked off the UI thread, so closing the dialog is
        // posted to the main handler.
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.closeDialog();
                }

            }
        });
    }

    @JavascriptInterface
    public void enter_success_page(String data, String jsCallback) {
        // Only flags the dialog for logout; it neither closes the dialog nor replies to the page.
        LogUtil.d(TAG, "enter_success_page: " + data + ", callbackId: " + jsCallback + " " + Thread.currentThread().getName());
        if (mDialog != null) {
            mDialog.setLogOut(true);
        }

    }

    @JavascriptInterface
    public void cancellation_complete(String data, String jsCallback) {
        LogUtil.d(TAG, "cancellation_complete: " + data + ", callbackId: " + jsCallback + " " + Thread.currentThread().getName());
        // Logout is delegated only when the host activity implements IWebViewBinderCall; the
        // dialog is closed in either case, directly on the calling thread rather than posted as
        // close_webview does.
        if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
            ((IWebViewBinderCall) mDialog.mActivity).logout();
        }
        if (mDialog != null) {
            mDialog.closeDialog();
        }
    }

    @JavascriptInterface
    public void client(String data, String jsCallback) {
        LogUtil.d(TAG, "call client " + data + ", callbackId: " + jsCallback + " " + Thread.currentThread().getName());
        // Replies with a fixed string whatever data the page sent.
        mWebView.sendResponse("submitFromWeb response", jsCallback);
    }

    @JavascriptInterface
    public void nativeInvoke(String msg, String jsCallback) {
        CpLogger.i(TAG, "nativeInvoke:" + msg);
        // The raw message and callback id are handed on unparsed, together with the web view to
        // answer on.
        krJsBridgeCommon.nativeInvoke(msg, jsCallback, mWebView, this);
    }

    /**
     * 下载图片到本地，支持base64和URL两种格式
     */
    @JavascriptInterface
    public void download_image(String msg, String jsCallback) {
        CpLogger.i(TAG, "download_image:" + msg);
        // Null when there is no dialog; it is passed to ImageUtils.saveImg as is.
        Activity activity = getHostActivity();

        try {
            JSONObject jsonObject = new JSONObject(msg);
            
            // optString yields an empty string for missing keys, so absent fields fail the checks
            // below instead of throwing.
            String type = jsonObject.optString("type");
            String img = jsonObject.optString("img");
            String format = jsonObject.optString("format");
            String size = jsonObject.optString("size");

            if(!checkType(type)) {
                return;
            }

            // Size is checked only for base64 payloads; for example a "url" request with no size
            // field skips checkSize entirely.
            if (TextUtils.equals(type, "base64") && !checkSize(size)) {
                return;
            }

            if(!checkFormat(format)) {
                return;
            }
            
            // The indicator is shown only after every check passed; the save callback dismisses it
            // on both success and failure.
            showLoading();
            
            ImageUtils.saveImg(activity, img, type, format, (uri, error) -> {
                dismissLoading();
                if (uri != null) {
                    ToastUitl.showShortByRes("kr_save_image_success");
                } else {
                    CpLogger.e(TAG, "download_image failed: " + error);
                    ToastUitl.showShortByRes("kr_save_image_failed");
                }
            });
            
        } catch (JSONException e) {
            // Malformed JSON ends here, before showLoading, so no loading indicator is left on
            // screen.
            CpLogger.e(TAG, "download_image error: " + e.getMessage());
            ToastUitl.showShortByRes("kr_save_image_failed");
        }
    }

    /**
     * Accepts exactly "base64" or "url"; each rejection shows the failure toast so the page's user
     * sees a result.
     */
    private boolean checkType(String type) {
        if (TextUtils.isEmpty(type)) {
            ToastUitl.showShortByRes("kr_save_image_failed");
            return false;
        }
        
        if (!TextUtils.equals(type, "base64") && !TextUtils.equals(type, "url")) {
            ToastUitl.showShortByRes("kr_save_image_failed");
            CpLogger.e(TAG, "type is error");
            return false;
        }

        return true;
    }

    private boolean checkSize(String size) {
        if (TextUtils.isEmpty(size)) {
            CpLogger.e(TAG, "download_image error: size is null");
            ToastUitl.showShortByRes("kr_save_image_failed");
            return false;
        }
        
        try {
            // Example: "3000000" parses to 3,000,000, above 2,097,152, and shows the too-large
            // toast; "abc" or a value beyond int range throws and is reported as a generic
            // failure.
            int imgSize = Integer.parseInt(size);
            if (imgSize > IMG_MAX_SIZE) {
                ToastUitl.showShortByRes("kr_save_image_too_large");
                return false;
            }
        } catch (NumberFormatException e) {
            CpLogger.e(TAG, "download_image error: size is invalid, size = " + size);
            ToastUitl.showShortByRes("kr_save_image_failed");
            return false;
        }

        return true;
    }

    private boolean checkFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            CpLogger.e(TAG, "download_image error: format is null");
            ToastUitl.showShortByRes("kr_save_image_failed");
            return false;
        }

        // A format is accepted when ImageUtils.getImageFormat maps it to a non-null value; unknown
        // names get a dedicated unsupported-format toast.
        if (ImageUtils.getImageFormat(format) == null) {
            CpLogger.e(TAG, "download_image error: unsupported format " + format);
            ToastUitl.showShortByRes("kr_save_image_format_unsupported");
            return false;
        }

        return true;
    }

    @Override
    public void showTransparentCloseButton(boolean isTransparent) {
        if (mDialog != null) {
            mDialog.showTransparentCloseButton(isTransparent);
        }
    }

    @Override
    public void enableTouchMode() {
        // 设置focusable touch mode
        mWebView.setFocusableInTouchMode(true);
        // After enabling focus in touch mode, the view is asked to take focus and enter touch
        // mode.
        mWebView.requestFocusFromTouch();
    }

    @Override
    public boolean isUiInvalid() {
        // Invalid when there is no dialog, or its activity is missing, finishing or destroyed;
        // callers can check this before touching views.
        return mDialog == null || 
               mDialog.mActivity == null || 
               mDialog.mActivity.isFinishing() || 
               mDialog.mActivity.isDestroyed();
    }

    @Override
    public boolean isTransparentMode() {
        // With no dialog this reports true, the same as when the dialog's head is visible.
        return mDialog == null || mDialog.isHeadVisibility();
    }

    private Activity getHostActivity(){
        if(mDialog == null){
            return null;
        }

        return mDialog.mActivity;
    }

    private void showLoading() {
        // Posted to the UI thread because it is reached from the bridge thread and from the
        // ImageUtils callback, whose thread is not fixed here.
        ThreadManager.runOnUiThread(() -> {
            if (mDialog != null) {
                mDialog.showLoading();
            }
        });
    }

    private void dismissLoading() {
        ThreadManager.runOnUiThread(() -> {
            if (mDialog != null) {
                mDialog.dismissLoading();
            }
        });
    }

    @JavascriptInterface
    public void notifyRedPoint(String[] data) {
        // A null array is dropped; otherwise the array is serialized to a JSON array such as
        // ["a","b"] and pushed to the page's "redPoint" handler after a 10 ms delay on the main
        // thread.
        if (data == null)
            return;

        CommonManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String json = new Gson().toJson(data);
                LogUtil.d("redPoint " + json);
                mWebView.callHandler("redPoint", json, new OnBridgeCallback() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtil.d("redPoint " + data);
                    }
                });
            }
        }, 10L);
    }

    @JavascriptInterface
    public void save_redPoint(String data, String jsCallback) {
        // The red-point data from the page is passed to the host activity as raw text, without
        // parsing, and the page gets no reply.
        if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
            ((IWebViewBinderCall) mDialog.mActivity).updateAnnouncementContentWithRedIds(data);

        }
    }

    @JavascriptInterface
    public void new_openPage(String data, String jsCallback) {
        LogUtil.d("new_openPage: " + data);
        // The page's data is forwarded raw; nothing is sent back to the page.
        if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
            ((IWebViewBinderCall) mDialog.mActivity).newOpenPage(data);
        }
    }

    /**
     * 邮箱注册成功
     */
    @JavascriptInterface
    public void email_register_success(String data, String jsCallback) {
        LogUtil.d(TAG, "email_register_success:" + data);
        try {
            // When the JSON has an "email" key, its string goes to onEmailReturn; bad JSON is only
            // logged, and no reply is sent to the page.
            JSONObject json = new JSONObject(data);
            if (json.has(KEY_EMAIL)) {
                String email = json.getString(KEY_EMAIL);
                if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
                    ((IWebViewBinderCall) mDialog.mActivity).onEmailReturn(email);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 密码重置成功
     */
    @JavascriptInterface
    public void password_reset_success(String data, String jsCallback) {
        LogUtil.d(TAG, "password_reset_success:" + data);
        try {
            // Same path as email_register_success: the email from a password reset is also
            // reported through onEmailReturn.
            JSONObject json = new JSONObject(data);
            if (json.has(KEY_EMAIL)) {
                String email = json.getString(KEY_EMAIL);
                if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
                    ((IWebViewBinderCall) mDialog.mActivity).onEmailReturn(email);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @JavascriptInterface
    public void get_bizsiren_payload(String data, String jsCallback) {
        CpLogger.i(TAG, "get_bizsiren_payload:" + data);
        // Returns the construction-time JSON string to the page, ignoring the incoming data.
        mWebView.sendResponse(mOtherParamsJsonStr, jsCallback);
    }

    @JavascriptInterface
    public void send_bizsiren_res(String data, String jsCallback) {
        CpLogger.i(TAG, "send_bizsiren_succ:" + data);
        try {

            JSONObject json = new JSONObject(data);
            // A missing "code" counts as -1, so only an explicit 0 is success: {"code":0} toasts,
            // closes the dialog and reports the success event, while {"code":3} or {} reports the
            // fail event with the raw data.
            int code = json.has(KEY_CODE) ? json.getInt(KEY_CODE) : -1;
            if (code == 0) {
                ToastUitl.showShort(ResourcesUtil.getString(mWebView.getContext(), "kr_confirm_success"));
                if (mDialog != null) {
                    mDialog.closeDialog();
                }
                if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
                    ((IWebViewBinderCall) mDialog.mActivity).onBizsirenSuccess();
                    ((IWebViewBinderCall) mDialog.mActivity).onEventReport("tripartite_age_show_succ", "");
                }
            }else if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
                ((IWebViewBinderCall) mDialog.mActivity).onEventReport("tripartite_age_show_fail", data);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        // The empty reply is sent after either branch and also after a JSON error, so the page's
        // callback is answered.
        mWebView.sendResponse("", jsCallback);
    }

    @JavascriptInterface
    public void onAgeVerificationClose(String msg, String jsCallback){
        CpLogger.i(TAG, "onAgeVerificationClose:" + msg);
        if (mDialog != null && mDialog.mActivity instanceof IWebViewBinderCall) {
            ((IWebViewBinderCall) mDialog.mActivity).onAgeVerificationClose();
        }
        mWebView.sendResponse("", jsCallback);
    }

    /**
     * 通知页面准备就绪接口
     */
    @JavascriptInterface
    public void onPageReady(String data, String jsCallback){
        CpLogger.i(TAG, "onPageReady:" + data);
        String sceneId = "";
        try {
            // The page sends a JSON string literal: "\"scene1\"" decodes to scene1, while an
            // object throws and leaves the value empty; null data decodes to null, which isEmpty
            // also treats as empty.
            sceneId = new Gson().fromJson(data, String.class);
        }catch (Exception e) {
            CpLogger.e(TAG, "onPageReady error: " + e.getMessage());
        }

        if(TextUtils.isEmpty(sceneId)) {
            CpLogger.e(TAG, "onPageReady senceId is null");
        }else{
            mDialog.setPageReady(sceneId);
        }
        mWebView.sendResponse("", jsCallback);
    }

    /**
     * 设置页面类型参数方法
     */
    @JavascriptInterface
    public void setAgeVerificationPageType(String data, String jsCallback){
        CpLogger.i(TAG, "setAgeVerificationPageType:" + data);
        String pageType = "";
        try {
           // Decoded the same way as the scene id in onPageReady; an empty or undecodable type is
           // only logged.
           pageType = new Gson().fromJson(data, String.class);
        }catch (Exception e) {
            CpLogger.e(TAG, "setAgeVerificationPageType error: " + e.getMessage());
        }

        if(TextUtils.isEmpty(pageType)) {
            CpLogger.e(TAG, "setAgeVerificationPageType pageType is null");
        }else{
            mDialog.setRealNamePageType(pageType);
        }
        mWebView.sendResponse("", jsCallback);
    }

    
    /**
     * 页面离开方法
     */
    @JavascriptInterface
    public void onAgeVerificationPageLeave(String data, String jsCallback){
        CpLogger.i(TAG, "onAgeVerificationPageLeave:" + data);
        // Marks the age verification page as left, then sends an empty reply to the page.
        mDialog.setAgeVerificationPageLeave(true);
        mWebView.sendResponse("", jsCallback);
    }

}
