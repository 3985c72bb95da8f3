package com.kr.libcommon.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK dialogs that were shown with addStack, oldest first. Used from the UI thread.
 */
public final class ViewStack {

    private static final List<KuroBaseDialog> STACK = new ArrayList<>();

    private ViewStack() {
    }

    static synchronized void push(KuroBaseDialog dialog) {
        STACK.remove(dialog);
        STACK.add(dialog);
    }

    static synchronized void remove(KuroBaseDialog dialog) {
        STACK.remove(dialog);
    }

    /**
     * The dialog on top, or null when the stack is empty.
     */
    static synchronized KuroBaseDialog peek() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }

    /**
     * Dismisses every stacked dialog, newest first, and empties the stack.
     */
    public static void removeAll() {
        List<KuroBaseDialog> dialogs;
        synchronized (ViewStack.class) {
            dialogs = new ArrayList<>(STACK);
            STACK.clear();
        }
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            try {
                dialogs.get(i).dismiss();
            } catch (Throwable ignore) {
                // A dialog whose window is already gone cannot be dismissed again.
            }
        }
    }
}
