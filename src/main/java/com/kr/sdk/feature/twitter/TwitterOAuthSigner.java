/*
 * Builds signed OAuth 1.0a `Authorization` header values for Twitter's request-token and
 * access-token POST endpoints, using HMAC-SHA1. The public builders create a fresh nonce and
 * timestamp and then call package-private overloads that take both explicitly. Those overloads
 * fill a `HeaderInput` and hand it to `buildAuthorizationHeader`, which gathers the oauth_*
 * values, signs them together with any extra request parameters through `generateSignature`, and
 * renders the header. `percentEncode` is the single encoder used for every key, value, URL and key
 * part.
 */
package com.kr.sdk.feature.twitter;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TwitterOAuthSigner {
    /**
     * Shared by all calls to `createNonce`.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private TwitterOAuthSigner() {
    }

    public static String buildRequestTokenHeader(String consumerKey, String consumerSecret,
                                                 String callback) throws Exception {
        return buildRequestTokenHeader(consumerKey, consumerSecret, callback, createNonce(), createTimestamp());
    }

    /**
     * Takes the nonce and timestamp as arguments, so the same inputs always yield the same header.
     */
    static String buildRequestTokenHeader(String consumerKey, String consumerSecret,
                                          String callback, String nonce, String timestamp) throws Exception {
        HeaderInput input = new HeaderInput("POST", "https://api.twitter.com/oauth/request_token",
                consumerKey, consumerSecret, nonce, timestamp);
        // Stored as given and added as oauth_callback only when non-empty; see `putIfNotEmpty`.
        input.oauthCallback = callback;
        return buildAuthorizationHeader(input);
    }

    public static String buildAccessTokenHeader(String consumerKey, String consumerSecret,
                                                String oauthToken, String oauthTokenSecret,
                                                String oauthVerifier) throws Exception {
        return buildAccessTokenHeader(consumerKey, consumerSecret, oauthToken, oauthTokenSecret,
                oauthVerifier, createNonce(), createTimestamp());
    }

    static String buildAccessTokenHeader(String consumerKey, String consumerSecret,
                                         String oauthToken, String oauthTokenSecret,
                                         String oauthVerifier, String nonce,
                                         String timestamp) throws Exception {
        HeaderInput input = new HeaderInput("POST", "https://api.twitter.com/oauth/access_token",
                consumerKey, consumerSecret, nonce, timestamp);
        input.oauthToken = oauthToken;
        input.oauthTokenSecret = oauthTokenSecret;
        // The verifier goes into `requestParams`, not the oauth map, so it is signed but never
        // written into the header; a null or empty verifier is left out of both.
        putIfNotEmpty(input.requestParams, "oauth_verifier", oauthVerifier);
        return buildAuthorizationHeader(input);
    }

    private static String buildAuthorizationHeader(HeaderInput input) throws Exception {
        // `TreeMap` keeps keys in ascending string order, which gives the sorted order the
        // signature base needs and a stable header order.
        Map<String, String> oauthParams = new TreeMap<>();
        oauthParams.put("oauth_consumer_key", input.consumerKey);
        oauthParams.put("oauth_nonce", input.nonce);
        oauthParams.put("oauth_signature_method", "HMAC-SHA1");
        oauthParams.put("oauth_timestamp", input.timestamp);
        oauthParams.put("oauth_version", "1.0");
        putIfNotEmpty(oauthParams, "oauth_token", input.oauthToken);
        putIfNotEmpty(oauthParams, "oauth_callback", input.oauthCallback);

        // Works on a copy so that request-only parameters join the signature without appearing in
        // the header.
        Map<String, String> signatureParams = new TreeMap<>(oauthParams);
        signatureParams.putAll(input.requestParams);
        String signature = generateSignature(input.method, input.url, signatureParams,
                input.consumerSecret, input.oauthTokenSecret);
        // Added only after signing, so the signature is never part of its own base string.
        oauthParams.put("oauth_signature", signature);

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauthParams.entrySet()) {
            // Six is the length of "OAuth ", so ", " goes only before the second and later pairs,
            // for example OAuth oauth_consumer_key="k", oauth_nonce="n".
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(percentEncode(entry.getKey())).append("=\"")
                    .append(percentEncode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    private static String generateSignature(String method, String url,
                                            Map<String, String> params, String consumerSecret,
                                            String oauthTokenSecret) throws Exception {
        StringBuilder parameters = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (parameters.length() > 0) {
                parameters.append('&');
            }
            parameters.append(percentEncode(entry.getKey())).append('=')
                    .append(percentEncode(entry.getValue()));
        }

        // Normalizes the URL to scheme, host, an explicit port only if one was given, and the raw
        // path, or "/" when the path is empty; any query or fragment is dropped.
        URI uri = URI.create(url);
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append(uri.getScheme()).append("://").append(uri.getHost());
        if (uri.getPort() != -1) {
            baseUrl.append(':').append(uri.getPort());
        }
        String path = uri.getRawPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        baseUrl.append(path);

        // Parameter pairs are encoded once when joined and again here as a whole, so a space in a
        // value becomes %20 and then %2520 in the base string.
        String signatureBase = method.toUpperCase(Locale.US)
                + "&" + percentEncode(baseUrl.toString())
                + "&" + percentEncode(parameters.toString());
        // For the request-token step the token secret is null, so the key is the encoded consumer
        // secret followed by a bare "&".
        String signingKey = percentEncode(consumerSecret)
                + "&" + percentEncode(oauthTokenSecret == null ? "" : oauthTokenSecret);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] hash = mac.doFinal(signatureBase.getBytes(StandardCharsets.UTF_8));
        // `NO_WRAP` keeps the Base64 text on one line so it fits inside the header value.
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    /**
     * Encodes the UTF-8 bytes, leaving only ASCII letters, digits and - . _ ~ as they are; every
     * other byte becomes %XX in uppercase hex, so a space gives "%20" and "é" gives "%C3%A9". A
     * null value throws `NullPointerException` at `getBytes`.
     */
    static String percentEncode(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        StringBuilder encoded = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // Masks the byte to 0–255, because Java bytes are signed and 0xC3 would otherwise read
            // as -61.
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                encoded.append((char) c);
            } else {
                encoded.append('%');
                String hex = Integer.toHexString(c).toUpperCase(Locale.US);
                // `toHexString` drops leading zeros, so a newline (10) gives "A" and is padded to
                // "%0A".
                if (hex.length() == 1) {
                    encoded.append('0');
                }
                encoded.append(hex);
            }
        }
        return encoded.toString();
    }

    /**
     * Null and empty are treated alike: the key is omitted.
     */
    private static void putIfNotEmpty(Map<String, String> target, String key, String value) {
        if (value != null && !value.isEmpty()) {
            target.put(key, value);
        }
    }

    private static String createNonce() {
        // Uses only hex digits, so it needs no encoding; its length varies because `toHexString`
        // drops leading zeros.
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
    }

    private static String createTimestamp() {
        // Unix time in whole seconds.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The constructor sets the required values; the builders set the optional token, secret and
     * callback fields before `buildAuthorizationHeader` reads them.
     */
    private static class HeaderInput {
        final Map<String, String> requestParams = new HashMap<>();
        final String method;
        final String url;
        final String consumerKey;
        final String consumerSecret;
        final String nonce;
        final String timestamp;
        String oauthCallback;
        String oauthToken;
        String oauthTokenSecret;

        HeaderInput(String method, String url, String consumerKey, String consumerSecret,
                    String nonce, String timestamp) {
            this.method = method;
            this.url = url;
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
            this.nonce = nonce;
            this.timestamp = timestamp;
        }
    }
}
