package com.kr.libcommon.tools;

/**
 * The advertising id. This build has no advertising service to ask, so there is no id: "" (the
 * callers then leave "adid" out).
 */
public class AdvertisingIdClient {

    public static String getGoogleAdid() {
        return "";
    }
}
