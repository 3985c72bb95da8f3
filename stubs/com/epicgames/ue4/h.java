package com.epicgames.ue4;

import android.view.WindowManager;

/**
 * Stand-in for the engine's helper that sets a window's display cutout mode (API 28).
 */
public class h {
    public static void a(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
