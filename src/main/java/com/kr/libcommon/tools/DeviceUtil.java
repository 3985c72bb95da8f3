package com.kr.libcommon.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.kr.libcommon.global.AppGlobals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts for requests and events. The device id is a random UUID made on first use and kept
 * in the SDK's SharedPreferences, so it stays the same across runs.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String SP_KEY_DEVICE_ID = "SP_KEY_KR_DEVICE_ID";
    private static volatile String deviceId;

    /**
     * Loads (or makes and stores) the device id on a worker thread, so later getDeviceID calls
     * return at once.
     */
    public static void initDeviceIDAsync() {
        ThreadManager.runOnWorkThread(DeviceUtil::getDeviceID);
    }

    public static String getDeviceID() {
        if (deviceId == null) {
            synchronized (DeviceUtil.class) {
                if (deviceId == null) {
                    String stored = SpUtils.getString(SP_KEY_DEVICE_ID, "");
                    if (TextUtils.isEmpty(stored)) {
                        if (AppGlobals.getApplication() == null) {
                            // Nowhere to keep it yet: do not hand out an id that would change.
                            return "";
                        }
                        stored = UUID.randomUUID().toString();
                        SpUtils.putString(SP_KEY_DEVICE_ID, stored);
                    }
                    deviceId = stored;
                }
            }
        }
        return deviceId;
    }

    public static String getPhoneModel() {
        return nonNull(Build.MODEL);
    }

    public static String getPhoneBrand() {
        return nonNull(Build.BRAND);
    }

    public static String getVersionRelease() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * Width*height in pixels of the default display, e.g. "1080*2400"; "" without an Application.
     */
    public static String getDeviceResolution() {
        Application app = AppGlobals.getApplication();
        if (app == null) {
            return "";
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The CPU's hardware name: the "Hardware" line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuInfo() {
        File file = new File("/proc/cpuinfo");
        if (file.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Hardware")) {
                        int i = line.indexOf(':');
                        if (i >= 0) {
                            String value = line.substring(i + 1).trim();
                            if (!value.isEmpty()) {
                                return value;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CpLogger.w(TAG, "read cpuinfo failed: " + e);
            }
        }
        return nonNull(Build.HARDWARE);
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest CPU clock in GHz with two decimals, e.g. "2.84"; "" when the system does not
     * tell it.
     */
    public static String getCpuGHz() {
        long maxKHz = 0;
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    maxKHz = Math.max(maxKHz, Long.parseLong(line.trim()));
                }
            } catch (Exception e) {
                CpLogger.w(TAG, "read cpu freq failed: " + e);
            }
        }
        if (maxKHz <= 0) {
            return "";
        }
        return String.format(Locale.US, "%.2f", maxKHz / 1000000.0);
    }

    /**
     * Total memory in GB with two decimals; "" when unknown.
     */
    public static String getTotalRam() {
        Application app = AppGlobals.getApplication();
        if (app == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return toGb(info.totalMem);
    }

    /**
     * Total size of the data partition in GB with two decimals; "" when unknown.
     */
    public static String getTotalRom() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return toGb(statFs.getTotalBytes());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toGb(long bytes) {
        if (bytes <= 0) {
            return "";
        }
        return String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024 * 1024));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
