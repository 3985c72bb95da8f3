/*
 * Finds the foreground activity by reading Android's internal ActivityThread through reflection,
 * without any lifecycle callback. Its class name is exposed through a static field that
 * getCurrentActivityName refreshes on each call.
 */
package com.valneria.apm.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class ActivityHelper {
    public static String currentActivityName = "";

    // finds the first activity that is not paused via ActivityThread reflection
    public static Activity getCurrentActivity() {
        // If several records are unpaused, which one is returned depends on the map's iteration
        // order. Any reflection failure, such as a missing field, prints the stack trace and
        // yields null.
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static String getCurrentActivityName() {
        Activity activity = getCurrentActivity();

        // Reset to NA first, so a failed lookup never leaves the previous activity's name in the
        // static field.
        currentActivityName = "NA";
        if(activity != null && activity.getComponentName() != null) {
            currentActivityName = activity.getComponentName().getClassName();
        }
        return currentActivityName;
    }
}
