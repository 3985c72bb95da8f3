// Stand-in for Tinker's ShareTinkerLog, relocated as com.krgame.tk. This is a stand-in, not the
// library: it writes to android.util.Log.
package com.krgame.tk.loader.shareutil;

import android.util.Log;

/** Logging with optional String.format arguments. */
public final class ShareTinkerLog {

    private ShareTinkerLog() {
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
