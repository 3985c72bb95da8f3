/*
 * Holds one process-wide result listener. OnResult silently drops results until
 * SetKuroTinkerCallback has stored a non-null listener.
 */
package com.eltetix.tinker;

public class KuroTinkerCallback {
    private static KuroOnPatchResult callback;

    static void SetKuroTinkerCallback(KuroOnPatchResult callback) {
        KuroTinkerCallback.callback = callback;
    }

    static void OnResult(boolean isSuccess,String msg) {
        if (callback != null) {
            callback.onPatchResult(isSuccess,msg);
        }
    }
}
