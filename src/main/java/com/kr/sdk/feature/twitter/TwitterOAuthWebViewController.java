/*
 * Runs Twitter's authorization page in a `KRWebView` dialog and reports the outcome as a
 * broadcast. The constructor reads the session id, request token and callback scheme from the
 * launching Intent, together with the page URL and orientation. `show` checks the request, opens
 * the dialog and watches navigation for a URL whose scheme matches the callback scheme.
 * `handleNavigation` turns that callback into a success, cancel or error result, `sendResult`
 * broadcasts it to this app's package, and `closePage` dismisses the dialog and finishes the
 * activity. The `resultSent` flag allows at most one result per controller, and a dismissal or
 * destroy with no result sends "cancel".
 */
package com.kr.sdk.feature.twitter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.web.KRWebView;

public final class TwitterOAuthWebViewController {
    private static final String TAG = "TwitterOAuthWebViewController";

    private final Activity activity;
    private final String sessionId;
    private final String requestToken;
    private final String callbackScheme;
    private final String authorizationUrl;
    private final int orientation;
    private KRWebView twitterWebView;
    /**
     * Set by the first `sendResult` call, even when that call skips the broadcast.
     */
    private boolean resultSent;

    public TwitterOAuthWebViewController(Activity activity, Intent intent) {
        this.activity = activity;
        sessionId = intent.getStringExtra("twitter_oauth_session_id");
        requestToken = intent.getStringExtra("twitter_oauth_request_token");
        callbackScheme = intent.getStringExtra("twitter_oauth_callback_scheme");
        WebViewInfo webViewInfo = intent.getParcelableExtra("INTENT_WEB_INFO");
        authorizationUrl = webViewInfo == null ? null : webViewInfo.getUrl();
        // Without a `WebViewInfo`, the URL is null and the orientation is -1.
        orientation = webViewInfo == null ? -1 : webViewInfo.getOrientation();
    }

    public KRWebView show() {
        // The authorization URL is not part of this check; only the session id, token and scheme
        // are.
        if (!isValidRequest()) {
            sendResult("error", null, null, "Twitter OAuth request is invalid");
            activity.finish();
            return null;
        }

        twitterWebView = new KRWebView(activity)
                .setUrl(authorizationUrl)
                .setOrientation(orientation)
                .setHeadVisibility(View.VISIBLE)
                .setRefreshButtonShowed(true)
                .setThirdPartyAuthMode(true)
                .setNavigationListener(new KRWebView.NavigationListener() {
                    @Override
                    public boolean shouldOverride(String url) {
                        // Returns true only for callback URLs, which `handleNavigation` has
                        // already handled.
                        return handleNavigation(url);
                    }
                });
        twitterWebView.setNoNeedHandleOrientation(true);
        twitterWebView.setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
            @Override
            public void showSuccess() {
            }

            @Override
            public void showFailed(int errCode, String desc) {
                sendResult("error", null, null, "WebView load failed: " + errCode);
                closePage();
            }
        });
        twitterWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers a dismissal before any callback arrived. After a handled callback, the
                // result is already sent and only the activity is finished.
                if (!resultSent) {
                    sendResult("cancel", null, null, null);
                }
                activity.finish();
            }
        });
        twitterWebView.showDialog();
        return twitterWebView;
    }

    public void onDestroy() {
        // Fallback for when the activity is destroyed without a result.
        if (!resultSent) {
            sendResult("cancel", null, null, null);
        }
    }

    private boolean handleNavigation(String url) {
        if (!isCallback(url)) {
            return false;
        }
        // The callback URL carries the OAuth verifier, so it is not logged
        CpLogger.i(TAG, "handleNavigation callback");
        try {
            Uri callbackUri = Uri.parse(url);
            String denied = callbackUri.getQueryParameter("denied");
            if (!TextUtils.isEmpty(denied)) {
                // A "denied" value equal to this session's token counts as a user cancel; any
                // other value is treated as an invalid callback.
                if (TextUtils.equals(requestToken, denied)) {
                    sendResult("cancel", denied, null, null);
                } else {
                    sendResult("error", denied, null,
                            "Twitter OAuth callback is invalid");
                }
            } else {
                String callbackToken = callbackUri.getQueryParameter("oauth_token");
                String verifier = callbackUri.getQueryParameter("oauth_verifier");
                // Success needs a non-empty token and verifier, and the token must match this
                // session's own request token. For example, ?oauth_token=abc&oauth_verifier=xyz
                // with request token "abc" sends "success" with abc and xyz.
                if (TextUtils.isEmpty(callbackToken) || TextUtils.isEmpty(verifier)
                        || !TextUtils.equals(requestToken, callbackToken)) {
                    sendResult("error", callbackToken, null,
                            "Twitter OAuth callback is invalid");
                } else {
                    sendResult("success", callbackToken, verifier, null);
                }
            }
        } catch (Throwable t) {
            sendResult("error", null, null,
                    "Twitter OAuth callback parse failed");
        }
        // Every callback outcome, including a parse failure, closes the page.
        closePage();
        return true;
    }

    private boolean isCallback(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            // Compares only the scheme, ignoring case; host and path are not checked.
            return equalsIgnoreCase(uri.getScheme(), callbackScheme);
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean isValidRequest() {
        return !TextUtils.isEmpty(sessionId)
                && !TextUtils.isEmpty(requestToken)
                && !TextUtils.isEmpty(callbackScheme);
    }

    private boolean equalsIgnoreCase(String value, String expected) {
        // Two nulls count as equal.
        if (value == null) {
            return expected == null;
        }
        return value.equalsIgnoreCase(expected);
    }

    private void sendResult(String resultType, String callbackToken,
                            String oauthVerifier, String errorMessage) {
        // The first result wins; later calls, such as `onDismiss` after a success, do nothing.
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (TextUtils.isEmpty(sessionId)) {
            CpLogger.e(TAG, "sendResult skipped, sessionId is empty. resultType="
                    + resultType + ", error=" + errorMessage);
            return;
        }
        Intent intent = new Intent("com.kr.sdk.twitter.OAUTH_RESULT");
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("twitter_oauth_session_id", sessionId);
        intent.putExtra("twitter_oauth_result_type", resultType);
        intent.putExtra("twitter_oauth_request_token", callbackToken);
        intent.putExtra("twitter_oauth_verifier", oauthVerifier);
        intent.putExtra("twitter_oauth_error", errorMessage);
        activity.sendBroadcast(intent);
    }

    private void closePage() {
        // Posted to the UI thread, so it runs there whichever thread calls it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (twitterWebView != null) {
                    twitterWebView.dismissDialog();
                }
                activity.finish();
            }
        });
    }
}
