// Stand-in for Tinker's DefaultLoadReporter, relocated as com.krgame.tk. This is a stand-in, not the
// library.
package com.krgame.tk.lib.reporter;

import android.content.Context;

import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/** Logs each load result. */
public class DefaultLoadReporter implements LoadReporter {

    private static final String TAG = "Tinker.DefaultLoadReporter";

    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        ShareTinkerLog.i(TAG, "patch loadReporter onLoadResult: patch dir %s, code: %d, cost: %d ms",
                patchDirectory == null ? "null" : patchDirectory.getPath(), loadCode, cost);
    }
}
