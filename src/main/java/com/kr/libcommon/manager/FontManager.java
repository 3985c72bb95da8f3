package com.kr.libcommon.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The fonts the game hands over (type to path). The web activity gets the last one through the
 * intent extras INTENT_FONT_PATH_TYPE / INTENT_FONT_PATH.
 */
public class FontManager {
    private static final Map<Integer, String> fontPaths = new HashMap<>();
    private static int lastType;
    private static String lastPath;

    public static synchronized void setFontPath(int type, String path) {
        fontPaths.put(type, path);
        lastType = type;
        lastPath = path;
    }

    /** The path stored for the type; null if none. */
    public static synchronized String getFontPath(int type) {
        return fontPaths.get(type);
    }

    /** The type of the last font set (0 before any). */
    public static synchronized int getFontPathType() {
        return lastType;
    }

    /** The path of the last font set; null before any. */
    public static synchronized String getFontPath() {
        return lastPath;
    }
}
