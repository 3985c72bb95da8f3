/*
 * Mutable window size, position, duration, color, source and orientation values, all starting at
 * zero.
 */
package com.prinovik.iris.mvdlibrary;

class DemoWindowParams {
    public int width = 0;
    public int height = 0;
    public int x = 0;
    public int y = 0;
    public int duration = 0;
    public int color = 0;
    public int from = 0;
    public int gameOrientation = 0;
}
