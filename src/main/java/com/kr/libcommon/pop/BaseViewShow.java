package com.kr.libcommon.pop;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container views for popups.
 */
public final class BaseViewShow {

    private BaseViewShow() {
    }

    /**
     * An empty FrameLayout that fills its parent.
     */
    public static FrameLayout emptyMatchParent(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }
}
