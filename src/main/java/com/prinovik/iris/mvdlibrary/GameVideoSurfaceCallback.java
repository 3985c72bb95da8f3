/*
 * Relays SurfaceHolder lifecycle events to static native methods of the same names and caches the
 * current Surface from creation or change until destruction. The static overloads differ from the
 * callbacks by taking a Surface instead of a holder.
 */
package com.prinovik.iris.mvdlibrary;

import android.view.Surface;
import android.view.SurfaceHolder;

class GameVideoSurfaceCallback implements SurfaceHolder.Callback {
    private static final String TAGCB = "GMVDSurfaceCB";
    private MVDView mMVDVidw = null;
    private Surface mSurface = null;

    public native static void setSurface(Surface surface);

    public native static void surfaceChanged(Surface surface, int width, int height);

    public native static void surfaceDestroyed(Surface surface);

    public native static void draw(int frameNum, int isForceDraw);

    public GameVideoSurfaceCallback(MVDView view) {
        this.mMVDVidw = view;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder != null) {
            mSurface = holder.getSurface();
            surfaceChanged(mSurface, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder != null) {
            mSurface = holder.getSurface();
            setSurface(mSurface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Native code is told about the destroyed surface before the cached reference is cleared.
        surfaceDestroyed(holder.getSurface());
        mSurface = null;
    }

}
