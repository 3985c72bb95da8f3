package com.kr.libcommon.webview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The KRWebViewDialogs now on screen. Dialogs register when shown and leave when dismissed.
 */
public final class KRWebViewDialogManager {

    private static final List<KRWebViewDialog> DIALOGS = new CopyOnWriteArrayList<>();

    private KRWebViewDialogManager() {
    }

    static void register(KRWebViewDialog dialog) {
        if (!DIALOGS.contains(dialog)) {
            DIALOGS.add(dialog);
        }
    }

    static void unregister(KRWebViewDialog dialog) {
        DIALOGS.remove(dialog);
    }

    /**
     * Dismisses every shown dialog whose identifier (the open type it was opened with) equals
     * openType. Call on the UI thread. An empty openType closes nothing.
     */
    public static void closeWebView(String openType) {
        if (TextUtils.isEmpty(openType)) {
            return;
        }
        for (KRWebViewDialog dialog : new ArrayList<>(DIALOGS)) {
            if (dialog.getWebViewInfo() != null
                    && TextUtils.equals(openType, dialog.getWebViewInfo().getIdentifier())) {
                dialog.dismiss();
            }
        }
    }
}
