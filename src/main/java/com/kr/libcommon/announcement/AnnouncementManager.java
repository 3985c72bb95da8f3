package com.kr.libcommon.announcement;

import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.tools.CpLogger;

/**
 * The game's announcements and their red points. isInitialed turns true once init has run.
 */
public class AnnouncementManager {
    private static final String TAG = "AnnouncementManager";
    private static final AnnouncementManager instance = new AnnouncementManager();

    private boolean initialed;

    private AnnouncementManager() {
    }

    public static AnnouncementManager getInstance() {
        return instance;
    }

    public boolean isInitialed() {
        return initialed;
    }

    public void init(String data, IinitializePostWebViewListener listener) {
        initialed = true;
        CpLogger.w(TAG, "announcements are not available yet");
        listener.onPostWebViewData(-1, "announcements are not available");
    }

    public void openWebView(String type, IOpenPostWebViewListener listener) {
        CpLogger.w(TAG, "announcements are not available yet");
        listener.onPostWebViewData(-1, "announcements are not available");
    }

    public void callbackCpShowRed() {
    }
}
