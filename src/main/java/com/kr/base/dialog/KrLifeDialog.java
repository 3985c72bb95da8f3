/*
 * Looks up the activity behind the constructor's context once; show checks that activity and
 * registers an application-wide lifecycle watcher, dismiss unregisters it, and the watcher calls
 * dismiss when the same activity is destroyed. When no activity is found, show and dismiss act as
 * a plain Dialog's.
 */
package com.kr.base.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.kr.libcommon.tools.ContextUtil;

/**
 * A Dialog bound to the life of its activity: it is not shown on a finishing or destroyed
 * activity, and it dismisses itself when that activity is destroyed.
 */
public class KrLifeDialog extends Dialog {

    private final Activity ownerActivity;
    /**
     * Non-null only from a show until the next dismiss, which keeps repeated shows from
     * registering a second watcher.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public KrLifeDialog(Context context, int themeResId) {
        super(context, themeResId);
        ownerActivity = ContextUtil.getActivityFromContext(context);
    }

    @Override
    public void show() {
        // Returning here skips both the watcher and super.show, so nothing is registered for an
        // activity that is going away.
        if (ownerActivity != null && (ownerActivity.isFinishing() || ownerActivity.isDestroyed())) {
            return;
        }
        watchOwner();
        super.show();
    }

    @Override
    public void dismiss() {
        unwatchOwner();
        super.dismiss();
    }

    private void watchOwner() {
        if (ownerActivity == null || lifecycleCallbacks != null) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == ownerActivity) {
                    // This dismiss also unregisters the watcher, so the application stops holding
                    // it once the owner is gone.
                    dismiss();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        ownerActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unwatchOwner() {
        if (ownerActivity != null && lifecycleCallbacks != null) {
            ownerActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            // Cleared so a later show registers afresh.
            lifecycleCallbacks = null;
        }
    }
}
