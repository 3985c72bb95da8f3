/*
 * Carries out the two network legs of the OAuth 1.0a token flow against the Twitter API.
 * requestToken asks for a temporary token and secret. accessToken trades those, together with the
 * user's verifier, for a user token, secret and id. Each builds a POST signed by
 * TwitterOAuthSigner and passes it to execute, which enqueues it on OkHttp. A successful body goes
 * to a handler that decodes the form-encoded reply with parseForm. Outcomes arrive asynchronously
 * through ResultCallback as either a typed result or a plain error string.
 */
package com.kr.sdk.feature.twitter;

import android.text.TextUtils;

import com.kr.libnetwork.ApiService;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TwitterOAuthClient {
    static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
    static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
    /**
     * Ends with the query key, so authorizeUrl only has to append the encoded token.
     */
    static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize?oauth_token=";

    private final OkHttpClient httpClient;
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterOAuthClient(String consumerKey, String consumerSecret) {
        // Uses the shared client from ApiService; the package-private constructor below accepts
        // any OkHttpClient instead.
        this(ApiService.getOkHttpClient(), consumerKey, consumerSecret);
    }

    TwitterOAuthClient(OkHttpClient httpClient, String consumerKey, String consumerSecret) {
        this.httpClient = httpClient;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * callback is handed to the signer as the OAuth callback URL. The empty FormBody makes this a
     * POST, and OkHttp requires a non-null body for that.
     */
    public void requestToken(String callback, ResultCallback<RequestToken> callbackResult) {
        try {
            Request request = new Request.Builder()
                    .url(REQUEST_TOKEN_URL)
                    .header("Authorization", TwitterOAuthSigner.buildRequestTokenHeader(consumerKey, consumerSecret, callback))
                    .post(new FormBody.Builder().build())
                    .build();
            execute(request, body -> handleRequestTokenResponse(body, callbackResult),
                error -> notifyResultError(callbackResult, error));
        } catch (Exception e) {
            // Signing or building the request can throw, for example on a null key. Then no
            // request is sent and the failure goes to callbackResult.
            notifyResultError(callbackResult, safeMessage(e));
        }
    }

    /**
     * requestToken must come from requestToken: its token and secret sign the request. verifier
     * goes to the signer and is also posted as the oauth_verifier field. A null requestToken
     * throws here and is reported through the catch below.
     */
    public void accessToken(RequestToken requestToken, String verifier, ResultCallback<AccessToken> callbackResult) {
        try {
            Request request = new Request.Builder()
                    .url(ACCESS_TOKEN_URL)
                    .header("Authorization", TwitterOAuthSigner.buildAccessTokenHeader(
                        consumerKey,
                        consumerSecret,
                        requestToken.token,
                        requestToken.secret,
                        verifier))
                    .post(new FormBody.Builder()
                        .add("oauth_verifier", verifier)
                        .build())
                    .build();
            execute(request, body -> handleAccessTokenResponse(body, callbackResult),
                error -> notifyResultError(callbackResult, error));
        } catch (Exception e) {
            notifyResultError(callbackResult, safeMessage(e));
        }
    }

    /**
     * success receives the raw body text and error receives a message. Nothing is retried.
     */
    private void execute(Request request, SuccessCallback success, ErrorCallback error) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyExecuteError(error, safeMessage(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response and its body on every path, the early
                // return included.
                try (Response ignored = response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // A non-2xx reply yields a message such as "Twitter OAuth HTTP 401", and
                        // its body is never read.
                        notifyExecuteError(error, "Twitter OAuth HTTP " + response.code());
                        return;
                    }
                    if (success != null) {
                        success.onSuccess(responseBody(response));
                    }
                } catch (Throwable throwable) {
                    // An IOException while reading the body, or anything escaping the success
                    // path, is turned into an error message instead of propagating on the OkHttp
                    // thread.
                    notifyExecuteError(error, safeMessage(throwable));
                }
            }
        });
    }

    /**
     * For example, "oauth_token=abc&oauth_token_secret=xyz&oauth_callback_confirmed=true" yields
     * RequestToken("abc", "xyz"). Extra keys are ignored, and a missing or empty token or secret
     * ends in the incomplete error.
     */
    private void handleRequestTokenResponse(String body, ResultCallback<RequestToken> callbackResult) {
        try {
            Map<String, String> params = parseForm(body);
            String token = params.get("oauth_token");
            String secret = params.get("oauth_token_secret");
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
                notifyResultError(callbackResult, "request_token response is incomplete");
                return;
            }
            if (callbackResult != null) {
                callbackResult.onSuccess(new RequestToken(token, secret));
            }
        } catch (Exception e) {
            notifyResultError(callbackResult, safeMessage(e));
        }
    }

    private void handleAccessTokenResponse(String body, ResultCallback<AccessToken> callbackResult) {
        try {
            Map<String, String> params = parseForm(body);
            String token = params.get("oauth_token");
            String secret = params.get("oauth_token_secret");
            String userId = params.get("user_id");
            String screenName = params.get("screen_name");
            // screen_name is optional and becomes "" when absent. user_id is required and parsed
            // as a long, so "12345" gives 12345L, while "12a" raises NumberFormatException. That
            // is caught ahead of the general Exception and reported as an invalid user_id.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret) || TextUtils.isEmpty(userId)) {
                notifyResultError(callbackResult, "access_token response is incomplete");
                return;
            }
            if (callbackResult != null) {
                callbackResult.onSuccess(new AccessToken(token, secret, Long.parseLong(userId), screenName == null ? "" : screenName));
            }
        } catch (NumberFormatException e) {
            notifyResultError(callbackResult, "access_token user_id is invalid");
        } catch (Exception e) {
            notifyResultError(callbackResult, safeMessage(e));
        }
    }

    private static String responseBody(Response response) throws IOException {
        // string() consumes the body stream, so it can be read only once per response.
        return response.body() == null ? "" : response.body().string();
    }

    /**
     * Splits on '&' and then at the first '=', so values may themselves contain '='. A pair
     * without '=' maps to "", both sides are URL-decoded as UTF-8 with '+' turned into a space,
     * and a repeated key keeps its last value. For example, "a=1&b&c=x%3Dy" gives {a=1, b=,
     * c=x=y}. A null or empty body gives an empty map, which the handlers report as incomplete. A
     * malformed % escape throws IllegalArgumentException.
     */
    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> result = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return result;
        }
        for (String pair : body.split("&")) {
            String key;
            String value;
            int index = pair.indexOf('=');
            if (index >= 0) {
                key = pair.substring(0, index);
                value = pair.substring(index + 1);
            } else {
                key = pair;
                value = "";
            }
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    public static String authorizeUrl(String requestToken) {
        // The token is percent-encoded by the signer's encoder before it is appended.
        return AUTHORIZE_URL + TwitterOAuthSigner.percentEncode(requestToken);
    }

    /**
     * Falls back to the simple class name when the message is null or empty, so new
     * NullPointerException() becomes "NullPointerException".
     */
    static String safeMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return TextUtils.isEmpty(message) ? throwable.getClass().getSimpleName() : message;
    }

    private static void notifyResultError(ResultCallback<?> callback, String error) {
        // A null callback silently drops the outcome.
        if (callback != null) callback.onError(error);
    }

    private static void notifyExecuteError(ErrorCallback callback, String error) {
        if (callback != null) callback.onError(error);
    }

    /**
     * These private callbacks keep the HTTP transport in execute apart from the per-endpoint
     * parsing in the handlers.
     */
    private interface SuccessCallback {
        void onSuccess(String body);
    }

    private interface ErrorCallback {
        void onError(String error);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(String error);
    }

    public static class RequestToken {
        public final String token;
        public final String secret;

        RequestToken(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    public static class AccessToken {
        public final String token;
        public final String secret;
        public final long userId;
        /**
         * Never null; an empty string when the reply had no screen_name.
         */
        public final String screenName;

        AccessToken(String token, String secret, long userId, String screenName) {
            this.token = token;
            this.secret = secret;
            this.userId = userId;
            this.screenName = screenName;
        }
    }
}
