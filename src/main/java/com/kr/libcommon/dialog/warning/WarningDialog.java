/*
 * A two-button warning dialog set up through chained setters. Each setter stores a title, message,
 * button text, a hide flag or a listener in a field and returns the dialog. initView reads those
 * fields when it binds the views, so settings take effect only if they are made before initView
 * runs. Button clicks go to OnBtnClickListener with this dialog as the argument, and nothing here
 * dismisses the dialog, so closing it is up to the listener.
 */
package com.kr.libcommon.dialog.warning;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ResourcesUtil;

/**
 * Warning 提示
 */
public class WarningDialog extends KuroBaseDialog implements View.OnClickListener {

    private String mTitleText;
    private String mMessageText;
    private String mNegativeBtnText;
    private String mPositiveBtnText;
    private TextView mNegativeBtn;
    private TextView mPositiveBtn;

    /**
     * Only hideNegativeBtn sets this, and nothing resets it, so a hidden negative button cannot be
     * shown again through this API.
     */
    private boolean mHideNegativeBtn = false;

    /**
     * Optional. Without it, taps on either button do nothing and the dialog stays open.
     */
    private OnBtnClickListener mOnBtnClickListener;
    /**
     * Fired at the end of initView, once every view is bound. This is not the Dialog show event.
     */
    private OnDialogShowListener mOnDialogShowListener;

    /*=============================================================*/
    /*=======================Life Cycle============================*/
    /*=============================================================*/
    public WarningDialog(Context context) {
        // The theme is resolved by resource name through ResourcesUtil, not through an R constant.
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_warning");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewById(ResourcesUtil.getIdId(getContext(), "titleTv"));
        // A null or empty title leaves whatever text the layout defines. The same rule applies to
        // the message and both buttons below.
        if (!TextUtils.isEmpty(mTitleText)) {
            titleTv.setText(mTitleText);
        }

        TextView messageTv = findViewById(ResourcesUtil.getIdId(getContext(), "messageTv"));
        if (!TextUtils.isEmpty(mMessageText)) {
            messageTv.setText(mMessageText);
        }
        // Lets a long message scroll inside its TextView instead of growing the dialog.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        mNegativeBtn = findViewById(ResourcesUtil.getIdId(getContext(), "negativeBtn"));
        if (!TextUtils.isEmpty(mNegativeBtnText)) {
            mNegativeBtn.setText(mNegativeBtnText);
        }
        // A hidden negative button also gets no click listener, so onNegativeBtnClick can only
        // come from a visible button.
        if (mHideNegativeBtn) {
            mNegativeBtn.setVisibility(View.GONE);
        } else {
            mNegativeBtn.setOnClickListener(this);
        }

        mPositiveBtn = findViewById(ResourcesUtil.getIdId(getContext(), "positiveBtn"));
        if (!TextUtils.isEmpty(mPositiveBtnText)) {
            mPositiveBtn.setText(mPositiveBtnText);
        }
        // The positive button is always shown and always wired, so the dialog always has at least
        // one way to reach the listener.
        mPositiveBtn.setOnClickListener(this);

        if (mOnDialogShowListener != null) {
            mOnDialogShowListener.onShow();
        }
    }

    /**
     * Matches the clicked view by id against both buttons. The fields are assigned even when the
     * negative button is hidden, so the comparison never reads an unset field once initView has
     * run.
     */
    @Override
    public void onClick(View v) {
        // 用户交互
        if (v.getId() == mNegativeBtn.getId()) {
            onNegativeBtnClick();
        } else if (v.getId() == mPositiveBtn.getId()) {
            onPositiveBtnClick();
        }
    }

    /*=============================================================*/
    /*====================User Interaction=========================*/
    /*=============================================================*/

    /**
     * 用户对 Negative 按钮的点击响应
     */
    private void onNegativeBtnClick() {
        // The listener receives this dialog so it can dismiss it or read its state.
        if (mOnBtnClickListener != null) {
            mOnBtnClickListener.onNegativeBtnClick(this);
        }
    }

    /**
     * 用户对 Positive 按钮的点击响应
     */
    private void onPositiveBtnClick() {
        if (mOnBtnClickListener != null) {
            mOnBtnClickListener.onPositiveBtnClick(this);
        }
    }

    /*=============================================================*/
    /*=======================APIs==================================*/
    /*=============================================================*/

    /**
     * 配置 TitleText, 对 TitleText 的配置不是必须的, 若不配置, 将不为当前 Dialog 配置标题文本
     */
    public WarningDialog setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    public WarningDialog setTitleResId(String titleTextResName) {
        // The string is looked up when this is called, through getContext(), and it replaces any
        // title set earlier, whether set by text or by name.
        mTitleText = ResourcesUtil.getString(getContext(), titleTextResName);
        return this;
    }

    /**
     * 对 MessageText 的配置, 不是必须的, 若不配置, 将不会为当前 Dialog 绑定消息文本
     */
    public WarningDialog setMessageText(String messageText) {
        mMessageText = messageText;
        return this;
    }

    public WarningDialog setMessageResId(String messageTextResName) {
        mMessageText = ResourcesUtil.getString(getContext(), messageTextResName);
        return this;
    }

    /**
     * 对 NegativeBtnText 的配置, 不是必须的, 若不配置, 将不会为当前 Dialog 绑定 Negative 按钮文本
     */
    public WarningDialog setNegativeBtnResId(String negativeBtnTextResName) {
        // There is no plain-text setter for this button, so its label can only come from a
        // resource name.
        mNegativeBtnText = ResourcesUtil.getString(getContext(), negativeBtnTextResName);
        return this;
    }

    /**
     * 对 PositiveBtnText 的配置, 不是必须的, 若不配置, 将不会为当前 Dialog 绑定 Positive 按钮文本
     */
    public WarningDialog setPositiveBtnResId(String positiveBtnTextResName) {
        mPositiveBtnText = ResourcesUtil.getString(getContext(), positiveBtnTextResName);
        return this;
    }

    public WarningDialog setPositiveBtnText(String positiveBtnText) {
        mPositiveBtnText = positiveBtnText;
        return this;
    }

    /**
     * 配置隐藏 NegativeBtn
     */
    public WarningDialog hideNegativeBtn() {
        // Must be called before initView; calling it later has no effect on the shown dialog.
        mHideNegativeBtn = true;
        return this;
    }

    /**
     * 对按钮的点击响应监听器, 在用户点击按钮后, 回调相应的接口
     */
    public WarningDialog setOnBtnClickListener(OnBtnClickListener listener) {
        mOnBtnClickListener = listener;
        return this;
    }

    /**
     * 对 Dialog 的显示监听
     */
    public WarningDialog setOnDialogShowListener(OnDialogShowListener listener) {
        // Replaces any earlier show listener, since only one is kept.
        mOnDialogShowListener = listener;
        return this;
    }


    /*=============================================================*/
    /*=================Interfaces Or Abstract Classes==============*/
    /*=============================================================*/

    /**
     * 对 Negative、Positive 按钮的点击响应监听器
     */
    public interface OnBtnClickListener {
        /**
         * Dialog 的 Negative 按钮点击响应回调
         *
         * @param dialog 当前 Dialog
         */
        void onNegativeBtnClick(KuroBaseDialog dialog);

        /**
         * Dialog 的 Positive 按钮点击响应回调
         *
         * @param dialog 当前 Dialog
         */
        void onPositiveBtnClick(KuroBaseDialog dialog);
    }

    /**
     * 对 WarningDialog 显示的监听器
     */
    public interface OnDialogShowListener {

        /**
         * 回调
         */
        void onShow();
    }
}
