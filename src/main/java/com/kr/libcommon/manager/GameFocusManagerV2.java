package com.kr.libcommon.manager;

import com.kr.libcommon.tools.CpLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds on the game window's focus reports, counted per business ("Login", "Pay", ...). While
 * any business holds a count, GameFocusManager is locked, so the focus changes the SDK's own
 * screens cause are not reported to the game; the lock is released when every count is back to 0.
 */
public class GameFocusManagerV2 {
    private static final String TAG = "GameFocusManagerV2";
    private static final GameFocusManagerV2 instance = new GameFocusManagerV2();

    private final Map<String, Integer> bizCounts = new HashMap<>();
    private boolean locked;

    private GameFocusManagerV2() {
    }

    public static GameFocusManagerV2 getInstance() {
        return instance;
    }

    public synchronized void increaseBizCount(String biz) {
        Integer count = bizCounts.get(biz);
        bizCounts.put(biz, count == null ? 1 : count + 1);
        CpLogger.i(TAG, "increaseBizCount " + biz + " -> " + bizCounts.get(biz));
        update();
    }

    /**
     * A business that holds no count is left at 0, so an extra decrease cannot release another
     * business's hold.
     */
    public synchronized void decreaseBizCount(String biz) {
        Integer count = bizCounts.get(biz);
        if (count == null || count <= 0) {
            CpLogger.w(TAG, "decreaseBizCount " + biz + ": no hold");
            return;
        }
        if (count == 1) {
            bizCounts.remove(biz);
        } else {
            bizCounts.put(biz, count - 1);
        }
        CpLogger.i(TAG, "decreaseBizCount " + biz + " -> " + (count - 1));
        update();
    }

    private void update() {
        boolean held = !bizCounts.isEmpty();
        if (held && !locked) {
            locked = true;
            GameFocusManager.lockFocus();
        } else if (!held && locked) {
            locked = false;
            GameFocusManager.releaseFocus();
        }
    }
}
