package com.kr.libcommon.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kr.libcommon.global.AppGlobals;

import java.lang.ref.WeakReference;

/**
 * Tracks the app's top activity through the activity lifecycle callbacks, and whether the customer
 * service chat was closed.
 */
public class ApplicationHelper {
    private static final String TAG = "ApplicationHelper";
    private static boolean registered;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static volatile boolean closeCustomerService;

    /**
     * Registers once per process; later calls do nothing. Also makes the Application known to
     * AppGlobals if it was not yet.
     */
    public static synchronized void registerActivityLifecycleCallbacks(Application application) {
        if (application == null || registered) {
            return;
        }
        registered = true;
        AppGlobals.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setTop(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ApplicationHelper.class) {
                    if (topActivity.get() == activity) {
                        topActivity = new WeakReference<>(null);
                    }
                }
            }
        });
    }

    private static synchronized void setTop(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    /**
     * The activity created or resumed last that is not destroyed yet; null if none.
     */
    public static synchronized Activity getTopActivity() {
        return topActivity.get();
    }

    public static void setCloseCustomerService(boolean close) {
        CpLogger.i(TAG, "setCloseCustomerService: " + close);
        closeCustomerService = close;
    }

    public static boolean isCloseCustomerService() {
        return closeCustomerService;
    }
}
