package com.epicgames.ue4;

/**
 * Stand-in for the engine's logger: c(String) writes one line to the Android log under the tag
 * given at construction.
 */
public class Logger {
    private final String tag;
    private final String prefix;

    public Logger(String tag, String prefix) {
        this.tag = tag;
        this.prefix = prefix;
    }

    public void c(String msg) {
        android.util.Log.d(tag, prefix + ": " + msg);
    }
}
