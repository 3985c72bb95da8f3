package com.kr.share.platform.twitter;

import android.text.TextUtils;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.constants.ShareMediaType;
import com.kr.libcommon.listener.internal.IShareInternalListener;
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
            shareFailed(KrSharePlatform.TWITTER, IShareInternalListener.ERROR_CODE_NOT_INSTALL, "Twitter not install.");
            return;
        }

        // The image is required. Text is optional and is left out when empty.
        if (data.getImage() == null) {
            shareFailed(KrSharePlatform.TWITTER, IShareInternalListener.ERROR_CODE_UNKNOWN, "Bitmap can not be null in twitter share.");
            return;
        }

        saveImageToAlbum(KrSharePlatform.TWITTER, data.getImage(), imgPath -> {
            // An empty path is how saveImageToAlbum reports a failed save.
            if (TextUtils.isEmpty(imgPath)) {
                shareFailed(KrSharePlatform.TWITTER, IShareInternalListener.ERROR_CODE_UNKNOWN, "Save image file to album failed.");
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
