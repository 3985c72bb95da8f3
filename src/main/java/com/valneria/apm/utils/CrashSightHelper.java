/*
 * Passes three tracking identifiers to the CrashSight crash reporter and reads back its backend
 * device id. Each CrashReport method is called by reflection, so a missing method only logs a
 * local debug message instead of throwing. Both methods first touch a static field so that the
 * class loads inside the try block.
 */
package com.valneria.apm.utils;

import com.uqm.crashsight.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class CrashSightHelper {
    public static void setUuids(String traceUUID, String sessionUUID, String matchUUID) {
        try {
            // Never taken; only lets the ClassNotFoundException handler compile.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Reading the static field forces CrashReport to load.
            int loaded = CrashReport.f_3;

            // All three lookups run before any invoke, so a missing method leaves every id unset,
            // but a failure inside a later invoke leaves the earlier ids already set.
            Method setTraceUUID = CrashReport.class.getMethod("setTraceUUID", String.class);
            Method setSessionUUID = CrashReport.class.getMethod("setSessionUUID", String.class);
            Method setMatchUUID = CrashReport.class.getMethod("setMatchUUID", String.class);

            setTraceUUID.invoke(null, traceUUID);
            setSessionUUID.invoke(null, sessionUUID);
            setMatchUUID.invoke(null, matchUUID);
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException e) {
            TApmLogger.logDebugLocal("set uuid error: " + e.getMessage());
        }
    }

    public static String getDeviceId() {
        String deviceId = "";
        try {
            // Never taken; only lets the ClassNotFoundException handler compile.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Reading the static field forces CrashReport to load.
            int loaded = CrashReport.f_3;

            Method getDeviceId = CrashReport.class.getMethod("getBackendDeviceId");
            // The method is static, hence the null receiver, and any exception it throws arrives
            // wrapped in InvocationTargetException; on every caught failure the empty string is
            // returned.
            deviceId = (String) getDeviceId.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException e) {
            TApmLogger.logDebugLocal("GetCSDeviceId: " + e.getMessage());
        }

        return deviceId;
    }
}
