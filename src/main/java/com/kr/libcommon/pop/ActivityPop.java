package com.kr.libcommon.pop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;

/**
 * The full-screen, transparent window a CommonPop is shown in, on top of its activity.
 */
public class ActivityPop extends Dialog {

    private final Activity hostActivity;

    public ActivityPop(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        hostActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Back goes to the host activity's back dispatcher when it has one, so the activity decides
     * (for example, asks before leaving a protected flow). Otherwise back closes the popup.
     */
    @Override
    public void onBackPressed() {
        if (hostActivity instanceof ComponentActivity
                && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            ((ComponentActivity) hostActivity).getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        super.onBackPressed();
    }
}
