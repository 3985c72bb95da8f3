/*
 * Callbacks a TikTok sharer receives after control returns from the TikTok app.
 */
package com.kr.share.platform.tiktok;

import android.content.Intent;

public interface ITikTokResultHandler {

    void handleShareResponse(Intent intent);

    void onResume();
}
