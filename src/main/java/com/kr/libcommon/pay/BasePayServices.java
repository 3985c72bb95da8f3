package com.kr.libcommon.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.ProductInfo;
import com.kr.libcommon.model.QueryProductResult;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.LoadingDialog;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A pay channel's common part. pay creates the SDK order on the SDK server (its order number and
 * the store's product id, channelGoodsId) and hands it to the channel's orderWithChannel;
 * queryProduct gets the server's product list and hands it to queryProductByPayChannel. The
 * channel ends a payment with callbackSuccess or callbackFailed, which tell the game's pay
 * listener.
 */
public abstract class BasePayServices {
    private static final String TAG = "BasePayServices";
    /** A failure tip with this text is not shown to the user. */
    public static final String FLAG_DO_NOT_SHOW_TOAST = "FLAG_DO_NOT_SHOW_TOAST";
    private static final String BIZ_PAY = "Pay";

    protected Activity mActivity;
    /** The SDK order number of the running payment. */
    protected String mOrderNum;
    /** The game's order of the running payment. */
    protected OrderInfo mOrderInfo;
    /** The product of the running payment as the server priced it. */
    protected OrderResult.Data mPropInfo;
    protected String mPayFailedTips;
    protected String mNetworkFailedTips;

    private LoadingDialog mLoadingDialog;

    public void init(Activity activity) {
        mActivity = activity;
        mPayFailedTips = ResourcesUtil.getString(activity, "kr_pay_failed_tips");
        mNetworkFailedTips = ResourcesUtil.getString(activity, "kr_pay_network_failed_tips");
    }

    public void onActivityStart(Context context) {
    }

    public void onSdkInitSuccess() {
    }

    public void onSdkRoleLogin() {
    }

    protected void onPayBefore() {
    }

    /**
     * Pays for the game's order. The loading screen and the "Pay" focus hold stay until the
     * payment ends.
     */
    public void pay(Activity activity, OrderInfo orderInfo) {
        if (activity != null) {
            mActivity = activity;
        }
        mOrderInfo = orderInfo;
        mOrderNum = null;
        mPropInfo = null;
        onPayBefore();
        holdPayFocus();
        showLoadingDialog();
        PayTypeResult.Data.PayType payType = new PayTypeResult.Data.PayType(getPayName(), getChannelName());
        KrPayServer.createOrder(orderInfo, payType.getPayName(), payType.getChannelName(),
                new KrPayServer.CallBack<OrderResult>() {
                    @Override
                    public void onSuccess(OrderResult result) {
                        OrderResult.Data data = result.getData();
                        if (data == null) {
                            callbackFailed("The order answer has no data. " + result.getMsg(), result.getCode(),
                                    mPayFailedTips);
                            return;
                        }
                        mOrderNum = data.getOrderNum();
                        mPropInfo = data;
                        CpLogger.i(TAG, "order created: " + mOrderNum + " for " + data.getChannelGoodsId());
                        orderWithChannel(result, payType);
                    }

                    @Override
                    public void onError(String errorString) {
                        callbackFailed("Creating the order failed: " + errorString, -1, mPayFailedTips);
                    }
                });
    }

    /**
     * The server's products for these goods ids, as the channel prices them.
     */
    public void queryProduct(List<String> goodsId, IQueryProductListener productListener) {
        KrPayServer.queryProduct(goodsId, new KrPayServer.CallBack<QueryProductResult>() {
            @Override
            public void onSuccess(QueryProductResult result) {
                queryProductByPayChannel(result, productListener);
            }

            @Override
            public void onError(String errorString) {
                CpLogger.e(TAG, "query product failed: " + errorString);
                productListener.onFailed(errorString);
            }
        });
    }

    /** Pays the created order with the channel's store. */
    public abstract void orderWithChannel(OrderResult result, PayTypeResult.Data.PayType payType);

    /** Prices the server's products with the channel's store and answers the listener. */
    protected abstract void queryProductByPayChannel(QueryProductResult result, IQueryProductListener listener);

    public abstract String getPayName();

    public abstract String getChannelName();

    /**
     * Answers the listener with the server's products as the server gave them.
     */
    protected void callbackQueryProductSuccess(QueryProductResult result, IQueryProductListener listener) {
        List<ProductInfo> list = new ArrayList<>();
        if (result.getData() != null) {
            for (QueryProductResult.Data data : result.getData()) {
                ProductInfo productInfo = new ProductInfo();
                productInfo.setGoodsId(data.getGoodsId());
                productInfo.setName(data.getName());
                productInfo.setDesc(data.getDesc());
                productInfo.setPrice(data.getPrice());
                productInfo.setCurrency(data.getCurrency());
                list.add(productInfo);
            }
        }
        listener.onSuccess(list);
    }

    /**
     * Ends the payment as failed: msg is the user's tip (not shown when it is
     * FLAG_DO_NOT_SHOW_TOAST), debugMessage goes to the game. The game's listener hears the game's
     * order id.
     */
    protected void callbackFailed(String debugMessage, int errorCode, String msg) {
        CpLogger.e(TAG, "pay failed, code:" + errorCode + " " + debugMessage);
        endPay();
        if (!TextUtils.isEmpty(msg) && !FLAG_DO_NOT_SHOW_TOAST.equals(msg)) {
            ToastUitl.showShort(msg);
        }
        String cpOrderId = mOrderInfo == null ? "" : mOrderInfo.getCpOrderId();
        KrListenerManager.getInstance().notifyPayFailed(cpOrderId, debugMessage);
    }

    /**
     * Ends the payment as paid: the game's listener hears the SDK order number, its own order id
     * and its extra params.
     */
    protected void callbackSuccess() {
        CpLogger.i(TAG, "pay success, order:" + mOrderNum);
        endPay();
        String cpOrderId = mOrderInfo == null ? "" : mOrderInfo.getCpOrderId();
        String extras = mOrderInfo == null || mOrderInfo.getExtraParams() == null ? "" : mOrderInfo.getExtraParams();
        KrListenerManager.getInstance().notifyPaySuccess(mOrderNum, cpOrderId, extras);
    }

    private void endPay() {
        dismissLoadingDialog();
        GameFocusManagerV2.getInstance().decreaseBizCount(BIZ_PAY);
    }

    /**
     * With the new client focus on (and not turned off for pay), the window changes the payment's
     * own screens cause are not reported to the game while it runs.
     */
    private void holdPayFocus() {
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        if (data != null && data.getClientSwitch().useNewClientFocus
                && !data.getClientSwitch().disableNewClientFocusForUnionChannelPay) {
            GameFocusManagerV2.getInstance().increaseBizCount(BIZ_PAY);
        }
    }

    private void showLoadingDialog() {
        if (ContextUtil.checkActivityDead(mActivity)) {
            return;
        }
        dismissLoadingDialog();
        mLoadingDialog = new LoadingDialog(mActivity);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }
}
