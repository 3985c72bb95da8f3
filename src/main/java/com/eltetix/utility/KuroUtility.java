/*
 * Static helpers for device checks and fold-state tracking. Root and emulator detection each OR
 * together independent probes (file existence, shell commands, build properties, the ABI list,
 * sensor presence) and return true on the first hit. Fold state comes from a hinge-angle sensor
 * when one exists, otherwise from a vendor fold-screen manager reached by reflection.
 * StartFoldStateMonitoring registers a sensor callback that writes the shared static angle and
 * calls the registered listener only on folded/unfolded transitions; StopFoldStateMonitoring must
 * get that same listener to tear it down, and UpdateFoldState polls the fallback path while no
 * angle has arrived.
 */
package com.eltetix.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.view.InputDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class KuroUtility {

    /**
     * Sensor type number passed to getDefaultSensor; where that call returns null the code falls
     * back to the vendor fold state.
     */
    private static final int SENSOR_TYPE_HINGE_ANGLE = 36;
    /**
     * Angles at or below this many degrees count as folded, e.g. 10 gives folded and 15.5 does
     * not.
     */
    private static final float FULLY_FOLDED_MAX_ANGLE = 15.f;

    /**
     * Paths probed by CheckPipes; the existence of any one of them counts as an emulator.
     */
    private static String[] known_pipes = {"/dev/socket/qemud", "/dev/qemu_pipe"};

    /**
     * Latest hinge reading, or -1 when none has arrived since monitoring started or stopped, which
     * sends IsScreenFolded and UpdateFoldState to the vendor fallback. Volatile so a read from any
     * thread sees the callback's latest write.
     */
    private static volatile float currentHingeAngle = -1.f;
    /**
     * Last fold state recorded or seeded; null means unknown, and then the next notification only
     * records the state without calling the listener.
     */
    private static Boolean lastFoldedState = null;
    private static SensorEventListener foldSensorListener;
    private static SensorManager foldSensorManager;
    /**
     * Only one listener is tracked at a time; starting with a different one replaces the previous
     * one.
     */
    private static FoldStateListener foldStateListener;

    public interface FoldStateListener {
        void onFoldStateChanged(boolean isFolded);
    }

    /**
     * Returns false on non-foldable devices; otherwise prefers the cached sensor angle and falls
     * back to the vendor state, where only 2 counts as folded and a missing vendor answer counts
     * as unfolded.
     */
    public static boolean IsScreenFolded(Context context) {
        if (!IsFoldableScreen(context)) {
            return false;
        }

        // Copied to a local so the sign check and the comparison use the same reading even if the
        // callback writes in between.
        float hingeAngle = currentHingeAngle;
        if (hingeAngle >= 0.f) {
            return hingeAngle <= FULLY_FOLDED_MAX_ANGLE;
        }

        Integer foldableState = GetVendorFoldState();
        return foldableState != null && foldableState == 2;
    }

    /**
     * Short-circuits, so the process-spawning check runs only when no su path exists.
     */
    public static boolean IsDeviceRooted() {
        return CheckRootPathExist() || CheckRootBufferReader() || CheckRootTestKeys();
    }

    private static boolean CheckRootPathExist() {
        String[] paths = {
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        };

        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    private static boolean CheckRootBufferReader() {
        Process process = null;
        try {
            // Any output line means which found su; no output, or a failure to run the binary,
            // gives false.
            String[] command = new String[]{"/system/xbin/which", "su"};
            process = Runtime.getRuntime().exec(command);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = buffer.readLine();
            if (result != null) {
                process.destroy();
                return true;
            } else {
                process.destroy();
                return false;
            }
        } catch (Throwable bufferError) {
            if (process != null) {
                process.destroy();
            }

            return false;
        }
    }

    private static boolean CheckRootTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Tries to open the scheme URI; if that throws (e.g. no activity handles it) the fallback URI
     * is opened instead, and a failure there is not caught.
     */
    public static void OpenSchema(Activity activity, String scheme, String packagePlayStore) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packagePlayStore)));
        }
    }

    public static boolean IsRunningOnEmulator(Activity activity) {
        // Short-circuits left to right, so the light-sensor lookup runs only when every earlier
        // check returned false.
        return CheckIsNotRealPhone() || CheckFeatures() || CheckPipes() || CheckCpuVersion() || HasNoLightSensor(activity);
    }

    private static boolean CheckPipes() {
        for (String pipe : known_pipes) {
            if (new File(pipe).exists()) {
                return true;
            }
        }

        return false;
    }

    private static boolean CheckFeatures() {
        String FINGERPRINT = Build.FINGERPRINT;

        // The fingerprint checks after the first are lower-cased and so ignore case; the model,
        // manufacturer and brand checks are case-sensitive.
        return FINGERPRINT.startsWith("generic")
                || FINGERPRINT.toLowerCase().contains("vbox")
                || FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    private static boolean CheckIsNotRealPhone() {
        // readCpuInfo returns lower-cased text, or an empty string on an IO error, so the
        // lowercase needles match and an error gives false.
        String cpuInfo = readCpuInfo();
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    private static String readCpuInfo() {
        String result = "";
        Process process = null;

        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine;
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

            while ((readLine = responseReader.readLine()) != null) {
                // Lines are joined without separators, so the callers' checks are plain substring
                // searches over the whole text.
                sb.append(readLine);
            }

            responseReader.close();
            // Lower-cased here so callers can compare against lowercase needles only.
            result = sb.toString().toLowerCase();
        } catch (IOException ignored) {
        } finally {
            // Destroying the process also closes its streams, on the error path too.
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    // Reports true when the supported ABIs list both x86 and ARM variants
    private static boolean CheckCpuVersion() {
        String cpuInfo = getCpuInfo();
        // An empty ABI list yields an empty string and so returns false.
        if (cpuInfo == null || cpuInfo.length() <= 0) {
            return false;
        }

        // Example: "arm64-v8a,x86_64," sets both flags and returns true, while
        // "arm64-v8a,armeabi-v7a,armeabi," sets only isARM and returns false.
        boolean isX86 = cpuInfo.contains("x86_64") || cpuInfo.contains("x86");
        boolean isARM = cpuInfo.contains("armeabi") || cpuInfo.contains("armeabi-v7a") || cpuInfo.contains("arm64-v8a");

        return isX86 && isARM;
    }

    private static String getCpuInfo() {
        // Each ABI is followed by a comma, e.g. {"x86_64", "arm64-v8a"} becomes
        // "x86_64,arm64-v8a,".
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder sb = new StringBuilder();
        for (String str : abis) {
            sb.append(str).append(',');
        }

        return sb.toString();
    }

    private static boolean HasNoLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A device reporting no default light sensor counts as an emulator.
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        return lightSensor == null;
    }

    // 0x401 is the gamepad input source mask
    public static boolean IsGameController(InputDevice mInputDevice) {
        // True only when every bit of SOURCE_GAMEPAD is set, not when just some of them are.
        return (mInputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    public static boolean IsFoldableScreen(Context context) {
        if (context == null) {
            return false;
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Foldable if the hinge sensor exists or either vendor class answers with an Integer; the
        // reflection fallback runs on each call that finds no sensor.
        return (sensorManager != null && sensorManager.getDefaultSensor(SENSOR_TYPE_HINGE_ANGLE) != null) || GetVendorFoldState() != null;
    }

    private static Integer GetVendorFoldState() {
        Integer huawei = GetVendorFoldState("com.huawei.android.fsm.HwFoldScreenManager");
        // The second vendor class is asked only when the first is absent, fails, or returns a
        // non-Integer.
        return huawei != null ? huawei : GetVendorFoldState("com.hihonor.android.fsm.HwFoldScreenManager");
    }

    private static Integer GetVendorFoldState(String className) {
        try {
            // Invokes a static no-argument getFoldableState; any reflection failure or non-Integer
            // result becomes null.
            Object value = Class.forName(className).getMethod("getFoldableState").invoke(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void StartFoldStateMonitoring(Context context, FoldStateListener listener) {
        // Passing the already registered listener again is a no-op, so it does not reset the
        // cached angle or state.
        if (context == null || listener == null || foldStateListener == listener) {
            return;
        }

        // The previous sensor callback is unregistered before replacement so two callbacks never
        // feed the shared state.
        if (foldSensorManager != null && foldSensorListener != null) {
            foldSensorManager.unregisterListener(foldSensorListener);
        }

        foldSensorListener = null;
        foldSensorManager = null;
        foldStateListener = listener;
        currentHingeAngle = -1.f;
        lastFoldedState = null;

        // The application context is used so nothing here holds on to the caller's own context.
        SensorManager sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        foldSensorManager = sensorManager;
        if (sensorManager == null) {
            // Without a sensor, lastFoldedState is seeded from the vendor state so the first
            // UpdateFoldState call can report a change instead of only recording.
            SeedVendorFoldedState();
            return;
        }

        Sensor hingeAngleSensor = sensorManager.getDefaultSensor(SENSOR_TYPE_HINGE_ANGLE);
        if (hingeAngleSensor == null) {
            // Cleared since no sensor callback is registered on this path.
            foldSensorManager = null;
            SeedVendorFoldedState();
            return;
        }

        foldSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Drops events from a stale callback whose listener has since been replaced or
                // stopped.
                if (event == null || event.values == null || event.values.length <= 0 || foldStateListener != listener) {
                    return;
                }

                currentHingeAngle = event.values[0];
                // Example: 12 degrees reports folded and 90 unfolded; the first reading after a
                // start only seeds lastFoldedState.
                NotifyFoldStateIfChanged(currentHingeAngle <= FULLY_FOLDED_MAX_ANGLE);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        foldSensorManager.registerListener(foldSensorListener, hingeAngleSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static void StopFoldStateMonitoring(FoldStateListener listener) {
        // Only the currently registered listener can stop monitoring; null or other listeners are
        // ignored.
        if (listener == null || foldStateListener != listener) {
            return;
        }

        if (foldSensorManager != null && foldSensorListener != null) {
            foldSensorManager.unregisterListener(foldSensorListener);
        }

        foldSensorListener = null;
        foldSensorManager = null;
        currentHingeAngle = -1.f;
        foldStateListener = null;
        lastFoldedState = null;
    }

    public static void UpdateFoldState(Context context) {
        // Polls only while no sensor angle is cached; with a live sensor, changes arrive through
        // the callback instead.
        if (currentHingeAngle < 0.f) {
            NotifyFoldStateIfChanged(IsScreenFolded(context));
        }
    }

    private static void SeedVendorFoldedState() {
        Integer foldableState = GetVendorFoldState();
        // Vendor state 2 maps to folded, any other Integer to unfolded, and no vendor answer to
        // unknown.
        lastFoldedState = foldableState == null ? null : foldableState == 2;
    }

    private static void NotifyFoldStateIfChanged(boolean isFolded) {
        // The first known state is recorded silently, so listeners hear only transitions, never
        // the initial state.
        if (lastFoldedState == null) {
            lastFoldedState = isFolded;
            return;
        }

        if (lastFoldedState == isFolded) {
            return;
        }

        lastFoldedState = isFolded;
        // Guarded because UpdateFoldState can run while no listener is registered.
        if (foldStateListener != null) {
            foldStateListener.onFoldStateChanged(isFolded);
        }
    }
}
