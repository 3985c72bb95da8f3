/*
 * Receives the explicit patch-result broadcast and hands its success flag and message to
 * KuroTinkerCallback.
 */
package com.eltetix.tinker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KuroTinkerPatchProcReceiver extends BroadcastReceiver {

    public static final String ACTION_PATCH_RESULT = "com.eltetix.tinker.PATCH_RESULT";
    public static final String SUCCESS_KEY = "isSuccess";
    public static final String MSG_KEY = "msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PATCH_RESULT.equals(action)) {
            // A missing extra reads as failure, and a missing message becomes empty, so the
            // listener never gets null.
            boolean isSuccess = intent.getBooleanExtra(SUCCESS_KEY, false);
            String msg = intent.getStringExtra(MSG_KEY);
            if (msg == null)
                msg = "";
            KuroTinkerCallback.OnResult(isSuccess,msg);
        }
    }
}
