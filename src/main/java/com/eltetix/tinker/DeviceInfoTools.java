/*
 * Returns the running device's OS release, manufacturer and model strings straight from
 * android.os.Build fields.
 */
package com.eltetix.tinker;

import android.os.Build;

public class DeviceInfoTools {

    public static String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String GetManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String GetModel() {
        return Build.MODEL;
    }
}
