// Stand-in for Tinker's UpgradePatchRetry, relocated as com.krgame.tk. This is a stand-in, not the
// library.
package com.krgame.tk.lib.util;

import android.content.Context;

/**
 * Whether a patch attempt that did not finish (the process died while patching) is tried again the
 * next time the patch layer is installed.
 */
public class UpgradePatchRetry {

    private static UpgradePatchRetry instance;

    private volatile boolean retryEnable = true;

    private UpgradePatchRetry() {
    }

    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradePatchRetry();
        }
        return instance;
    }

    public void setRetryEnable(boolean enable) {
        retryEnable = enable;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }
}
