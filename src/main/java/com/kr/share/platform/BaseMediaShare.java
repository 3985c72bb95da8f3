/*
 * Base class for sharing a file that is already on disk to one target app through a system send
 * intent. Subclasses supply only the target package and platform id. share() checks that the app
 * is installed, builds an ACTION_SEND intent with a file-provider URI and optional text, launches
 * it, and reports the outcome through the inherited listener helpers.
 */
package com.kr.share.platform;

import android.content.Intent;
import android.text.TextUtils;

import com.kr.libcommon.constants.ShareMediaType;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.provider.KrFileProvider;
import com.kr.libcommon.tools.CommonUtils;

import java.io.File;

public abstract class BaseMediaShare extends BaseShare<MediaShareData> {

    protected abstract String getPackageName();

    protected abstract int getPlatform();

    @Override
    public void share(MediaShareData data) {

        // Stops before any intent is built, so a missing app is reported with the not-installed
        // code rather than the generic one.
        if (!CommonUtils.isAppInstall(getPackageName())) {
            shareFailed(getPlatform(), IShareInternalListener.ERROR_CODE_NOT_INSTALL, "Target app not install.");
            return;
        }

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The MIME type comes from the data's media type, so one class handles both images and
            // videos.
            shareIntent.setType(ShareMediaType.mimeType(data.getMediaType()));
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    KrFileProvider.genUriForFile(getActivity(), new File(data.getMediaSource())));
            if (!TextUtils.isEmpty(data.getText())) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, data.getText());
            }
            shareIntent.setPackage(getPackageName());
            getActivity().startActivity(shareIntent);

            // Success is reported as soon as the activity launches, not when the user finishes
            // posting.
            shareSuccess(getPlatform());
        } catch (Exception e) {
            shareFailed(getPlatform(), IShareInternalListener.ERROR_CODE_UNKNOWN, e.getMessage());
        }
    }
}
