/*
 * Shared base for every platform sharer. It holds the host activity and a media-type label, and it
 * saves raw image bytes to a file whose path is handed to a callback. It also forwards success or
 * error outcomes to the globally registered internal share listener. setActivity must be called
 * before share() or the save helpers, because they read the activity for the cache directory and
 * for starting intents.
 */
package com.kr.share.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.tools.FileUtils;
import com.kr.libcommon.tools.ImageFormatChecker;
import com.kr.libcommon.tools.LogUtil;
import com.kr.share.ShareManager;

import java.io.File;

public abstract class BaseShare<T> {

    private Activity mActivity;
    /**
     * Only passed along to the success and error listeners; it does not change how files are saved
     * or shared.
     */
    private String mediaType = "image";

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public abstract void share(T t);

    protected void saveImageToAlbum(int platform, byte[] data, ShareManager.SaveImageToAlbumListener listener) {
        // An empty directory makes doSaveImageToAlbum fall back to the activity's cache folder.
        saveImageToAlbum(platform, "", data, listener);
    }

    protected void saveImageToAlbum(int platform, String savedDir, byte[] data,
                                    ShareManager.SaveImageToAlbumListener listener) {
        // Runs synchronously, and the listener always fires, even on failure, with an empty path
        // that callers must check.
        String imgPath = doSaveImageToAlbum(savedDir, data);
        listener.onSuccess(imgPath);
    }

    private String doSaveImageToAlbum(String savedDir, byte[] data) {
        String imgPath = "";
        try {
            String imageSuffix;
            // Any format other than JPG or GIF is saved with a .png suffix.
            ImageFormatChecker.ImageFormat format = ImageFormatChecker.checkImageFormat(data);
            switch (format) {
                case JPG:
                    imageSuffix = ".jpg";
                    break;
                case GIF:
                    imageSuffix = ".gif";
                    break;
                default:
                    imageSuffix = ".png";
                    break;
            }

            // With no directory given, files go to a "shareCache" folder under the activity cache,
            // created on first use.
            if (TextUtils.isEmpty(savedDir)) {
                File cacheDir = new File(getActivity().getCacheDir(), "shareCache");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                savedDir = cacheDir.getAbsolutePath();
            }
            // The file name is the current millisecond time plus the suffix, so two saves in the
            // same millisecond target the same name.
            imgPath = FileUtils.saveFile(savedDir, System.currentTimeMillis() + imageSuffix, data);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return imgPath;
    }

    protected void shareSuccess(int platform) {
        // If no internal listener is registered, the outcome is silently dropped.
        IShareInternalListener shareInternalListener = KrListenerManager.getInstance().getInternalShareListener();
        if (shareInternalListener != null) {
            shareInternalListener.onSuccess(platform, mediaType);
        }
    }

    protected void shareFailed(int platform, int code, String message) {
        IShareInternalListener shareInternalListener = KrListenerManager.getInstance().getInternalShareListener();
        if (shareInternalListener != null) {
            shareInternalListener.onError(platform, code, message, mediaType);
        }
    }

    public interface OpenThirdAppListener {
        void onResult(boolean success);
    }

    /**
     * Told whether the third-party app could be opened.
     */
    private OpenThirdAppListener mOpenThirdAppListener;

    public void setOpenThirdAppListener(OpenThirdAppListener listener) {
        mOpenThirdAppListener = listener;
    }

    public OpenThirdAppListener getOpenThirdAppListener() {
        return mOpenThirdAppListener;
    }
}
