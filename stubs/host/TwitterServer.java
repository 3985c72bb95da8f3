package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Twitter's OAuth 1.0a sign-in endpoints (api.twitter.com/oauth/request_token,
 * authorize and access_token), which can't be had here. A small JDK HTTP server on 127.0.0.1 that
 * knows one registered app (consumer key and secret) and checks each request's HMAC-SHA1 signature
 * as RFC 5849 defines it, over the URL the client signs (https://api.twitter.com + path). The
 * authorize page is not served: the user's choice on it is approve() or deny(), which give the
 * callback URL the page would redirect to.
 */
public class TwitterServer {
    private static final String SIGNED_ORIGIN = "https://api.twitter.com";
    private static final SecureRandom random = new SecureRandom();

    private static HttpServer server;
    private static String consumerKey;
    private static String consumerSecret;

    /** A request token on its way through the authorize page. */
    private static final class Pending {
        final String secret;
        final String callback;
        String verifier;
        long userId;
        String screenName;

        Pending(String secret, String callback) {
            this.secret = secret;
            this.callback = callback;
        }
    }

    /** An access token issued to the app for a user. */
    private static final class Issued {
        final String secret;
        final long userId;

        Issued(String secret, long userId) {
            this.secret = secret;
            this.userId = userId;
        }
    }

    private static final Map<String, Pending> requestTokens = new ConcurrentHashMap<>();
    private static final Map<String, Issued> accessTokens = new ConcurrentHashMap<>();
    private static final List<String> calls = new ArrayList<>();

    /** Starts on a free port for the app registered with that key and secret; returns the port. */
    public static synchronized int start(String key, String secret) throws IOException {
        consumerKey = key;
        consumerSecret = secret;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", TwitterServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The requests answered so far, e.g. "POST /oauth/request_token 200". */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The user signs in on the authorize page and allows the app: the callback URL with the verifier. */
    public static String approve(String requestToken, long userId, String screenName) {
        Pending pending = requestTokens.get(requestToken);
        if (pending == null) {
            throw new IllegalArgumentException("no such request token");
        }
        pending.verifier = newToken(12);
        pending.userId = userId;
        pending.screenName = screenName;
        return pending.callback + "?oauth_token=" + requestToken + "&oauth_verifier=" + pending.verifier;
    }

    /** The user refuses the app on the authorize page: the callback URL carrying denied. */
    public static String deny(String requestToken) {
        Pending pending = requestTokens.remove(requestToken);
        if (pending == null) {
            throw new IllegalArgumentException("no such request token");
        }
        return pending.callback + "?denied=" + requestToken;
    }

    /** Whether this access token and secret were issued for that user (the SDK server asks). */
    public static boolean isIssued(String token, String secret, long userId) {
        Issued issued = token == null ? null : accessTokens.get(token);
        return issued != null && issued.secret.equals(secret) && issued.userId == userId;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parseForm(body.toString(StandardCharsets.UTF_8), params);
        }
        Map<String, String> oauth = parseHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        int status = 200;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "POST only";
        } else if ("/oauth/request_token".equals(path)) {
            answer = requestToken(path, params, oauth);
        } else if ("/oauth/access_token".equals(path)) {
            answer = accessToken(path, params, oauth);
        } else {
            status = 404;
            answer = "no such path";
        }
        if (answer.startsWith("!")) {
            status = 401;
            answer = answer.substring(1);
        }
        synchronized (calls) {
            calls.add(exchange.getRequestMethod() + " " + path + " " + status);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers with a new request token for a signed request that names its callback. */
    private static String requestToken(String path, Map<String, String> params, Map<String, String> oauth) {
        String refused = checkSignature(path, params, oauth, "");
        if (refused != null) {
            return refused;
        }
        String callback = oauth.get("oauth_callback");
        if (callback == null || callback.isEmpty()) {
            return "!oauth_callback is required";
        }
        String token = newToken(16);
        String secret = newToken(20);
        requestTokens.put(token, new Pending(secret, callback));
        return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
    }

    /** Exchanges an approved request token and its verifier for an access token. */
    private static String accessToken(String path, Map<String, String> params, Map<String, String> oauth) {
        Pending pending = oauth.get("oauth_token") == null ? null : requestTokens.get(oauth.get("oauth_token"));
        if (pending == null) {
            return "!request token is not valid";
        }
        String refused = checkSignature(path, params, oauth, pending.secret);
        if (refused != null) {
            return refused;
        }
        if (pending.verifier == null || !pending.verifier.equals(params.get("oauth_verifier"))) {
            return "!oauth_verifier is not valid";
        }
        requestTokens.remove(oauth.get("oauth_token"));
        String token = pending.userId + "-" + newToken(16);
        String secret = newToken(20);
        accessTokens.put(token, new Issued(secret, pending.userId));
        return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + pending.userId
                + "&screen_name=" + encode(pending.screenName == null ? "" : pending.screenName);
    }

    /**
     * RFC 5849 3.4: the base string is METHOD&enc(url)&enc(sorted params), the params being the
     * oauth_* values of the header (without oauth_signature) and the form and query values; the
     * key is enc(consumer secret)&enc(token secret). Returns the refusal, or null when it holds.
     */
    private static String checkSignature(String path, Map<String, String> params, Map<String, String> oauth,
                                         String tokenSecret) {
        if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            return "!unknown consumer key";
        }
        if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method")) || oauth.get("oauth_signature") == null
                || oauth.get("oauth_nonce") == null || oauth.get("oauth_timestamp") == null) {
            return "!incomplete OAuth header";
        }
        long age = System.currentTimeMillis() / 1000 - Long.parseLong(oauth.get("oauth_timestamp"));
        if (Math.abs(age) > 300) {
            return "!timestamp out of range";
        }
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (!"oauth_signature".equals(entry.getKey()) && !"realm".equals(entry.getKey())) {
                signed.put(encode(entry.getKey()), encode(entry.getValue()));
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            signed.put(encode(entry.getKey()), encode(entry.getValue()));
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String base = "POST&" + encode(SIGNED_ORIGIN + path) + "&" + encode(joined.toString());
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(oauth.get("oauth_signature")) ? null : "!signature does not match";
        } catch (Exception e) {
            return "!" + e;
        }
    }

    /** The pairs of an "OAuth k="v", ..." header, decoded. */
    private static Map<String, String> parseHeader(String header) {
        Map<String, String> into = new TreeMap<>();
        if (header == null || !header.startsWith("OAuth ")) {
            return into;
        }
        for (String pair : header.substring(6).split(",")) {
            String item = pair.trim();
            int eq = item.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = item.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            into.put(decode(item.substring(0, eq).trim()), decode(value));
        }
        return into;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** RFC 3986 percent-encoding: all but A-Z a-z 0-9 - . _ ~, upper-case hex. */
    private static String encode(String s) {
        StringBuilder out = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (Character.isLetterOrDigit(c) && c < 128 || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append((char) c);
            } else {
                out.append(String.format("%%%02X", c));
            }
        }
        return out.toString();
    }

    private static String newToken(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }
}
