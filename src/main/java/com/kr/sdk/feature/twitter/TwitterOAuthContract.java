/*
 * Shared keys and values between TwitterOAuthManager and the web view it launches. They cover the
 * broadcast action, the intent extras and the result types that carry the OAuth outcome back, plus
 * the rule for the callback scheme.
 */
package com.kr.sdk.feature.twitter;

import android.text.TextUtils;

public final class TwitterOAuthContract {
    public static final String ACTION_RESULT = "com.kr.sdk.twitter.OAUTH_RESULT";
    public static final String EXTRA_SESSION_ID = "twitter_oauth_session_id";
    public static final String EXTRA_RESULT_TYPE = "twitter_oauth_result_type";
    public static final String EXTRA_REQUEST_TOKEN = "twitter_oauth_request_token";
    public static final String EXTRA_VERIFIER = "twitter_oauth_verifier";
    public static final String EXTRA_ERROR = "twitter_oauth_error";
    public static final String EXTRA_CALLBACK_SCHEME = "twitter_oauth_callback_scheme";

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_CANCEL = "cancel";
    public static final String RESULT_ERROR = "error";

    private TwitterOAuthContract() {
    }

    public static String callbackScheme(String clientId) {
        return TextUtils.isEmpty(clientId) ? "" : "twitter-" + clientId;
    }
}
