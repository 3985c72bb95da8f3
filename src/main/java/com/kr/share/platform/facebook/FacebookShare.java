/*
 * Shares an image given as bytes to the Facebook app. share() checks that the app is installed and
 * that image bytes are present. shareWithSystem then saves the bytes to a cache file and, from the
 * save callback, sends that file with optional text in an ACTION_SEND intent aimed only at the
 * Facebook package.
 */
package com.kr.share.platform.facebook;

import android.content.Intent;
import android.text.TextUtils;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.provider.KrFileProvider;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.share.ShareManager;
import com.kr.share.platform.BaseShare;

import java.io.File;

public class FacebookShare extends BaseShare<FacebookShareData> {

    private static final String PACKAGE_NAME = "com.facebook.katana";

    @Override
    public void share(FacebookShareData data) {
        // The install check comes first, so a missing app reports the not-installed code even when
        // the image is also null.
        if (!CommonUtils.isAppInstall(PACKAGE_NAME)) {
            shareFailed(KrSharePlatform.FACEBOOK, IShareInternalListener.ERROR_CODE_NOT_INSTALL, "Facebook not install.");
            return;
        }

        if (data.getImage() == null) {
            shareFailed(KrSharePlatform.FACEBOOK, IShareInternalListener.ERROR_CODE_UNKNOWN, "Bitmap can not be null in facebook share.");
            return;
        }

        shareWithSystem(data);
    }

    private void shareWithSystem(FacebookShareData data) {
        // The save in BaseShare calls this back synchronously before saveImageToAlbum returns.
        ShareManager.SaveImageToAlbumListener listener = imgPath -> {
            try {
                // An empty path means the bytes could not be written.
                if (TextUtils.isEmpty(imgPath)) {
                    shareFailed(KrSharePlatform.FACEBOOK, IShareInternalListener.ERROR_CODE_UNKNOWN, "Save image file to album failed.");
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The type is fixed to any image, whatever format the bytes turned out to be.
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        KrFileProvider.genUriForFile(getActivity(), new File(imgPath)));
                if (!TextUtils.isEmpty(data.getText())) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, data.getText());
                }
                shareIntent.setPackage(PACKAGE_NAME);
                getActivity().startActivity(shareIntent);

                shareSuccess(KrSharePlatform.FACEBOOK);
            } catch (Exception e) {
                shareFailed(KrSharePlatform.FACEBOOK, IShareInternalListener.ERROR_CODE_UNKNOWN, e.getMessage());
            }
        };
        // The image is saved to the default cache directory, because no directory is passed.
        saveImageToAlbum(KrSharePlatform.FACEBOOK, data.getImage(), listener);
    }
}
