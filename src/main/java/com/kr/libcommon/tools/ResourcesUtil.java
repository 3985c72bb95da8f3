/*
 * Resolves resource IDs at run time from a type and a name through Resources.getIdentifier,
 * searched in the context's own package. Each public getter fixes the type string and delegates to
 * one helper; getString adds a second step that reads the text behind the found ID.
 */
package com.kr.libcommon.tools;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so library code needs no R fields. A name that
 * does not exist gives 0 (and "" for getString).
 */
public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Android never assigns 0 as a resource ID, so 0 here means the name was not found. The
        // warning records that name before the empty fallback is returned.
        if (id == 0) {
            CpLogger.w("ResourcesUtil", "string not found: " + name);
            return "";
        }
        return context.getResources().getString(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or name returns 0 before Resources is touched, so callers get the same
        // value as for an unknown name.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
