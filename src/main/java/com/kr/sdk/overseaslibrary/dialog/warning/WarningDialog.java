/*
 * A two-button warning dialog configured through chained setters that only store text and
 * listeners. initView reads the stored values, applies each non-empty text over the layout's
 * default, hides the negative button when asked, and sends button clicks to OnBtnClickListener
 * along with the dialog itself. The dialog never dismisses itself, so the listener decides whether
 * it closes.
 */
package com.kr.sdk.overseaslibrary.dialog.warning;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ResourcesUtil;

public class WarningDialog extends KuroBaseDialog implements View.OnClickListener {

    private TextView mNegativeBtn, mPositiveBtn;
    /**
     * Title, message and button texts stay null until set; null or empty leaves the layout's own
     * text.
     */
    private String mNegativeBtnText, mPositiveBtnText, mMessageText, mTitleText;
    private OnBtnClickListener mOnBtnClickListener;
    /**
     * When true, initView hides the negative button and never attaches its click listener.
     */
    private boolean mHideNegativeBtn = false;
    private OnDialogShowListener mOnDialogShowListener;

    public WarningDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_warning");
    }

    public WarningDialog hideNegativeBtn() {
        mHideNegativeBtn = true;
        return this;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView titleTV = findViewById(ResourcesUtil.getIdId(getContext(), "titleTv"));
        if (!TextUtils.isEmpty(mTitleText)) {
            titleTV.setText(mTitleText);
        }
        TextView messageTV = findViewById(ResourcesUtil.getIdId(getContext(), "messageTv"));
        if (!TextUtils.isEmpty(mMessageText)) {
            messageTV.setText(mMessageText);
        }
        // Lets a message longer than the view scroll inside the TextView rather than being cut
        // off.
        messageTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        mNegativeBtn = findViewById(ResourcesUtil.getIdId(getContext(), "negativeBtn"));
        if (!TextUtils.isEmpty(mNegativeBtnText)) {
            mNegativeBtn.setText(mNegativeBtnText);
        }
        // A hidden negative button gets no listener, so onNegativeBtnClick cannot fire for it.
        if (mHideNegativeBtn) {
            mNegativeBtn.setVisibility(View.GONE);
        } else {
            mNegativeBtn.setOnClickListener(this);
        }
        mPositiveBtn = findViewById(ResourcesUtil.getIdId(getContext(), "positiveBtn"));
        if (!TextUtils.isEmpty(mPositiveBtnText)) {
            mPositiveBtn.setText(mPositiveBtnText);
        }
        mPositiveBtn.setOnClickListener(this);
        // Called at the end of initView, once the views are bound and texts applied, rather than
        // from a window-shown event.
        if (mOnDialogShowListener != null) {
            mOnDialogShowListener.onShow();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view id, not by reference. A click with neither id is ignored.
        if (v.getId() == mNegativeBtn.getId()) {
            onNegativeBtnClick();
        } else if (v.getId() == mPositiveBtn.getId()) {
            onPositiveBtnClick();
        }
    }

    /**
     * No dismiss happens here; with no listener set, the button does nothing.
     */
    private void onNegativeBtnClick() {
        if (mOnBtnClickListener != null) {
            mOnBtnClickListener.onNegativeBtnClick(this);
        }
    }

    private void onPositiveBtnClick() {
        if (mOnBtnClickListener != null) {
            mOnBtnClickListener.onPositiveBtnClick(this);
        }
    }

    /**
     * The resource name is resolved at once through ResourcesUtil; like the other setters, it
     * affects the dialog only if called before initView reads the field.
     */
    public WarningDialog setMessageResId(String messageResIdStr) {
        mMessageText = ResourcesUtil.getString(getContext(), messageResIdStr);
        return this;
    }

    public WarningDialog setMessageText(String messageText) {
        mMessageText = messageText;
        return this;
    }

    public WarningDialog setNegativeBtnResId(String negativeBtnResStr) {
        mNegativeBtnText = ResourcesUtil.getString(getContext(), negativeBtnResStr);
        return this;
    }

    public WarningDialog setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
        return this;
    }

    public WarningDialog setOnDialogShowListener(OnDialogShowListener onDialogShowListener) {
        mOnDialogShowListener = onDialogShowListener;
        return this;
    }

    public WarningDialog setPositiveBtnResId(String positiveBtnResStr) {
        mPositiveBtnText = ResourcesUtil.getString(getContext(), positiveBtnResStr);
        return this;
    }

    public WarningDialog setPositiveBtnText(String positiveBtnText) {
        mPositiveBtnText = positiveBtnText;
        return this;
    }

    public WarningDialog setTitleResId(String titleResIdStr) {
        mTitleText = ResourcesUtil.getString(getContext(), titleResIdStr);
        return this;
    }

    public WarningDialog setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    public interface OnBtnClickListener {

        /**
         * Both callbacks receive the dialog so the handler can dismiss it.
         */
        void onNegativeBtnClick(KuroBaseDialog dialog);

        void onPositiveBtnClick(KuroBaseDialog dialog);
    }

    public interface OnDialogShowListener {
        void onShow();
    }
}
