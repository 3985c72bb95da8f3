// Stand-in for Tinker's DefaultTinkerResultService, relocated as com.krgame.tk. This is a stand-in,
// not the library.
package com.krgame.tk.lib.service;

import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/** Logs the result and, after a success, deletes the raw patch file (it was copied on applying). */
public class DefaultTinkerResultService extends AbstractResultService {

    private static final String TAG = "Tinker.DefaultTinkerResultService";

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            ShareTinkerLog.e(TAG, "received null result!!!!");
            return;
        }
        ShareTinkerLog.i(TAG, "receive result: %s", result.toString());
        if (result.isSuccess && result.rawPatchFilePath != null) {
            File raw = new File(result.rawPatchFilePath);
            if (raw.isFile() && !raw.delete()) {
                ShareTinkerLog.w(TAG, "could not delete raw patch file %s", raw.getPath());
            }
        }
    }
}
