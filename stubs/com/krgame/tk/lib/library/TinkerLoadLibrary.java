// Stand-in for Tinker's TinkerLoadLibrary, relocated as com.krgame.tk (the method name's typo is
// Tinker's). This is a stand-in, not the library.
package com.krgame.tk.lib.library;

import android.content.Context;

import com.krgame.tk.lib.tinker.Tinker;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/** Native libraries of the applied patch. */
public class TinkerLoadLibrary {

    private static final String TAG = "Tinker.LoadLibrary";

    private static File installedLibraryDir;

    /**
     * Makes the applied patch's lib/&lt;abi&gt; the directory native libraries are taken from. Returns
     * false when no patch is applied or it has no libraries for that ABI.
     */
    public static boolean installNavitveLibraryABI(Context context, String currentABI) {
        Tinker tinker = Tinker.with(context);
        String version = tinker.getCurrentVersion();
        if (version == null) {
            ShareTinkerLog.i(TAG, "installNavitveLibraryABI: no patch applied");
            return false;
        }
        File dir = new File(tinker.getPatchVersionDirectory(version), "lib/" + currentABI);
        if (!dir.isDirectory()) {
            ShareTinkerLog.i(TAG, "installNavitveLibraryABI: patch %s has no %s", version, dir.getPath());
            return false;
        }
        installedLibraryDir = dir;
        ShareTinkerLog.i(TAG, "installNavitveLibraryABI: using %s", dir.getPath());
        return true;
    }

    /** The directory chosen by the last successful install, or null. */
    public static File getInstalledLibraryDir() {
        return installedLibraryDir;
    }
}
