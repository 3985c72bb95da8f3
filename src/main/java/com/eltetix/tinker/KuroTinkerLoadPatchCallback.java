/*
 * Adds one log line per patch load result on top of the library's default load reporter; the super
 * call runs first, so the default reporting happens before the line is written.
 */
package com.eltetix.tinker;

import android.content.Context;

import com.krgame.tk.lib.reporter.DefaultLoadReporter;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/**
 * Keeps the default load reporting and logs which patch, if any, was loaded at start-up.
 */
public class KuroTinkerLoadPatchCallback extends DefaultLoadReporter {
    private static final String TAG = "Tinker.KuroLoadPatchCallback";

    public KuroTinkerLoadPatchCallback(Context context) {
        super(context);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        super.onLoadResult(patchDirectory, loadCode, cost);
        // LOAD_OK is inherited, unqualified; any other code reads as failed.
        ShareTinkerLog.i(TAG, "Patch load is " + (loadCode == LOAD_OK ? "success" : "failed")
                + ", code: " + loadCode + ", dir: " + patchDirectory + ", cost: " + cost + " ms");
    }
}
