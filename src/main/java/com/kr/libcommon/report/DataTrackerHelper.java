package com.kr.libcommon.report;

/**
 * Device ids assigned by the analytics services. Those services are not part of this build, so no
 * id was ever assigned: both are "" (callers then leave the keys out or send them empty).
 */
public class DataTrackerHelper {

    public static String getSsDid() {
        return "";
    }

    public static String getKuroDataDid() {
        return "";
    }
}
