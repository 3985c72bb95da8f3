/*
 * Shares an image given as bytes to TikTok through the TikTok open SDK. share() checks in order
 * that TikTok is installed, that image bytes exist and that a client key is configured. It then
 * saves the bytes to a cache file whose path, from the save callback, goes to doShare. doShare
 * wraps the file in a content URI, grants both TikTok packages read access and sends an image
 * share request. The ShareApi created there is kept so handleShareResponse can later parse
 * TikTok's result intent, and onResume reports success.
 */
package com.kr.share.platform.tiktok;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.provider.KrFileProvider;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.share.ShareManager;
import com.kr.share.platform.BaseShare;
import com.kr.share.platform.tiktok.appcheck.TikTokAppCheckUtil;
import com.tiktok.open.sdk.share.Format;
import com.tiktok.open.sdk.share.MediaType;
import com.tiktok.open.sdk.share.ShareApi;
import com.tiktok.open.sdk.share.ShareRequest;
import com.tiktok.open.sdk.share.ShareResponse;
import com.tiktok.open.sdk.share.model.MediaContent;

import java.io.File;
import java.util.ArrayList;

/**
 * Tiktok Share
 */

public class TikTokShare extends BaseShare<TikTokShareData> implements ITikTokResultHandler {

    /**
     * Read access is granted to both of these package names in doShare.
     */
    private static final String TIKTOK_M_PACKAGE = "com.zhiliaoapp.musically";
    private static final String TIKTOK_T_PACKAGE = "com.ss.android.ugc.trill";

    /**
     * Created fresh on each doShare call; handleShareResponse needs it to decode results.
     */
    private ShareApi mShareApi;

    @Override
    public void share(TikTokShareData data) {

        if (!TikTokAppCheckUtil.isTikTokAppInstalled(getActivity())) {
            shareFailed(KrSharePlatform.TIKTOK, IShareInternalListener.ERROR_CODE_NOT_INSTALL, "TikTok not install.");
            return;
        }

        // Checked before the config, so a null image fails even when the key is also missing.
        if (data.getImage() == null) {
            shareFailed(KrSharePlatform.TIKTOK, IShareInternalListener.ERROR_CODE_UNKNOWN, "Bitmap can not be null in TikTok share.");
            return;
        }

        // The config must carry a non-empty TikTok app key, which becomes the SDK client key.
        ConfingInfo configInfo = CommonUtils.getConfig();
        if (configInfo == null || TextUtils.isEmpty(configInfo.getKrTikTokAppKey())) {
            shareFailed(KrSharePlatform.TIKTOK, IShareInternalListener.ERROR_CODE_UNKNOWN, "TikTok params is null.");
            return;
        }

        // The lambda reads configInfo after the null check above, so the key lookup inside cannot
        // hit a null config.
        ShareManager.SaveImageToAlbumListener listener = imgPath -> {
            if (TextUtils.isEmpty(imgPath)) {
                shareFailed(KrSharePlatform.TIKTOK, IShareInternalListener.ERROR_CODE_UNKNOWN, "Save image file to album failed.");
                return;
            }
            // doShare catches its own exceptions, so errors after a successful save still reach
            // shareFailed.
            doShare(configInfo.getKrTikTokAppKey(), imgPath);
        };
        saveImageToAlbum(KrSharePlatform.TIKTOK, data.getImage(), listener);
    }

    /**
     * Unlike the media variant, the media type here is always IMAGE.
     */
    private void doShare(String clientKey, String imgPath) {
        try {
            // create an API object.
            mShareApi = new ShareApi(getActivity());
            // create media content object.
            Uri imageUri = KrFileProvider.genUriForFile(getActivity(), new File(imgPath));
            // Holds one content-URI string, the form the SDK's media content expects.
            ArrayList<String> imagePathList = new ArrayList<>();
            imagePathList.add(imageUri.toString());

            MediaContent mediaContent = new MediaContent(MediaType.IMAGE, imagePathList);
            // grant the TikTok apps read access to the image uri.
            getActivity().grantUriPermission(TIKTOK_M_PACKAGE, imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Permissions must exist before the request is sent, so TikTok can open the image.
            getActivity().grantUriPermission(TIKTOK_T_PACKAGE, imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // create share request object.
            ShareRequest shareRequest = new ShareRequest(clientKey, mediaContent, Format.DEFAULT,
                    getActivity().getPackageName(), getActivity().getLocalClassName());

            // This result only says whether TikTok could be launched; the real outcome comes later
            // through handleShareResponse.
            boolean success = mShareApi.share(shareRequest);
            if (!success) {
                shareFailed(KrSharePlatform.TIKTOK, IShareInternalListener.ERROR_CODE_UNKNOWN, "Share failed.");
            }
            // The listener is told whether TikTok opened, even after a failure was already
            // reported.
            getOpenThirdAppListener().onResult(success);

        } catch (Exception e) {
            shareFailed(KrSharePlatform.TIKTOK, IShareInternalListener.ERROR_CODE_UNKNOWN, e.getMessage());
        }
    }

    @Override
    public void handleShareResponse(Intent intent) {
        // Without a prior doShare there is no API object to decode the intent, so nothing is
        // reported.
        if (mShareApi == null) {
            return;
        }
        // handle share response.
        ShareResponse response = mShareApi.getShareResponseFromIntent(intent);
        if (response == null) {
            return;
        }
        int errCode = response.getErrorCode();
        // An error code of zero is treated as success; other codes are passed through as the
        // failure code.
        if (errCode == 0) {
            shareSuccess(KrSharePlatform.TIKTOK);
        } else {
            shareFailed(KrSharePlatform.TIKTOK, errCode, response.getErrorMsg());
        }
    }

    @Override
    public void onResume() {
        // Reports success on each resume, independent of any parsed response.
        shareSuccess(KrSharePlatform.TIKTOK);
    }
}
