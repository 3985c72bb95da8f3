package com.kr.share.platform.twitter;

import android.text.TextUtils;

import com.kr.libcommon.constants.ShareMediaType;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.share.platform.BaseShare;
import com.kr.share.platform.MediaShareData;

/**
 * Shares image bytes plus optional text to the X (Twitter) app. The bytes are saved to a file
 * first, which then goes as a media share (ACTION_SEND with a provider URI). All results use
 * platform 1.
 */
public class TwitterShare extends BaseShare<TwitterShareData> {

    private static final String PACKAGE_NAME = "com.twitter.android";

    @Override
    public void share(TwitterShareData data) {
        if (!CommonUtils.isAppInstall(PACKAGE_NAME)) {
            shareFailed(1, 102, "Twitter not install.");
            return;
        }

        // The image is required. Text is optional and is left out when empty.
        if (data.getImage() == null) {
            shareFailed(1, -1, "Bitmap can not be null in twitter share.");
            return;
        }

        saveImageToAlbum(1, data.getImage(), imgPath -> {
            // An empty path is how saveImageToAlbum reports a failed save.
            if (TextUtils.isEmpty(imgPath)) {
                shareFailed(1, -1, "Save image file to album failed.");
                return;
            }
            MediaShareData media = new MediaShareData();
            media.setText(data.getText());
            media.setMediaType(ShareMediaType.IMAGE);
            media.setMediaSource(imgPath);
            TwitterMediaShare mediaShare = new TwitterMediaShare();
            mediaShare.setActivity(getActivity());
            mediaShare.share(media);
        });
    }
}
