package com.kr.libcommon.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kr.libcommon.tools.ResourcesUtil;

/**
 * Base of the SDK's layout dialogs. The layout is set and initData/initView run in onCreate, that
 * is on the first show, so setters called after the constructor still reach the views. Clicks are
 * left to subclasses: this class never dismisses the dialog by itself.
 */
public abstract class KuroBaseDialog extends android.app.Dialog {

    public KuroBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
        initView();
    }

    /**
     * Looks a view up by its id resource name. Null when the layout has no such view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdRes(String name) {
        return (T) findViewById(ResourcesUtil.getIdId(getContext(), name));
    }

    /**
     * Puts this dialog on top of the ViewStack, so showPrevious can later bring back the one below.
     */
    public KuroBaseDialog addStack() {
        ViewStack.push(this);
        return this;
    }

    /**
     * Closes this dialog, takes it off the ViewStack and shows again the dialog now on top, if any.
     */
    public void showPrevious() {
        dismiss();
        KuroBaseDialog previous = ViewStack.peek();
        if (previous != null && !previous.isShowing()) {
            previous.show();
        }
    }

    /**
     * A dismissed dialog always leaves the ViewStack.
     */
    @Override
    public void dismiss() {
        ViewStack.remove(this);
        super.dismiss();
    }
}
