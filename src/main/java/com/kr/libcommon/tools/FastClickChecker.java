package com.kr.libcommon.tools;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: each key is throttled on its own.
 */
public class FastClickChecker {
    /** Two calls under one key closer than this count as one fast repeat. */
    public static final long INTERVAL_MS = 500;
    private static final Map<String, Long> lastTimes = new HashMap<>();

    /**
     * True when the same key was seen less than INTERVAL_MS ago. Every call counts as seen, so a
     * steady stream of taps keeps being dropped.
     */
    public static synchronized boolean isFast(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.put(key, now);
        return last != null && now - last < INTERVAL_MS;
    }
}
