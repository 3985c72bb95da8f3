/*
 * Installs the patching framework once per process and exposes helpers that act on the installed
 * instance: retry control, loading a patch file, reading version strings, cleaning patches and
 * checking a native library's hash. Only installTinker stores the ApplicationLike that the later
 * helpers read, so it must run first; sampleInstallTinker installs with defaults but leaves that
 * field null. Native code supplies the library path and receives the hash check result.
 */
package com.eltetix.tinker;

import com.krgame.tk.entry.ApplicationLike;
import com.krgame.tk.lib.listener.DefaultPatchListener;
import com.krgame.tk.lib.patch.UpgradePatch;
import com.krgame.tk.lib.tinker.Tinker;
import com.krgame.tk.lib.tinker.TinkerApplicationHelper;
import com.krgame.tk.lib.tinker.TinkerInstaller;
import com.krgame.tk.lib.util.UpgradePatchRetry;
import com.krgame.tk.loader.shareutil.SharePatchFileUtil;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

public class KuroTinkerManager {
    private static final String TAG = "Tinker.TinkerManager";

    /**
     * Both install methods share this flag, so whichever runs first wins and later calls only log
     * a warning.
     */
    private static boolean isInstalled = false;
    private static ApplicationLike applicationLike;

    private static String curUsingVersion = "";
    /**
     * Set once curUsingVersion has been captured. After that, getCurUsingVersion keeps returning
     * the first value read, even if the applied version changes.
     */
    private static boolean isInitCurVersion = false;

    /**
     * all use default class, simply Tinker install method
     */
    public static void sampleInstallTinker(ApplicationLike appLike) {
        if (isInstalled) {
            ShareTinkerLog.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        TinkerInstaller.install(appLike);
        isInstalled = true;
    }

    /**
     * you can specify all class you want.
     * sometimes, you can only install tinker in some process you want!
     */
    public static void installTinker(ApplicationLike appLike) {
        if (isInstalled) {
            ShareTinkerLog.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        applicationLike = appLike;
        // Registers KuroTinkerApplyPatchCallback, which broadcasts each apply result, and
        // KuroTinkerResultService alongside the default listener and UpgradePatch.
        TinkerInstaller.install(appLike,
                new KuroTinkerLoadPatchCallback(appLike.getApplication()), new KuroTinkerApplyPatchCallback(appLike.getApplication()),
                new DefaultPatchListener(appLike.getApplication()), KuroTinkerResultService.class, new UpgradePatch());
        // Routes results that reach KuroTinkerCallback into native code through KuroOnPatchImpl.
        KuroTinkerCallback.SetKuroTinkerCallback(new KuroOnPatchImpl());

        isInstalled = true;
    }

    /**
     * if you don't want auto retry patch
     * you can call this too!
     */
    public static void setUpgradeRetryEnable(boolean enable) {
        // Throws NullPointerException if installTinker has not run, because applicationLike is
        // still null.
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    /**
     * if you want to load patch now
     * just call this
     */
    public static void loadPatch(String path) {
        TinkerInstaller.onReceiveUpgradePatch(applicationLike.getApplication().getApplicationContext(), path);
    }

    /**
     * Get ApplicationLike
     */
    public static ApplicationLike getTinkerApplicationLike() {
        return applicationLike;
    }

    /**
     * This method will auto init the current using version on first call.
     */
    public static String getCurUsingVersion() {
        if (!isInitCurVersion) {
            initCurUsingVersion();
        }
        return curUsingVersion;
    }

    /**
     * Unlike getCurUsingVersion, this reads the framework's current version on every call.
     */
    public static String getCurApplyingVersion() {
        return TinkerApplicationHelper.getCurrentVersion(applicationLike);
    }

    public static void initCurUsingVersion() {
        if (isInitCurVersion) {
            return;
        }
        curUsingVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
        isInitCurVersion = true;
    }

    /**
     * Sends exactly one result code per call to native code, with fid passed back unchanged. The
     * codes are: -1 empty path; 1 path under /data/app/, with no hashing; -2 MD5 unavailable; -3
     * MD5 differs from hashStr; 0 match; -4 error while hashing; -5 error before the thread
     * starts. Codes -1, 1 and -5 are sent on the caller's thread; the others arrive later from a
     * new thread.
     */
    public static void checkTinkerLoadedLib(int fid, String hashStr) {
        try {
            final String libPath = getLibPath().strip();
            if (libPath == null || libPath.equals("")) {
                ShareTinkerLog.i(TAG, "kr check result. ret:" + -1);
                checkLibCallback(fid, -1, "");
                return;
            }

            if (libPath.startsWith("/data/app/")) {
                ShareTinkerLog.i(TAG, "kr check result. ret:" + 1);
                checkLibCallback(fid, 1, "");
                return;
            }

            // Computing an MD5 reads the whole file, so it runs on a fresh thread and this method
            // returns before the result is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = new File(libPath);
                        String curHash = SharePatchFileUtil.getMD5(file);
                        if (curHash == null) {
                            ShareTinkerLog.i(TAG, "kr check result. ret:" + -2);
                            checkLibCallback(fid, -2, "");
                            return;
                        }

                        // The comparison is exact and case-sensitive, so hashStr must use the same
                        // letter case as the output of getMD5.
                        if (!curHash.equals(hashStr)) {
                            ShareTinkerLog.i(TAG, "kr check result. ret:" + -3);
                            checkLibCallback(fid, -3, "");
                            return;
                        }

                        ShareTinkerLog.i(TAG, "kr check result. ret:" + 0);
                        checkLibCallback(fid, 0, "");

                    } catch (Exception e) {
                        ShareTinkerLog.w(TAG, "kr tinker runnable check error. \r" + e.getMessage());
                        ShareTinkerLog.i(TAG, "kr check result. ret:" + -4);
                        // Here and for -5, msg carries the exception message; every other code
                        // sends an empty string.
                        checkLibCallback(fid, -4, e.getMessage());
                    }
                }
            }).start();

        } catch (Exception e) {
            ShareTinkerLog.w(TAG, "kr tinker check error. \r" + e.getMessage());
            ShareTinkerLog.i(TAG, "kr check result. ret:" + -5);
            checkLibCallback(fid, -5, e.getMessage());
        }
    }

    private native static String getLibPath();
    private native static void chkLibCallback(int fid, int ret, String msg);

    /**
     * Funnels every result to the native method in one place.
     */
    private static void checkLibCallback(int fid, int ret, String msg) {
        chkLibCallback(fid, ret, msg);
    }

    public static void cleanPatch() {
        Tinker.with(applicationLike.getApplication()).cleanPatch();
    }

}
