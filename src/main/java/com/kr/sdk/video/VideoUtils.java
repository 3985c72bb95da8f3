package com.kr.sdk.video;

import android.content.Context;

import com.kr.libcommon.tools.CpLogger;

/**
 * Plays the SDK's short interface videos (raw resources). This build has no video player: the raw
 * files video_f and video_b are placeholders, so a play request is only logged.
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    private VideoUtils() {
    }

    public static void playVideo(Context context, int rawId) {
        if (context == null || rawId == 0) {
            CpLogger.w(TAG, "playVideo: no such video");
            return;
        }
        CpLogger.i(TAG, "playVideo " + context.getResources().getResourceEntryName(rawId) + ": no video player, skipped");
    }
}
