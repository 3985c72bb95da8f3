package com.kr.libcommon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.view.LoadingDialog;

/**
 * A full-screen popup over an activity: an ActivityPop whose content is getLayoutId inflated into
 * viewLayout(). The views are built on the first showDialog, and initData then initView run after
 * that, so setters called between the constructor and showDialog reach initView.
 * <p>
 * Show: onShowListener(pop). Dismiss: onDismissListener(pop), then the listener given to
 * setOnDismissListener (hosts finish there).
 */
public abstract class CommonPop {
    private static final String TAG = "krsdk.CommonPop";

    protected Context context;
    /**
     * The activity the popup is shown on, found by unwrapping the constructor's context. Null when
     * the context holds no activity, and then nothing is shown.
     */
    public Activity mActivity;

    private ActivityPop activityPop;
    private FrameLayout contentView;
    private LoadingDialog loadingDialog;
    private DialogInterface.OnDismissListener onDismissListener;

    public CommonPop(Context context) {
        this.context = context;
        this.mActivity = ContextUtil.getActivityFromContext(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Looks up a view of the inflated layout; null before the first showDialog.
     */
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    protected abstract FrameLayout viewLayout();

    protected abstract int getLayoutId();

    /**
     * The id of a view that stays clickable while the loading spinner covers the popup (0 for none).
     */
    protected abstract int getClickThroughViewId();

    protected abstract void initData();

    protected abstract void initView();

    /**
     * Called when the popup window has been shown. Subclasses that override call super.
     */
    protected boolean onShowListener(ActivityPop activityPop) {
        return false;
    }

    /**
     * Called when the popup has been dismissed, before the host's dismiss listener.
     */
    protected boolean onDismissListener(ActivityPop activityPop) {
        return false;
    }

    public void onActivityPause() {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void showDialog() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            CpLogger.e(TAG, "showDialog: no live activity");
            return;
        }
        boolean firstShow = activityPop == null;
        if (firstShow) {
            activityPop = new ActivityPop(mActivity);
            contentView = viewLayout();
            LayoutInflater.from(mActivity).inflate(getLayoutId(), contentView, true);
            activityPop.setContentView(contentView);
            final ActivityPop pop = activityPop;
            activityPop.setOnShowListener(dialog -> onShowListener(pop));
            activityPop.setOnDismissListener(dialog -> {
                dismissLoading();
                onDismissListener(pop);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            });
        }
        activityPop.show();
        if (firstShow) {
            initData();
            initView();
        }
    }

    public void dismissDialog() {
        if (activityPop != null && activityPop.isShowing()) {
            activityPop.dismiss();
        } else {
            dismissLoading();
        }
    }

    public boolean isShowing() {
        return activityPop != null && activityPop.isShowing();
    }

    /**
     * The loading spinner of this popup, created on first use.
     */
    public Dialog getChannelLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity != null ? mActivity : context);
            loadingDialog.getWindow().getDecorView().setOnTouchListener(this::forwardClickThrough);
        }
        return loadingDialog;
    }

    public void showLoading() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        Dialog loading = getChannelLoadingDialog();
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Throwable throwable) {
                CpLogger.e(TAG, "dismissLoading: " + throwable);
            }
        }
    }

    /**
     * A tap on the spinner that lands on the visible click-through view clicks that view.
     */
    private boolean forwardClickThrough(View spinnerRoot, MotionEvent event) {
        int id = getClickThroughViewId();
        View target = id == 0 ? null : findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        if (!target.getGlobalVisibleRect(rect)) {
            return false;
        }
        boolean inside = rect.contains((int) event.getRawX(), (int) event.getRawY());
        if (event.getActionMasked() == MotionEvent.ACTION_UP && inside) {
            target.performClick();
        }
        return inside;
    }
}
