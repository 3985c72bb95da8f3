package com.kr.libcommon.marketing;

/**
 * Install-attribution values. This build has no attribution SDK, so there is no status and no
 * data: both are "".
 */
public class AppFlyersHelper {

    public static String getAfStatus() {
        return "";
    }

    public static String getAfData() {
        return "";
    }
}
