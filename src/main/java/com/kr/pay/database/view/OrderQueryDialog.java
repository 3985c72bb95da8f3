/*
 * Shows a pending payment's order number, price and product in a dialog that a tap outside does
 * not close. initView reads the three fields once and writes them into the text views, so values
 * set after it has run do not appear. The constructor installs a dismiss listener that forwards
 * every dismissal to whichever DismissCallback is set at that moment. The setters return this so
 * they can be chained with addStack.
 */
package com.kr.pay.database.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ResourcesUtil;

/**
 * Tells the user a payment is pending at the store: the game's order id, the price and the
 * product. Its close button and back close it; every close, by the user or by closeDialog, ends in
 * the DismissCallback.
 */
public class OrderQueryDialog extends KuroBaseDialog {

    private String mOrderNumber;
    private String mPrice;
    private String mProductName;
    /**
     * Read when the dialog is dismissed, not when it is set, so it may be set or replaced any time
     * before closing; null notifies nobody.
     */
    private DismissCallback mDismissCallback;

    public OrderQueryDialog(Activity activity) {
        super(activity, ResourcesUtil.getStyleId(activity, "kr_DialogTheme"));
        setCanceledOnTouchOutside(false);
        // A dismiss listener catches every way of closing, including back, the buttons and
        // closeDialog, so the callback runs only once per dismissal.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissCallback != null) {
                    mDismissCallback.onDismiss();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_pay_dialog_order_query");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView orderTv = findViewByIdRes("tv_order_number");
        // Each resource string serves as a format, with the field as its single argument.
        orderTv.setText(String.format(ResourcesUtil.getString(getContext(), "kr_pay_order_number"), mOrderNumber));
        TextView priceTv = findViewByIdRes("tv_price");
        priceTv.setText(String.format(ResourcesUtil.getString(getContext(), "kr_pay_price"), mPrice));
        TextView productTv = findViewByIdRes("tv_product_name");
        productTv.setText(String.format(ResourcesUtil.getString(getContext(), "kr_pay_product_name"), mProductName));
        // The close icon and the confirm text share one listener, so confirming only dismisses,
        // with no separate action.
        View.OnClickListener close = v -> dismiss();
        findViewByIdRes("iv_close").setOnClickListener(close);
        findViewByIdRes("tv_confirm").setOnClickListener(close);
    }

    public OrderQueryDialog setDismissCallback(DismissCallback callback) {
        mDismissCallback = callback;
        return this;
    }

    public OrderQueryDialog setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
        return this;
    }

    public OrderQueryDialog setPrice(String price) {
        mPrice = price;
        return this;
    }

    public OrderQueryDialog setProductName(String productName) {
        mProductName = productName;
        return this;
    }

    /**
     * Narrows the return type so a chain that includes addStack still ends in an OrderQueryDialog.
     */
    @Override
    public OrderQueryDialog addStack() {
        super.addStack();
        return this;
    }

    /** Closes the dialog from code. */
    public void closeDialog() {
        // The isShowing check makes calls before show, or repeated calls, do nothing and fire no
        // callback.
        if (isShowing()) {
            dismiss();
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
