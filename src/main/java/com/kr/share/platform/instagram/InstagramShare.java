/*
 * Shares an image given as bytes to the Instagram app. After the install and null-image checks,
 * the bytes are saved to a cache file. The save callback then sends the file, plus text if any,
 * through an ACTION_SEND intent restricted to the Instagram package, and reports success once the
 * activity starts.
 */
package com.kr.share.platform.instagram;

import android.content.Intent;
import android.text.TextUtils;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.provider.KrFileProvider;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.share.ShareManager;
import com.kr.share.platform.BaseShare;

import java.io.File;

public class InstagramShare extends BaseShare<InstagramShareData> {

    private static final String PACKAGE_NAME = "com.instagram.android";

    @Override
    public void share(InstagramShareData data) {
        if (!CommonUtils.isAppInstall(PACKAGE_NAME)) {
            shareFailed(KrSharePlatform.INSTAGRAM, IShareInternalListener.ERROR_CODE_NOT_INSTALL, "Instagram not install.");
            return;
        }

        // A missing image fails with the generic error code, not the not-installed one.
        if (data.getImage() == null) {
            shareFailed(KrSharePlatform.INSTAGRAM, IShareInternalListener.ERROR_CODE_UNKNOWN, "Bitmap can not be null in instagram share.");
            return;
        }

        // Everything inside is wrapped in a try block, so a URI or launch error becomes a share
        // failure instead of escaping the callback.
        ShareManager.SaveImageToAlbumListener listener = imgPath -> {
            try {
                // The save helper signals failure only through an empty path.
                if (TextUtils.isEmpty(imgPath)) {
                    shareFailed(KrSharePlatform.INSTAGRAM, IShareInternalListener.ERROR_CODE_UNKNOWN, "Save image file to album failed.");
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        KrFileProvider.genUriForFile(getActivity(), new File(imgPath)));
                if (!TextUtils.isEmpty(data.getText())) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, data.getText());
                }
                shareIntent.setPackage(PACKAGE_NAME);
                getActivity().startActivity(shareIntent);

                shareSuccess(KrSharePlatform.INSTAGRAM);
            } catch (Exception e) {
                shareFailed(KrSharePlatform.INSTAGRAM, IShareInternalListener.ERROR_CODE_UNKNOWN, e.getMessage());
            }
        };
        // The callback runs before this call returns, so share() finishes only after the intent is
        // launched or a failure is reported.
        saveImageToAlbum(KrSharePlatform.INSTAGRAM, data.getImage(), listener);
    }
}
