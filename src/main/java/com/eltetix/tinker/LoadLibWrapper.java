/*
 * Installs the patch's native libraries for the arm64-v8a ABI only.
 * KuroTinkerManager.installTinker must already have stored the ApplicationLike.
 */
package com.eltetix.tinker;

import android.content.Context;

import com.krgame.tk.entry.ApplicationLike;
import com.krgame.tk.lib.library.TinkerLoadLibrary;

public class LoadLibWrapper {
    public static void installPatchLibsDir() {
        ApplicationLike applicationLike = KuroTinkerManager.getTinkerApplicationLike();
        Context appContext = applicationLike.getApplication().getApplicationContext();
        TinkerLoadLibrary.installNavitveLibraryABI(appContext,"arm64-v8a");
    }
}
