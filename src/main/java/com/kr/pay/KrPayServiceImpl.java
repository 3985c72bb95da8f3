/*
 * Connects to Google Play Billing and runs the store side of the SDK's pay flow: it prices server
 * goods, starts a purchase tagged with the SDK order number, and turns each purchase into a server
 * receipt report followed by a consume. Purchases reach handlePurchase two ways: the update
 * listener during a live payment, which also sends the pay result, and queryPurchases scans from
 * setup, lifecycle and SDK hooks, which only report and consume. All calls share one
 * BillingClient. Any call that finds it not ready starts connectGP, and a successful setup runs a
 * fresh scan.
 */
package com.kr.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.libcommon.model.BaseResult;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.ProductInfo;
import com.kr.libcommon.model.QueryProductResult;
import com.kr.libcommon.pay.BasePayServices;
import com.kr.libcommon.pay.KrPayHelper;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.pay.database.view.OrderQueryDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KrPayServiceImpl extends BasePayServices {

    private static final String TAG = "KrPayServiceImpl";
    /**
     * Built once by initBillingClient and shared by every query, launch and consume call;
     * connectGP and isBillingClientNotAvailable read it, so init must run before any of them.
     */
    private BillingClient mBillingClient = null;

    private static final long DELAY_RETRY_CONNECT = 3 * 1000;
    /**
     * Together with the 3000 ms delay this allows up to 20 automatic reconnects after disconnects,
     * roughly 60 seconds of retries.
     */
    private static final int MAX_RETRY_CONNECT = 20;
    /**
     * Grows by one per disconnect callback. Once it reaches MAX_RETRY_CONNECT the disconnect
     * callback stops scheduling reconnects, though connectGP is still reached from the other paths
     * that find the client not ready.
     */
    private int mCountRetry = 0;
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 待处理提示框 */
    private OrderQueryDialog mPendingDialog;
    /** 待处理提示框关闭后的回调是否来自用户主动关闭 */
    private boolean dismissPendingDialogByUser = true;

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // The client must exist before connectGP, which reads its connection state right away.
        initBillingClient();
        connectGP();
    }

    /**
     * 初始化 BillingClient
     */
    private void initBillingClient() {
        // A repeat init keeps the existing client and its purchase listener, so only one listener
        // ever receives purchase updates.
        if (mBillingClient != null) {
            return;
        }
        BillingClient.Builder builder = BillingClient.newBuilder(AppGlobals.getApplication());
        builder.setListener(new KrPurchasesUpdatedListener());
        // Enables pending one-time purchases, which is why handlePurchase has to handle the
        // PENDING state.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        mBillingClient = builder.build();
    }

    /**
     * 链接GP
     */
    private void connectGP() {
        int state = mBillingClient.getConnectionState();
        // Calls from many paths, such as hooks, queries and consume failures, return here, so a
        // second connection is never started while one is up or in progress.
        if (state == BillingClient.ConnectionState.CONNECTED
                || state == BillingClient.ConnectionState.CONNECTING) {
            return;
        }
        CpLogger.i(TAG, "KrPay-startConnection Billing");
        try {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    CpLogger.i(TAG, "KrPay-onBillingServiceDisconnected");
                    if (mCountRetry < MAX_RETRY_CONNECT) {
                        mCountRetry++;
                        // Retries via the main-thread handler after 3 s. Each retry passes back
                        // through the CONNECTED/CONNECTING guard above.
                        mHandler.postDelayed(KrPayServiceImpl.this::connectGP, DELAY_RETRY_CONNECT);
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                        CpLogger.i(TAG, "KrPay-onBillingSetupFinished success , code:" + responseCode);
                        // A successful setup scans owned purchases, so anything left unreported or
                        // unconsumed while disconnected is picked up now.
                        queryPurchases();
                    } else {
                        CpLogger.i(TAG, "KrPay-onBillingSetupFinished failed , code:" + responseCode);
                    }
                }
            });
        } catch (Exception e) {
            // A failed startConnection is only printed. No retry is scheduled from here, so the
            // next call that finds the client not ready reconnects.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStart(Context context) {
        CpLogger.i(TAG, "onActivityStart");
        // Each of these hooks triggers a scan, so leftover purchases are retried at activity
        // start, SDK init, role login, before a payment and on product queries.
        queryPurchases();
    }

    @Override
    public void onSdkInitSuccess() {
        CpLogger.i(TAG, "onSdkInitSuccess");
        queryPurchases();
    }

    @Override
    public void onSdkRoleLogin() {
        CpLogger.i(TAG, "onSdkRoleLogin");
        queryPurchases();
    }

    @Override
    protected void onPayBefore() {
        CpLogger.i(TAG, "onPayBefore");
        queryPurchases();

    }

    @Override
    public void queryProduct(List<String> goodsId, IQueryProductListener productListener) {
        super.queryProduct(goodsId, productListener);
        queryPurchases();
    }

    /**
     * 查询当前的订单信息
     */
    public void queryPurchases() {
        // The attempt event is sent before any check, so each get_paybill is followed by either a
        // fail or a succ event.
        EventsReportedUtil.getInstance().get_paybill();
        if (isBillingClientNotAvailable()) {
            CpLogger.i(TAG, "queryPurchases BillingClientNotAvailable");
            EventsReportedUtil.getInstance().get_paybill_fail(
                    String.valueOf(mBillingClient.getConnectionState()),
                    "BillingClient is not ready when queryReceipt");
            // Starts a reconnect and gives up this scan. The setup callback will run
            // queryPurchases itself once connected.
            connectGP();
            return;
        }
        // No reconnect or retry here. onSdkInitSuccess calls queryPurchases again once the SDK is
        // ready.
        if (!PluginUtils.getInstance().isInitialed()) {
            CpLogger.i(TAG, "queryPurchases not initialed");
            EventsReportedUtil.getInstance().get_paybill_fail(
                    String.valueOf(mBillingClient.getConnectionState()),
                    "SDK is not init when queryReceipt");
            return;
        }
        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        // Only one-time (INAPP) products are scanned; subscriptions are not looked at.
        builder.setProductType(BillingClient.ProductType.INAPP);
        QueryPurchasesParams params = builder.build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                CpLogger.i(TAG, "queryPurchases billingResult.responseCode: " + billingResult.getResponseCode() +
                        " billingResult.getDebugMessage: " + billingResult.getDebugMessage());
                EventsReportedUtil.getInstance().get_paybill_fail(
                        String.valueOf(billingResult.getResponseCode()),
                        billingResult.getDebugMessage());
                return;
            }
            EventsReportedUtil.getInstance().get_paybill_succ();
            if (list == null || list.isEmpty()) {
                CpLogger.i(TAG, "KrPay-queryPurchasesAsync , list is empty");
                return;
            }
            CpLogger.i(TAG, "KrPay-queryPurchasesAsync , list.size:" + list.size());
            for (Purchase purchase : list) {
                // false means these are scanned purchases: they are reported and consumed, but no
                // pay result is sent to the caller.
                handlePurchase(purchase, false);
            }
        });
    }

    @Override
    public void orderWithChannel(OrderResult result, PayTypeResult.Data.PayType payType) {
        // Checks run in order: the store product id from the server, then the inherited SDK order
        // number, then client readiness. Each failure ends the order with a failure callback.
        String channelGoodsId = result.getData().getChannelGoodsId();
        if (TextUtils.isEmpty(channelGoodsId)) {
            callbackFailed("ChannelGoodsId witch from service is empty." + result.getMsg(),
                    result.getCode(),
                    mPayFailedTips);
            return;
        }
        if (TextUtils.isEmpty(mOrderNum)) {
            callbackFailed("orderNum witch from service is empty.",
                    -1,
                    mPayFailedTips);
            return;
        }
        if (isBillingClientNotAvailable()) {
            // The reconnect starts, but this order still fails at once with the network tips; the
            // user has to pay again after the client connects.
            connectGP();
            callbackFailed("BillingClient is not ready when queryProductDetail.",
                    mBillingClient.getConnectionState(),
                    mNetworkFailedTips);
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(channelGoodsId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        productList.add(product);
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // Asynchronous. mOrderNum is read when the callback runs, not when the query was sent.
        mBillingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
            int code = billingResult.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                callbackFailed("BillingClient query product failed. code = " + code + " " + billingResult.getDebugMessage(), code,
                        mPayFailedTips);
                return;
            }
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (productDetailsList.isEmpty()) {
                callbackFailed("No products were matched on Google Play.", -1,
                        mPayFailedTips);
                return;
            }
            //这里直接取下标0，0就是匹配的结果
            launchBillingFlow(productDetailsList.get(0), mOrderNum);
        });
    }

    /**
     * Starts the store purchase UI for one product on the inherited activity. Its outcome arrives
     * later in KrPurchasesUpdatedListener, not as a return value.
     */
    private void launchBillingFlow(ProductDetails productDetails, String orderNum) {
        if (isBillingClientNotAvailable()) {
            connectGP();
            callbackFailed("BillingClient is not ready when launchBillingFlow.",
                    mBillingClient.getConnectionState(),
                    mNetworkFailedTips);
            return;
        }
        if (productDetails == null) {
            callbackFailed("ProductDetails is null.", -1, mPayFailedTips);
            return;
        }
        if (mActivity == null) {
            callbackFailed("Activity is null when launchBillingFlow.", -1, mPayFailedTips);
            return;
        }
        BillingFlowParams.ProductDetailsParams productDetailsParams
                = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        List<BillingFlowParams.ProductDetailsParams> dataList = new ArrayList<>();
        dataList.add(productDetailsParams);
        String obfuscatedProfileId = orderNum;
        BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setObfuscatedAccountId("SDKOrder")
                .setProductDetailsParamsList(dataList)
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingParams);
        // Sent right after the launch call, whatever code it returned.
        EventsReportedUtil.getInstance().pay_store(mOrderInfo, mOrderNum, "google");
        int code = billingResult.getResponseCode();
        //launchBillingFlow 只是启动购买流程，支付结果由 onPurchasesUpdated 回调，这里只处理启动失败
        if (code != BillingClient.BillingResponseCode.OK) {
            callbackFailed("launchBillingFlow failed. code:" + code + " " + billingResult.getDebugMessage(), code,
                    mPayFailedTips);
        }
    }

    /**
     * 处理 Purchase，在支付之前，掉单，getPurchases都有可能触发该方法
     *
     * @param purchase     当前需要地处理的订单信息
     * @param needCallback 是否需要支付回调。如果确定是在支付过程中发生的订单，则需要回调支付结果，
     *                     否则一律不需要回调支付结果, false 代表非支付中流程，true 支付中流程
     */
    private void handlePurchase(Purchase purchase, boolean needCallback) {
        // PURCHASED leads to reportPurchase, which consumes after the server accepts, plus a
        // success callback in the pay flow. PENDING is neither reported nor consumed, and in the
        // pay flow shows the pending dialog instead of a result. Any other state fails only in the
        // pay flow. Order events fire only for the running order.
        int purchaseState = purchase.getPurchaseState();
        CpLogger.i(TAG, "KrPay-handlePurchase , purchaseState:" + purchaseState);
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (isCurrentOrder(purchase)) {
                EventsReportedUtil.getInstance().pay_store_succ(mOrderInfo, mOrderNum, "google");
            }
            // Reporting starts before callbackSuccess, and the success callback does not wait for
            // the report's outcome.
            reportPurchase(purchase);
            if (needCallback) {
                callbackSuccess();
            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            if (isCurrentOrder(purchase)) {
                EventsReportedUtil.getInstance().pay_store_fail(mOrderInfo,
                                                                mOrderNum,
                                                                "google",
                                                                String.valueOf(purchaseState),
                                                                "PENDING");
            }
            // 当订单处于 PENDING 阶段时，这里需要告诉用户。即使是支付过程中的，也无需走支付回调
            if (needCallback) {
                showPendingDialog();
            }
        } else {
            // UNSPECIFIED_STATE
            if (isCurrentOrder(purchase)) {
                EventsReportedUtil.getInstance().pay_store_fail(mOrderInfo,
                                                                mOrderNum,
                                                                "google",
                                                                String.valueOf(purchaseState),
                                                                "unknown");
            }
            if (needCallback) {
                callbackFailed("onPurchasesUpdated but purchaseState is UNSPECIFIED.",
                        purchaseState, mPayFailedTips);
            }
        }
    }

    /**
     * 消耗该订单，只有当 Purchase 的状态为 {@link Purchase.PurchaseState#PURCHASED} 状态下，才能调用{@link ConsumeParams}去消耗
     *
     * @param purchase 当前的订单
     */
    private void consumePurchase(Purchase purchase) {
        // If the client is not ready the purchase stays unconsumed. The setup after reconnecting
        // scans it again, so it is reported and consumed on that pass.
        EventsReportedUtil.getInstance().sdkPurchaseOrder();
        if (isBillingClientNotAvailable()) {
            connectGP();
            return;
        }
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams params = builder.build();
        CpLogger.i(TAG, "start consumeReceipt receipt purchaseToken: " + purchase.getPurchaseToken());
        mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                CpLogger.i(TAG, "KrPay-consume receipt success.");
                EventsReportedUtil.getInstance().sdkPurchaseOrderSucc();
            } else {
                // Only a disconnect triggers a reconnect. Other failures are just logged and
                // reported, and the still-owned purchase is found again by the next queryPurchases
                // scan.
                if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    connectGP();
                }
                String tips = "consume failed. code:" + responseCode + " " + billingResult.getDebugMessage();
                CpLogger.i(TAG, "KrPay-" + tips);
                EventsReportedUtil.getInstance().sdkPurchaseOrderFail(String.valueOf(responseCode),
                                                                      billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 上报 {@link Purchase} 的签名和原始数据到服务器，上报成功后消耗该订单
     */
    private void reportPurchase(Purchase purchase) {
        if (checkIsPoints(purchase.getOriginalJson()) && !KrImp.getInstance().isLogined()) {
            CpLogger.i(TAG, "KrPay-reportReceipt isPointReceipt and not login");
            return;
        }
        // Only the purchase of the running order sends submit_paybill; scanned older purchases are
        // reported silently.
        if (isCurrentOrder(purchase)) {
            EventsReportedUtil.getInstance().submit_paybill(mOrderInfo,
                                                            mOrderNum,
                                                            "google");
        }
        KrPayServer.reportReceipt(purchase.getSignature(),
                purchase.getOriginalJson(),
                new KrPayServer.CallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        CpLogger.i(TAG, "KrPay-report receipt success");
                        EventsReportedUtil.getInstance().submit_paybill_succ();
                        // Consuming only after the server accepts keeps an unreported purchase in
                        // the owned list, so a failed report is retried by later scans.
                        consumePurchase(purchase);
                    }

                    @Override
                    public void onError(String errorString) {
                        CpLogger.i(TAG, "KrPay-report receipt failed." + errorString);
                        // The server error carries no code here, so -1 is sent with the message.
                        EventsReportedUtil.getInstance().submit_paybill_fail(String.valueOf(-1),
                                                                             errorString);
                    }
                });
    }

    @Override
    protected void queryProductByPayChannel(QueryProductResult result, IQueryProductListener listener) {
        // Each failure path in this method returns the server's result unchanged via
        // callbackQueryProductSuccess, so the caller still gets the goods list, just without store
        // names or prices.
        if (isBillingClientNotAvailable()) {
            CpLogger.e(TAG, "queryProductByPayChannel error:Billing client not ready.");
            callbackQueryProductSuccess(result, listener);
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (QueryProductResult.Data productInfo : result.getData()) {
            String channelGoodsId = productInfo.getChannelGoodsId();
            // Goods with no store product id are left out of the query. If all are empty, the
            // server list is returned as is.
            if (TextUtils.isEmpty(channelGoodsId)) {
                continue;
            }
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(channelGoodsId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }
        if (productList.isEmpty()) {
            CpLogger.e(TAG, "queryProductByPayChannel error:Product list for query is empty.");
            callbackQueryProductSuccess(result, listener);
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        mBillingClient.queryProductDetailsAsync(params, (billingResult, queryProductDetailsResult) -> {
            int code = billingResult.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                String errorMsg = "BillingClient query product failed. code = " + code + " " + billingResult.getDebugMessage();
                CpLogger.e(TAG, "queryProductByPayChannel error:" + errorMsg);
                callbackQueryProductSuccess(result, listener);
                return;
            }
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                CpLogger.e(TAG, "queryProductByPayChannel error:No products were matched on Google Play.");
                callbackQueryProductSuccess(result, listener);
                return;
            }
            List<ProductInfo> productInfoList = new ArrayList<>();
            for (ProductDetails productDetails : productDetailsList) {
                String goodsId = "";
                // Maps each store product back to the server goodsId by its channel id; the first
                // match wins. Store products with no match are dropped.
                for (QueryProductResult.Data data : result.getData()) {
                    String channelGoodsId = data.getChannelGoodsId();
                    if (TextUtils.equals(productDetails.getProductId(), channelGoodsId)) {
                        goodsId = data.getGoodsId();
                        break;
                    }
                }
                if (TextUtils.isEmpty(goodsId)) {
                    continue;
                }
                ProductInfo productInfo = new ProductInfo();
                productInfo.setGoodsId(goodsId);
                productInfo.setName(productDetails.getName());
                productInfo.setDesc(productDetails.getDescription());
                ProductDetails.OneTimePurchaseOfferDetails otpOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (otpOfferDetails != null) {
                    // Micros to major units, rounded half-up to two places: 4990000 becomes 4.99,
                    // and 1234567 becomes 1.234567 and then 1.23.
                    BigDecimal price = BigDecimal.valueOf(otpOfferDetails.getPriceAmountMicros() / 1000000.0)
                            .setScale(2, RoundingMode.HALF_UP);
                    productInfo.setPrice(price.doubleValue());
                    productInfo.setCurrency(otpOfferDetails.getPriceCurrencyCode());
                    // Overwritten by each product that has an offer, so the last such product's
                    // currency stays stored.
                    KrPayHelper.INSTANCE.setStoreCurrency(otpOfferDetails.getPriceCurrencyCode());
                }
                productInfoList.add(productInfo);
            }
            CpLogger.i(TAG, "callback cp query product success");
            // Only products matched to server goods are passed on, and the list can be empty if
            // none matched.
            listener.onSuccess(productInfoList);
        });
    }

    private class KrPurchasesUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            @BillingClient.BillingResponseCode int code = billingResult.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancel is reported with the FLAG_DO_NOT_SHOW_TOAST string in place of the
                    // tips text, so it is told apart from real errors.
                    callbackFailed("USER_CANCELED", code, "FLAG_DO_NOT_SHOW_TOAST");
                } else {
                    String tips = "Error code:" + code + " " + billingResult.getDebugMessage();
                    callbackFailed(tips,
                            code,
                            mPayFailedTips);
                }
                return;
            }
            if (list == null || list.isEmpty()) {
                return;
            }
            CpLogger.i(TAG, "KrPay-onPurchasesUpdated , purchases.size:" + list.size());
            for (Purchase purchase : list) {
                // true because these purchases come from the live billing flow, so each one also
                // sends a pay result.
                handlePurchase(purchase, true);
            }
        }
    }

    /**
     * 根据 {@link Purchase#getOriginalJson()} 判断该订单是否不是通过 {@link #launchBillingFlow(ProductDetails, String)} 发起的。<br>
     * "obfuscatedProfileId" 会在 {@link BillingFlowParams} 中设置，原始数据中不存在该值时返回 true；解析失败时返回 false
     */
    private boolean checkIsPoints(String originalJson) {
        // Because a parse failure leaves false, a purchase with unreadable JSON is treated as
        // carrying a profile id, and reportPurchase goes on to report it.
        boolean isPoints = false;
        CpLogger.i(TAG, "KrPay-checkIsPoints originalJson: " + originalJson);
        try {
            JSONObject jsonObject = new JSONObject(originalJson);
            if (!jsonObject.has("obfuscatedProfileId")) {
                isPoints = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CpLogger.e(TAG, "KrPay-checkIsPoints exception" + e.getMessage());
        }
        return isPoints;
    }

    /**
     * True when the purchase was bought for the running order (its obfuscatedProfileId is the SDK
     * order number), so the order's pay events are sent only for it and not for scanned purchases
     * of earlier orders.
     */
    private boolean isCurrentOrder(Purchase purchase) {
        // With no running order, no purchase counts as current, so scans send no order events.
        if (mOrderInfo == null || TextUtils.isEmpty(mOrderNum)) {
            return false;
        }
        try {
            // optString gives an empty string for a missing key, which cannot equal the non-empty
            // mOrderNum checked above.
            return mOrderNum.equals(new JSONObject(purchase.getOriginalJson()).optString("obfuscatedProfileId"));
        } catch (JSONException e) {
            return false;
        }
    }

    private void showPendingDialog() {
        if (mActivity == null || mOrderInfo == null) {
            return;
        }
        // A new dialog is built for each pending purchase in the pay flow; dismissPendingDialog
        // closes only the latest one.
        mPendingDialog = new OrderQueryDialog(mActivity);
        mPendingDialog.setDismissCallback(new OrderQueryDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                // A user close lowers the "Pay" focus count. A close from dismissPendingDialog
                // sets the flag false first, so the count is left alone. The flag is then reset to
                // true for the next dialog.
                dismissLoadingDialog();
                if (dismissPendingDialogByUser) {
                    GameFocusManagerV2.getInstance().decreaseBizCount("Pay");
                }
                dismissPendingDialogByUser = true;
            }
        });
        // Currency code and price are joined with no separator, so USD and 4.99 give "USD4.99".
        String price = mPropInfo.getCurrencyCode() + mPropInfo.getPrice();
        mPendingDialog.setOrderNumber(mOrderInfo.getCpOrderId())
                .setPrice(price)
                .setProductName(mOrderInfo.getGoodsName())
                .addStack()
                .show();
    }

    private void dismissPendingDialog() {
        if (mPendingDialog != null) {
            // Set before closing so the dismiss callback can tell this close apart from one by the
            // user.
            dismissPendingDialogByUser = false;
            mPendingDialog.closeDialog();
        }
    }

    private boolean isBillingClientNotAvailable() {
        // The client counts as usable only when it reports ready and its state is CONNECTED;
        // either check failing sends callers to connectGP.
        return !mBillingClient.isReady() || mBillingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED;
    }

    @Override
    protected void callbackFailed(String debugMessage, int errorCode, String msg) {
        super.callbackFailed(debugMessage, errorCode, msg);
        // Each pay result, success or failure, also closes any pending dialog. It is posted to the
        // UI thread because results may arrive from billing callbacks.
        ThreadManager.runOnUiThread(this::dismissPendingDialog);
    }

    @Override
    protected void callbackSuccess() {
        super.callbackSuccess();
        ThreadManager.runOnUiThread(this::dismissPendingDialog);
    }

    @Override
    public String getPayName() {
        return "GooglePlayPay";
    }

    @Override
    public String getChannelName() {
        return KrPayConstants.CHANNEL_NAME;
    }

    interface QueryPurchasesListener {
        void onPurchasesList(List<Purchase> purchases);
    }
}
