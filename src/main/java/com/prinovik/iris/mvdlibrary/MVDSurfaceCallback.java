/*
 * Relays SurfaceHolder lifecycle events to static native methods. On creation it makes the surface
 * transparent; on each size change it logs the view tree under MVDView.gameViewGroup before
 * forwarding the new size.
 */
package com.prinovik.iris.mvdlibrary;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

class MVDSurfaceCallback implements SurfaceHolder.Callback {
    private static final String TAGCB = "MVDSurfaceCB";
    private Surface mSurface = null;

    public native static void setSurface(Surface surface);

    public native static void surfaceChanged(Surface surface, int width, int height);

    public native static void surfaceDestroyed(Surface surface);

    public MVDSurfaceCallback() {

    }

    // Logs the view hierarchy below the given group; always returns null.
    public static View showSubView(ViewGroup inGroup, String prefix) {
        // Each nesting level adds four spaces to the prefix: called with four spaces, direct
        // children log with four and grandchildren with eight.
        int childCount = inGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View subView = inGroup.getChildAt(i);
            Log.d(TAGCB, prefix + "idx:" + i + "; view:" + subView);
            if (subView instanceof ViewGroup) {
                showSubView((ViewGroup) subView, prefix + "    ");
            }
        }
        return null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // gameViewGroup must be set before the first size change, since showSubView calls
        // getChildCount on it.
        showSubView(MVDView.gameViewGroup, "    ");
        if (holder != null) {
            mSurface = holder.getSurface();
            surfaceChanged(mSurface, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder != null) {
            // Set before the surface is passed to native code, so that wherever this layer draws
            // nothing, the views beneath show through.
            holder.setFormat(PixelFormat.TRANSPARENT);
            mSurface = holder.getSurface();
            setSurface(mSurface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceDestroyed(holder.getSurface());
        mSurface = null;
    }

}
