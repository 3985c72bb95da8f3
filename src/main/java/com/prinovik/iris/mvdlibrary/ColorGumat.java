/*
 * Integer codes choosing a color space: system default, sRGB or P3.
 */
package com.prinovik.iris.mvdlibrary;

class ColorGumat {
    public static final int CG_SYSTEM             = 0;
    
    public static final int CG_SRGB               = 7; 
    public static final int CG_P3                 = 9;
}
