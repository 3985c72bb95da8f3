package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context.
 */
public class ContextUtil {

    /**
     * The activity the context is or wraps; null for an application or service context.
     */
    public static Activity getActivityFromContext(Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (!(c instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                return null;
            }
            c = base;
        }
        return null;
    }

    /**
     * True when no live activity is behind the context: none at all, or one finishing or
     * destroyed. UI must not be shown on it then.
     */
    public static boolean checkActivityDead(Context context) {
        Activity activity = getActivityFromContext(context);
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
