package com.kr.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.kr.libcommon.tools.CpLogger;

/**
 * Plays the SDK's short interface videos (raw resources video_f and video_b) with Android's
 * MediaPlayer, which is released when the clip completes.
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
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            CpLogger.w(TAG, "playVideo: cannot play " + context.getResources().getResourceEntryName(rawId));
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
