// Stand-in for Tinker's DefaultPatchReporter, relocated as com.krgame.tk. This is a stand-in, not the
// library.
package com.krgame.tk.lib.reporter;

import android.content.Context;

import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/** Logs each patch result. */
public class DefaultPatchReporter implements PatchReporter {

    private static final String TAG = "Tinker.DefaultPatchReporter";

    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        ShareTinkerLog.i(TAG, "patchReporter onPatchResult: patch %s, success: %b, cost: %d ms",
                patchFile == null ? "null" : patchFile.getPath(), success, cost);
    }
}
