package com.kr.libcommon.tools;

import android.os.SystemClock;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time values for the tracking payload.
 */
public class TimeUtil {

    /**
     * The device's current offset from UTC, e.g. "+08:00" or "-03:30".
     */
    public static String getTimezoneForTracker() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        int abs = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, abs / 60, abs % 60);
    }

    /**
     * When the device last started, in epoch milliseconds.
     */
    public static String getSystemStartupTime() {
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }
}
