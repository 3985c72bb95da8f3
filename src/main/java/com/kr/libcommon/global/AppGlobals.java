package com.kr.libcommon.global;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * The process's Application, for code that has no Context at hand.
 */
public class AppGlobals {
    private static volatile Application application;

    /**
     * Called by the app's Application.onCreate (first thing), so every later look-up finds it.
     */
    public static void init(Application app) {
        if (app != null) {
            application = app;
        }
    }

    /**
     * The Application given to init; before that, the one the framework holds
     * (ActivityThread.currentApplication()); null if neither is known.
     */
    public static Application getApplication() {
        if (application == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method current = activityThread.getMethod("currentApplication");
                Object app = current.invoke(null);
                if (app instanceof Application) {
                    application = (Application) app;
                }
            } catch (Throwable ignored) {
                // Not available: stays null.
            }
        }
        return application;
    }
}
