/*
 * SurfaceView with the three standard constructors, so it can be created in code or inflated from
 * layout XML, plus a size setter.
 */
package com.prinovik.iris.mvdlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

class MVDSurfaceView extends SurfaceView {
    private static final String TAG = "MVDSurfaceView";

    public MVDSurfaceView(Context context) {
        super(context);
    }

    public void setViewSize(int width, int height) {
        // Replaces any existing layout params, discarding margins or gravity set earlier.
        android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                height);
        this.setLayoutParams(params);
    }

    public MVDSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVDSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
