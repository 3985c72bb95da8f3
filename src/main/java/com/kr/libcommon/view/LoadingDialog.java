/*
 * Builds a blocking loading dialog entirely in its constructor: a translucent full-screen theme, a
 * layout found by name, and a transparent window stretched to fill the screen.
 */
package com.kr.libcommon.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.kr.libcommon.tools.ResourcesUtil;

/**
 * A full-screen transparent spinner (layout kuro_dialog_loading) that blocks the screen below it.
 * Not cancelable unless the owner says so.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayoutId(context, "kuro_dialog_loading"));
        // Back presses and outside touches leave it open; it closes only when the owner dismisses
        // it or first calls setCancelable(true).
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // getWindow may return null, hence the check. The window background is made
            // transparent so only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
