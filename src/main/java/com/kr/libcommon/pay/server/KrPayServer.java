/*
 * Each public method builds its own parameter map of string values and passes it to post, which
 * adds the access token, packs the map with HttpsParam and sends it through ApiService. The parsed
 * answer is checked on the main thread. A null body, or an answer whose code is not 0, goes to
 * onError; an answer with code 0 goes to onSuccess. Transport failures reach onError with the
 * response's message.
 */
package com.kr.libcommon.pay.server;

import com.kr.libcommon.model.BaseResult;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.QueryProductResult;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.JsonCallback;
import com.kr.sdk.newwork.HttpsParam;

import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * The SDK server's pay requests: the product list, creating an order and reporting a store
 * receipt, under the logged-in access token. A CallBack hears onSuccess only for a code-0 answer,
 * on the main thread; anything else reaches onError with the reason.
 */
public class KrPayServer {
    public static final String PATH_PRODUCT_LIST = "sdkcom/v2/pay/product/list.lg";
    public static final String PATH_ORDER_CREATE = "sdkcom/v2/pay/order/create.lg";
    public static final String PATH_RECEIPT_REPORT = "sdkcom/v2/pay/receipt/report.lg";

    /**
     * The server's entries for these goods ids (all of its products for an empty list).
     */
    public static void queryProduct(List<String> goodsIds, CallBack<QueryProductResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // Both a null list and an empty list send "". Otherwise the ids are joined with commas, so
        // ["a","b"] goes out as "a,b".
        params.put("goodsIds", goodsIds == null ? "" : String.join(",", goodsIds));
        post(PATH_PRODUCT_LIST, params, QueryProductResult.class, callBack, QueryProductResult::getCode,
                QueryProductResult::getMsg);
    }

    /**
     * Creates the SDK order for the game's order, to be paid with this pay and channel.
     */
    public static void createOrder(OrderInfo orderInfo, String payName, String channelName,
                                   CallBack<OrderResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // Missing order fields are sent as "" rather than left out, so every one of these keys is
        // always present.
        params.put(HttpsParam.K_CP_ORDER, nonNull(orderInfo.getCpOrderId()));
        params.put("goodsId", nonNull(orderInfo.getProductId()));
        params.put("goodsName", nonNull(orderInfo.getGoodsName()));
        params.put("price", String.valueOf(orderInfo.getPrice()));
        params.put("currency", nonNull(orderInfo.getCurrency()));
        params.put("callbackUrl", nonNull(orderInfo.getCallbackUrl()));
        params.put("extraParams", nonNull(orderInfo.getExtraParams()));
        RoleInfo roleInfo = orderInfo.getRoleInfo();
        // roleId and the server id are only sent when the order carries role info; otherwise both
        // keys are absent.
        if (roleInfo != null) {
            params.put("roleId", nonNull(roleInfo.getRoleId()));
            params.put(HttpsParam.K_SERVER_ID, nonNull(roleInfo.getServerId()));
        }
        params.put("payName", payName);
        params.put("payChannel", channelName);
        post(PATH_ORDER_CREATE, params, OrderResult.class, callBack, OrderResult::getCode, OrderResult::getMsg);
    }

    /**
     * Reports a store purchase: its signature and the purchase JSON the store signed.
     */
    public static void reportReceipt(String signature, String originalJson, CallBack<BaseResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("signature", nonNull(signature));
        params.put("originalJson", nonNull(originalJson));
        post(PATH_RECEIPT_REPORT, params, BaseResult.class, callBack, BaseResult::getCode, BaseResult::getMsg);
    }

    /**
     * Each answer class brings its own code and msg getters as functions, since BaseResult,
     * OrderResult and QueryProductResult share no common type. post writes into the caller's map.
     */
    private static <T> void post(String path, HashMap<String, Object> params, Class<T> type, CallBack<T> callBack,
                                 ToIntFunction<T> code, Function<T, String> msg) {
        // The token is read when the request is sent, so it is the current login's token, or ""
        // when there is none. It is added after the caller's keys, so it replaces any value
        // already under that key.
        params.put(HttpsParam.K_ACCESS_TOKEN, nonNull(CommonManager.getInstance().getAccessToken()));
        ApiService.post(path).addParam(HttpsParam.packHttpParams(params)).execute(new JsonCallback<T>(type) {
            @Override
            public void onSuccess(ApiResponse<T> response) {
                T body = response.body;
                // Both the check and the callback run on the main handler, so listeners can touch
                // the UI. The body is taken from the response before posting.
                CommonManager.getInstance().getMainHandler().post(() -> {
                    if (body == null) {
                        callBack.onError("empty answer");
                    } else if (code.applyAsInt(body) != 0) {
                        // The reason is the code followed by the message, so code 1001 with msg
                        // "bad goods" becomes "1001 bad goods".
                        callBack.onError(code.applyAsInt(body) + " " + msg.apply(body));
                    } else {
                        callBack.onSuccess(body);
                    }
                });
            }

            @Override
            public void onError(ApiResponse<T> response) {
                // Network or parse failures carry only the response's message text.
                CommonManager.getInstance().getMainHandler().post(() -> callBack.onError(response.message));
            }
        });
    }

    /**
     * Turns a null into "" so that no parameter value is null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public interface CallBack<T> {
        void onSuccess(T result);

        void onError(String errorString);
    }
}
