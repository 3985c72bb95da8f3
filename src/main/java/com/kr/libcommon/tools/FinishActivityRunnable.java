/*
 * Posted to the main Handler by CommonManager.finishSDKActivity to finish the captured activity on
 * the UI thread; run does not use the held CommonManager.
 */
package com.kr.libcommon.tools;

import android.app.Activity;

class FinishActivityRunnable implements Runnable {
    final CommonManager commonManager;
    final Activity sdkActivity;

    FinishActivityRunnable(CommonManager commonManager, Activity activity) {
        this.commonManager = commonManager;
        this.sdkActivity = activity;
    }

    @Override
    public void run() {
        sdkActivity.finish();
    }
}
