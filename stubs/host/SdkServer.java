package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Stand-in for the SDK server (the maker's game and account server), which can't be had here.
 * A small JDK HTTP server on 127.0.0.1 that answers the paths the client code calls from
 * in-memory state, computed from each request. The start command and the tests start it on the
 * port of the "kr_sdk_server" setting (src/main/assets/kr_sdk_config.json).
 */
public class SdkServer {
    private static HttpServer server;
    private static final Map<String, Function<Map<String, String>, JSONObject>> routes = new ConcurrentHashMap<>();

    static {
        route("/sdkcom/v2/sys/init.lg", SdkServer::init);
        route("/sdkcom/v2/login/device.lg", SdkServer::deviceLogin);
        route("/sdkcom/v2/login/logout.lg", SdkServer::logout);
        route("/sdkcom/v2/role/report.lg", SdkServer::roleReport);
        route("/sdkcom/v2/announcement/list.lg", SdkServer::announcements);
        route("/sdkcom/v2/pay/product/list.lg", SdkServer::productList);
        route("/sdkcom/v2/pay/order/create.lg", SdkServer::createOrder);
        route("/sdkcom/v2/pay/receipt/report.lg", SdkServer::reportReceipt);
        route("/sdkcom/v2/sys/conf/share.lg", SdkServer::sharePlatforms);
        route("/sdkcom/v2/login/twitter.lg", SdkServer::twitterLogin);
        route("/sdkcom/v2/account/bind/twitter.lg", SdkServer::twitterBind);
        route("/sdkcom/v2/krdata/track.lg", SdkServer::track);
    }

    public static void route(String path, Function<Map<String, String>, JSONObject> handler) {
        routes.put(path, handler);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        synchronized (events) {
            events.clear();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.contains("json")) {
                JSONObject json = new JSONObject(body.toString(StandardCharsets.UTF_8));
                for (String key : json.keySet()) {
                    params.put(key, json.optString(key));
                }
            } else {
                parseForm(body.toString(StandardCharsets.UTF_8), params);
            }
        } catch (JSONException e) {
            params.put("_bad_body", e.getMessage());
        }
        String path = URI.create(exchange.getRequestURI().getPath()).normalize().getPath();
        Function<Map<String, String>, JSONObject> handler = routes.get(path);
        int status = handler == null ? 404 : 200;
        String answer;
        try {
            answer = handler == null ? result(404, "no such path: " + path).toString() : handler.apply(params).toString();
        } catch (RuntimeException e) {
            status = 500;
            answer = result(500, String.valueOf(e)).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    /**
     * The envelope every answer shares: {"code":..,"msg":..}.
     */
    public static JSONObject result(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Init: known game ids get the client switches and the agreement pages; others are refused.
     */
    private static JSONObject init(Map<String, String> params) {
        if (isEmpty(params.get("projectId")) || isEmpty(params.get("deviceNum"))) {
            return result(1, "projectId and deviceNum are required");
        }
        try {
            JSONObject data = new JSONObject();
            JSONObject clientSwitch = new JSONObject();
            clientSwitch.put("clientFocus", true);
            clientSwitch.put("useNewClientFocus", true);
            clientSwitch.put("kefu", true);
            for (Map.Entry<String, Boolean> entry : switches.entrySet()) {
                clientSwitch.put(entry.getKey(), entry.getValue());
            }
            data.put("clientSwitch", clientSwitch);
            data.put("pagr", "http://127.0.0.1:" + server.getAddress().getPort() + "/pages/privacy.html");
            data.put("uagr", "http://127.0.0.1:" + server.getAddress().getPort() + "/pages/agreement.html");
            JSONObject clientUrl = new JSONObject();
            clientUrl.put("accCenterUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pages/account.html");
            data.put("clientUrl", clientUrl);
            data.put("regionMinAge", 13);
            data.put("needAgeConfirm", true);
            data.put("ageCheckBox", true);
            JSONObject json = result(0, "success");
            json.put("data", data);
            json.put("timestamp", System.currentTimeMillis());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Client switches the init answer sets besides its own (a test turns one off). */
    private static final Map<String, Boolean> switches = new ConcurrentHashMap<>();

    public static void setSwitch(String name, boolean on) {
        switches.put(name, on);
    }

    /** The events the tracker's collection path received since the server started, in order. */
    private static final List<JSONObject> events = new ArrayList<>();

    /**
     * Tracker event: the event's payload, kept as received; one without its event_uuid is refused.
     */
    private static JSONObject track(Map<String, String> params) {
        if (isEmpty(params.get("event_uuid"))) {
            return result(1, "event_uuid is required");
        }
        synchronized (events) {
            events.add(new JSONObject(params));
        }
        return result(0, "success");
    }

    public static List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * A device's account on this server: one per game and device, numbered from 10001.
     */
    private static final class Account {
        final int id;
        final String cuid;
        final String username;
        int logins;

        Account(int id) {
            this.id = id;
            this.cuid = String.valueOf(id);
            this.username = "Guest" + id;
        }
    }

    private static final AtomicInteger nextAccountId = new AtomicInteger(10001);
    private static final Map<String, Account> accountsByDevice = new ConcurrentHashMap<>();
    private static final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> roleReports = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    /** The device account's login type, as the client's LoginAccountResult.LOGIN_TYPE_DEVICE. */
    private static final int LOGIN_TYPE_DEVICE = 3;

    /**
     * Device login: the game and device (projectId, deviceNum) get an account on their first
     * login, which is marked first; every login gets a new access token.
     */
    private static JSONObject deviceLogin(Map<String, String> params) {
        String projectId = params.get("projectId");
        String deviceNum = params.get("deviceNum");
        if (isEmpty(projectId) || isEmpty(deviceNum)) {
            return result(1, "projectId and deviceNum are required");
        }
        if (!isEmpty(params.get("loginType")) && !String.valueOf(LOGIN_TYPE_DEVICE).equals(params.get("loginType"))) {
            return result(1, "unsupported login type: " + params.get("loginType"));
        }
        Account account = accountsByDevice.computeIfAbsent(projectId + "/" + deviceNum,
                key -> new Account(nextAccountId.getAndIncrement()));
        return signIn(account, account.username, LOGIN_TYPE_DEVICE);
    }

    /**
     * A login to the account: the first one is marked first, and each gets a new access token.
     */
    private static JSONObject signIn(Account account, String username, int loginType) {
        boolean firstLogin;
        synchronized (account) {
            firstLogin = account.logins == 0;
            account.logins++;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        accountsByToken.put(token.toString(), account);
        try {
            JSONObject data = new JSONObject();
            data.put("id", account.id);
            data.put("cuid", account.cuid);
            data.put("username", username);
            data.put("token", token.toString());
            data.put("loginType", loginType);
            data.put("firstLogin", firstLogin);
            return success(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logout: the access token stops being valid.
     */
    private static JSONObject logout(Map<String, String> params) {
        String token = params.get("access_token");
        if (isEmpty(token) || accountsByToken.remove(token) == null) {
            return result(2, "access token is not valid");
        }
        return result(0, "success");
    }

    /**
     * Role report (type 0 created, 1 selected, 2 levelled up) under a valid access token; the
     * reports are kept per account.
     */
    private static JSONObject roleReport(Map<String, String> params) {
        Account account = isEmpty(params.get("access_token")) ? null : accountsByToken.get(params.get("access_token"));
        if (account == null) {
            return result(2, "access token is not valid");
        }
        String type = params.get("type");
        if (isEmpty(params.get("roleId")) || isEmpty(params.get("serverId"))) {
            return result(1, "roleId and serverId are required");
        }
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) {
            return result(1, "unknown report type: " + type);
        }
        try {
            JSONObject report = new JSONObject();
            String[] keys = {"type", "roleId", "roleName", "serverId", "serverName", "roleLevel", "vipLevel",
                    "partyName", "roleCreateTime", "balanceLevelOne", "balanceLevelTwo", "sumPay"};
            for (String key : keys) {
                report.put(key, params.get(key) == null ? "" : params.get(key));
            }
            List<JSONObject> reports = roleReports.computeIfAbsent(account.cuid, key -> new ArrayList<>());
            int count;
            synchronized (reports) {
                reports.add(report);
                count = reports.size();
            }
            JSONObject data = new JSONObject();
            data.put("reports", count);
            return success(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The role reports kept for an account (cuid), oldest first.
     */
    public static List<JSONObject> roleReports(String cuid) {
        List<JSONObject> reports = roleReports.get(cuid);
        if (reports == null) {
            return new ArrayList<>();
        }
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /**
     * Forgets every account, token and role report, so the next login of any device is a first
     * one.
     */
    public static void clearAccounts() {
        accountsByDevice.clear();
        accountsByToken.clear();
        roleReports.clear();
        accountsByTwitter.clear();
    }

    /** The game's announcements (id to title), in the order they were put. */
    private static final Map<String, String> announcementTitles = new java.util.LinkedHashMap<>();

    static {
        putAnnouncement("1001", "Version notes");
        putAnnouncement("1002", "Event: login rewards");
        putAnnouncement("1003", "Maintenance notice");
    }

    public static void putAnnouncement(String id, String title) {
        synchronized (announcementTitles) {
            announcementTitles.put(id, title);
        }
    }

    public static void clearAnnouncements() {
        synchronized (announcementTitles) {
            announcementTitles.clear();
        }
    }

    /**
     * Announcements: the page url, the list, and as red ids every announcement whose id is not in
     * the request's readIds (ids joined by ",").
     */
    private static JSONObject announcements(Map<String, String> params) {
        if (isEmpty(params.get("projectId"))) {
            return result(1, "projectId is required");
        }
        java.util.Set<String> read = new java.util.HashSet<>();
        String readIds = params.get("readIds");
        if (!isEmpty(readIds)) {
            for (String id : readIds.split(",")) {
                read.add(id.trim());
            }
        }
        try {
            org.json.JSONArray list = new org.json.JSONArray();
            org.json.JSONArray redIds = new org.json.JSONArray();
            synchronized (announcementTitles) {
                for (Map.Entry<String, String> entry : announcementTitles.entrySet()) {
                    JSONObject item = new JSONObject();
                    item.put("id", entry.getKey());
                    item.put("title", entry.getValue());
                    list.put(item);
                    if (!read.contains(entry.getKey())) {
                        redIds.put(entry.getKey());
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pages/announcement.html");
            data.put("list", list);
            data.put("redIds", redIds);
            return success(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A product the game sells: its goods id, its store product id and the server's price. */
    private static final class Product {
        final String goodsId;
        final String channelGoodsId;
        final String name;
        final double price;
        final String currency;

        Product(String goodsId, String channelGoodsId, String name, double price, String currency) {
            this.goodsId = goodsId;
            this.channelGoodsId = channelGoodsId;
            this.name = name;
            this.price = price;
            this.currency = currency;
        }
    }

    /** An SDK order: whose it is, what it buys and whether a receipt paid it. */
    private static final class Order {
        final String orderNum;
        final String cuid;
        final String cpOrderId;
        final Product product;
        boolean paid;

        Order(String orderNum, String cuid, String cpOrderId, Product product) {
            this.orderNum = orderNum;
            this.cuid = cuid;
            this.cpOrderId = cpOrderId;
            this.product = product;
        }
    }

    private static final Map<String, Product> products = new java.util.LinkedHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final java.util.Set<String> reportedTokens = ConcurrentHashMap.newKeySet();
    private static final List<JSONObject> receipts = new ArrayList<>();
    private static final AtomicInteger nextOrder = new AtomicInteger(1);

    static {
        putProduct("gem_60", "com.game.gem_pack_60", "Gem Pack 60", 0.99, "USD");
        putProduct("gem_300", "com.game.gem_pack_300", "Gem Pack 300", 4.99, "USD");
        putProduct("monthly_card", "com.game.monthly_card", "Monthly Card", 4.99, "USD");
    }

    public static void putProduct(String goodsId, String channelGoodsId, String name, double price, String currency) {
        synchronized (products) {
            products.put(goodsId, new Product(goodsId, channelGoodsId, name, price, currency));
        }
    }

    /**
     * Product list: the entries for the comma-joined goodsIds that the server sells (all of them
     * for none asked).
     */
    private static JSONObject productList(Map<String, String> params) {
        List<String> asked = new ArrayList<>();
        if (!isEmpty(params.get("goodsIds"))) {
            for (String id : params.get("goodsIds").split(",")) {
                asked.add(id.trim());
            }
        }
        try {
            org.json.JSONArray list = new org.json.JSONArray();
            synchronized (products) {
                for (Product product : products.values()) {
                    if (!asked.isEmpty() && !asked.contains(product.goodsId)) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("goodsId", product.goodsId);
                    item.put("channelGoodsId", product.channelGoodsId);
                    item.put("name", product.name);
                    item.put("desc", product.name);
                    item.put("price", product.price);
                    item.put("currency", product.currency);
                    list.put(item);
                }
            }
            return success(list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates an SDK order for a logged-in account's order (cpOrder) of a product it sells.
     */
    private static JSONObject createOrder(Map<String, String> params) {
        Account account = isEmpty(params.get("access_token")) ? null : accountsByToken.get(params.get("access_token"));
        if (account == null) {
            return result(2, "access token is not valid");
        }
        if (isEmpty(params.get("cpOrder"))) {
            return result(1, "cpOrder is required");
        }
        Product product;
        synchronized (products) {
            product = isEmpty(params.get("goodsId")) ? null : products.get(params.get("goodsId"));
        }
        if (product == null) {
            return result(3, "unknown goods: " + params.get("goodsId"));
        }
        String orderNum = "SDK" + String.format("%08d", nextOrder.getAndIncrement());
        orders.put(orderNum, new Order(orderNum, account.cuid, params.get("cpOrder"), product));
        try {
            JSONObject data = new JSONObject();
            data.put("orderNum", orderNum);
            data.put("goodsId", product.goodsId);
            data.put("channelGoodsId", product.channelGoodsId);
            data.put("price", String.valueOf(product.price));
            data.put("currencyCode", product.currency);
            return success(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Receipt report: a signed purchase of the product of a known, unpaid order (its
     * obfuscatedProfileId), with a purchase token not reported before, pays that order. Every
     * report is kept, with the answer it got.
     */
    private static JSONObject reportReceipt(Map<String, String> params) {
        JSONObject answer;
        String token = "";
        String orderNum = "";
        try {
            JSONObject purchase = new JSONObject(params.get("originalJson") == null ? "" : params.get("originalJson"));
            token = purchase.optString("purchaseToken", purchase.optString("token"));
            orderNum = purchase.optString("obfuscatedProfileId");
            String productId = purchase.optString("productId");
            if (productId.isEmpty() && purchase.optJSONArray("productIds") != null) {
                productId = purchase.optJSONArray("productIds").optString(0);
            }
            Order order = orders.get(orderNum);
            if (isEmpty(params.get("signature"))) {
                answer = result(1, "signature is required");
            } else if (token.isEmpty() || purchase.optInt("purchaseState", 1) != 0) {
                answer = result(1, "not a completed purchase");
            } else if (order == null) {
                answer = result(4, "unknown order: " + orderNum);
            } else if (!order.product.channelGoodsId.equals(productId)) {
                answer = result(4, "the purchase is not the order's product");
            } else {
                synchronized (order) {
                    if (order.paid || !reportedTokens.add(token)) {
                        answer = result(5, "receipt already reported");
                    } else {
                        order.paid = true;
                        answer = result(0, "success");
                    }
                }
            }
        } catch (JSONException e) {
            answer = result(1, "originalJson is not a purchase: " + e.getMessage());
        }
        try {
            JSONObject record = new JSONObject();
            record.put("orderNum", orderNum);
            record.put("purchaseToken", token);
            record.put("code", answer.getInt("code"));
            synchronized (receipts) {
                receipts.add(record);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /** The receipt reports received, oldest first: orderNum, purchaseToken and the answer's code. */
    public static List<JSONObject> receipts() {
        synchronized (receipts) {
            return new ArrayList<>(receipts);
        }
    }

    /** True once a receipt paid the SDK order. */
    public static boolean isPaid(String orderNum) {
        Order order = orders.get(orderNum);
        return order != null && order.paid;
    }

    /** Forgets every order and receipt report. */
    public static void clearPay() {
        orders.clear();
        reportedTokens.clear();
        synchronized (receipts) {
            receipts.clear();
        }
    }

    /** The account login type of a Twitter sign-in. */
    private static final int LOGIN_TYPE_TWITTER = 17;
    /** The account each Twitter user id signs in to (made by the first login, or bound). */
    private static final Map<Long, Account> accountsByTwitter = new ConcurrentHashMap<>();

    /**
     * Twitter login: the access token must be one Twitter issued for that user (the OAuth
     * stand-in is asked, as the real server asks Twitter). The Twitter user's account (a bound
     * account, or one made on the first login) gets a new access token.
     */
    private static JSONObject twitterLogin(Map<String, String> params) {
        String projectId = params.get("projectId");
        long userId;
        try {
            userId = Long.parseLong(params.get("twitterUserId"));
        } catch (NumberFormatException e) {
            return result(1, "twitterUserId is required");
        }
        if (isEmpty(projectId)) {
            return result(1, "projectId is required");
        }
        if (!TwitterServer.isIssued(params.get("twitterToken"), params.get("twitterSecret"), userId)) {
            return result(3, "Twitter token is not valid");
        }
        Account account = accountsByTwitter.computeIfAbsent(userId, key -> new Account(nextAccountId.getAndIncrement()));
        String screenName = params.get("twitterScreenName");
        return signIn(account, isEmpty(screenName) ? account.username : screenName, LOGIN_TYPE_TWITTER);
    }

    /**
     * Twitter bind: under a valid access token, a Twitter user Twitter vouches for is bound to
     * that account; a Twitter user bound to another account is refused.
     */
    private static JSONObject twitterBind(Map<String, String> params) {
        Account account = isEmpty(params.get("access_token")) ? null : accountsByToken.get(params.get("access_token"));
        if (account == null) {
            return result(2, "access token is not valid");
        }
        long userId;
        try {
            userId = Long.parseLong(params.get("twitterUserId"));
        } catch (NumberFormatException e) {
            return result(1, "twitterUserId is required");
        }
        if (!TwitterServer.isIssued(params.get("twitterToken"), params.get("twitterSecret"), userId)) {
            return result(3, "Twitter token is not valid");
        }
        Account previous = accountsByTwitter.putIfAbsent(userId, account);
        if (previous != null && previous != account) {
            return result(4, "this Twitter account is bound to another account");
        }
        return result(0, "success");
    }

    /** The account (cuid) a Twitter user signs in to, or null. */
    public static String twitterAccount(long twitterUserId) {
        Account account = accountsByTwitter.get(twitterUserId);
        return account == null ? null : account.cuid;
    }

    /**
     * A code-0 answer carrying data.
     */
    static JSONObject success(Object data) throws JSONException {
        JSONObject json = result(0, "success");
        json.put("data", data);
        return json;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The share platforms the server offers, by their keys in the answer. */
    private static final String[] SHARE_PLATFORMS = {"x", "facebook", "ins", "tiktok", "kakaostory"};

    /**
     * Share platforms under a valid access token: every platform enabled, each with its icon under
     * the request's game id.
     */
    private static JSONObject sharePlatforms(Map<String, String> params) {
        if (isEmpty(params.get("access_token")) || !accountsByToken.containsKey(params.get("access_token"))) {
            return result(2, "access token is not valid");
        }
        String gameId = params.get("gameId");
        if (isEmpty(gameId)) {
            return result(1, "gameId is required");
        }
        try {
            JSONObject data = new JSONObject();
            for (String name : SHARE_PLATFORMS) {
                JSONObject platform = new JSONObject();
                platform.put("enabled", true);
                platform.put("iconUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/" + gameId + "/" + name + ".png");
                data.put(name, platform);
            }
            return success(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
