package com.kr.libcommon.tools;

/**
 * Whether the next web view should run hardware accelerated (the game's webAccelerated choice).
 */
public class HardwareAccHelper {
    private static volatile boolean hardwareAccEnable = true;

    public static void setHardwareAccEnable(boolean enable) {
        hardwareAccEnable = enable;
    }

    public static boolean isHardwareAccEnable() {
        return hardwareAccEnable;
    }
}
