/*
 * Routes a game's share request (a JSON string plus optional image bytes) to a share object for
 * the chosen platform, and reports failures through the internal share listener. share checks the
 * request on a worker thread. It then takes either the byte-array route (shareByImageBytes) or the
 * file-path route (shareByMediaSource), and each route switches on the platform code. Both TikTok
 * routes keep their share object in mTikTokResultHandler once the TikTok app has opened. The next
 * handleShareResponse or onResume call uses that object and then clears the field.
 */
package com.kr.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.libcommon.listener.internal.IShareInternalListener;
import com.kr.libcommon.manager.KrListenerManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.share.platform.BaseMediaShare;
import com.kr.share.platform.MediaShareData;
import com.kr.share.platform.facebook.FacebookMediaShare;
import com.kr.share.platform.facebook.FacebookShare;
import com.kr.share.platform.facebook.FacebookShareData;
import com.kr.share.platform.instagram.InstagramMediaShare;
import com.kr.share.platform.instagram.InstagramShare;
import com.kr.share.platform.instagram.InstagramShareData;
import com.kr.share.platform.tiktok.ITikTokResultHandler;
import com.kr.share.platform.tiktok.TikTokMediaShare;
import com.kr.share.platform.tiktok.TikTokShare;
import com.kr.share.platform.tiktok.TikTokShareData;
import com.kr.share.platform.twitter.TwitterMediaShare;
import com.kr.share.platform.twitter.TwitterShare;
import com.kr.share.platform.twitter.TwitterShareData;

import java.io.File;

public class ShareManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a half-built instance.
     */
    private static volatile ShareManager sInstance = null;
    /**
     * 成功打开TikTok客户端后保存的分享对象，用于在handleShareResponse或onResume中处理分享结果，处理后置空。
     */
    private ITikTokResultHandler mTikTokResultHandler;


    private ShareManager() {
    }

    public static ShareManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both passed the outer check from creating two instances.
        if (sInstance == null) {
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * init only logs when no config is loaded. It sets nothing up and does not block later share
     * calls.
     */
    public void init() {
        if (CommonUtils.getConfig() == null) {
            LogUtil.openLog("Config is null.");
        }
    }


    /**
     * 分享游戏
     *
     * @param activity  Activity对象
     * @param jsonParam json参数，支持的key有：
     *                  <ul>
     *                  <li><code>platform</code> - 分享平台,整型,必传</li>
     *                  <li><code>text</code> - 分享文案,选传</li>
     *                  <li><code>mediaType</code> - 媒体类型[IMAGE/VIDEO],选传</li>
     *                  <li><code>mediaSource</code> - 媒体地址或路径,选传,当mediaType为IMAGE时传mediaSource或image</li>
     *                  </ul>
     * @param image     图片字节数组
     */
    public void share(Activity activity, String jsonParam, byte[] image) {
        // Parsing, file checks and dispatch all run on the worker thread, so share returns at
        // once. The outcome reaches the caller only through callbacks, and any exception inside is
        // caught at the end of this block.
        ThreadManager.runOnWorkThread(() -> {
            try {
                JSONObject jsonObject = JSON.parseObject(jsonParam);
                // A null parse result is reported before any field is read, with platform UNKNOWN
                // because the platform is not yet known.
                if (jsonObject == null) {
                    shareFailed(KrSharePlatform.UNKNOWN, IShareInternalListener.ERROR_CODE_UNKNOWN, "Share failed. Parse json params failed.", "");
                    return;
                }
                String text = jsonObject.getString("text");
                // fastjson's getIntValue gives 0 when the key is missing or null, so an absent
                // platform reaches the checks below as 0.
                int platform = jsonObject.getIntValue("platform");
                String mediaType = jsonObject.getString("mediaType");
                String mediaSource = jsonObject.getString("mediaSource");
                // The click event is reported before validation, so requests that fail below are
                // still counted. At this point mediaType is the raw value and may be null.
                EventsReportedUtil.shareClick(platform, mediaType);
                if (platform == KrSharePlatform.UNKNOWN) {
                    shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "unknown platform", mediaType);
                    return;
                }
                if (activity == null) {
                    shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "GameActivity is null", mediaType);
                    return;
                }
                // An empty mediaType is accepted only when image bytes were passed, and it then
                // defaults to IMAGE. For example, a request with only a platform and with bytes
                // goes on to the byte route, while the same request without bytes fails with
                // "mediaType is empty.".
                if (TextUtils.isEmpty(mediaType)) {
                    if (image == null) {
                        shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "mediaType is empty.", "");
                        return;
                    }
                    mediaType = "IMAGE";
                } else if (!"IMAGE".equalsIgnoreCase(mediaType)
                        && !"VIDEO".equalsIgnoreCase(mediaType)) {
                    shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "mediaType is invalid: " + mediaType, mediaType);
                    return;
                }
                boolean isVideo = "VIDEO".equalsIgnoreCase(mediaType);
                if (isVideo) {
                    // Video is checked against the platform before the file is looked at, so an
                    // unsupported platform fails even when the file exists.
                    if (!KrSharePlatform.isVideoCapable(platform)) {
                        shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "Platform does not support video sharing.", mediaType);
                        return;
                    }
                }
                // The file route serves every video, and images only when no bytes were given.
                // When an IMAGE request carries both bytes and mediaSource, the bytes win and
                // mediaSource is ignored.
                if (isVideo || image == null) {//按媒体文件路径分享
                    if (TextUtils.isEmpty(mediaSource)) {
                        shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "mediaSource is empty.", mediaType);
                        return;
                    }
                    File file = new File(mediaSource);
                    // Only existence is checked here; whether the file can be read or has the
                    // right format is left to the share object.
                    if (!file.exists()) {
                        shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "Media file not exists.", mediaType);
                        return;
                    }
                    shareByMediaSource(activity, platform, text, mediaType, mediaSource);
                } else {//图片分享

                    shareByImageBytes(activity, platform, text, image);
                }
            } catch (Exception e) {
                LogUtil.e(e);
                // Any exception is reported with platform UNKNOWN and an empty mediaType, even
                // when the platform was already parsed. The message may be null.
                shareFailed(KrSharePlatform.UNKNOWN, IShareInternalListener.ERROR_CODE_UNKNOWN, e.getMessage(), "");
            }
        });
    }

    /**
     * Any platform code other than the four cases fails with an empty mediaType. The TikTok case
     * receives no text.
     */
    private void shareByImageBytes(Activity activity, int platform, String text, byte[] image) {
        switch (platform) {
            case KrSharePlatform.TWITTER:
                shareWithTwitter(activity, text, image);
                break;
            case KrSharePlatform.FACEBOOK:
                shareWithFacebook(activity, text, image);
                break;
            case KrSharePlatform.INSTAGRAM:
                shareWithInstagram(activity, text, image);
                break;
            case KrSharePlatform.TIKTOK:
                shareWithTikTok(activity, image);
                break;
            default:
                shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "Platform not found.", "");
                break;
        }
    }

    /**
     * Twitter, Facebook and Instagram share through the common shareMedia helper, while TikTok
     * needs its own method to capture the result handler. Unknown platforms report the media type.
     */
    private void shareByMediaSource(Activity activity, int platform, String text, String mediaType, String mediaSource) {
        switch (platform) {
            case KrSharePlatform.TWITTER:
                shareMedia(activity, new TwitterMediaShare(), text, mediaType, mediaSource);
                break;
            case KrSharePlatform.FACEBOOK:
                shareMedia(activity, new FacebookMediaShare(), text, mediaType, mediaSource);
                break;

            case KrSharePlatform.INSTAGRAM:
                shareMedia(activity, new InstagramMediaShare(), text, mediaType, mediaSource);
                break;
            case KrSharePlatform.TIKTOK:
                shareMediaWithTikTok(activity, mediaType, mediaSource);
                break;
            default:
                shareFailed(platform, IShareInternalListener.ERROR_CODE_UNKNOWN, "Platform not found.", mediaType);
                break;
        }
    }

    /**
     * Each call builds a new data object and share object. The activity is set before share runs,
     * which the share object may need in order to launch the other app.
     */
    private void shareWithTwitter(Activity activity, String text, byte[] image) {
        TwitterShareData data = new TwitterShareData();
        data.setText(text);
        data.setImage(image);
        TwitterShare share = new TwitterShare();
        share.setActivity(activity);
        share.share(data);
    }

    private void shareWithFacebook(Activity activity, String text, byte[] image) {
        FacebookShareData data = new FacebookShareData();
        data.setText(text);
        data.setImage(image);
        FacebookShare share = new FacebookShare();
        share.setActivity(activity);
        share.share(data);
    }

    public interface SaveImageToAlbumListener {

        /**
         * 回调参数1为保存成功的图片本地路径
         *
         * @param localFile 保存成功的图片本地路径
         */
        void onSuccess(String localFile);
    }

    private void shareWithInstagram(Activity activity, String text, byte[] image) {
        InstagramShareData data = new InstagramShareData();
        data.setText(text);
        data.setImage(image);
        InstagramShare share = new InstagramShare();
        share.setActivity(activity);
        share.share(data);
    }

    /**
     * TikTok gets no share text. The listener stores this share object only when opened is true,
     * so a failed launch leaves any earlier handler in place.
     */
    private void shareWithTikTok(Activity activity, byte[] image) {
        TikTokShareData data = new TikTokShareData();
        data.setImage(image);
        TikTokShare share = new TikTokShare();
        share.setActivity(activity);
        share.setOpenThirdAppListener(opened -> {
            if (opened) {
                mTikTokResultHandler = share;
            }
        });
        share.share(data);
    }

    /**
     * The media type is set on both the data and the share object, and the activity is attached
     * before share runs.
     */
    private void shareMedia(Activity activity, BaseMediaShare mediaShare, String text, String mediaType, String mediaSource) {
        MediaShareData data = new MediaShareData();
        data.setText(text);
        data.setMediaType(mediaType);
        data.setMediaSource(mediaSource);
        mediaShare.setActivity(activity);
        mediaShare.setMediaType(mediaType);
        mediaShare.share(data);
    }

    private void shareMediaWithTikTok(Activity activity, String mediaType, String mediaSource) {
        MediaShareData data = new MediaShareData();
        data.setMediaType(mediaType);
        data.setMediaSource(mediaSource);
        TikTokMediaShare mediaShare = new TikTokMediaShare();
        mediaShare.setActivity(activity);
        mediaShare.setMediaType(mediaType);
        // As with image sharing, the handler is kept only after the TikTok app has opened, so that
        // a later result or resume can be sent back to this object.
        mediaShare.setOpenThirdAppListener(opened -> {
            if (opened) {
                mTikTokResultHandler = mediaShare;
            }
        });
        mediaShare.share(data);
    }

    /**
     * 处理TikTok平台分享结果
     *
     * @param intent 分享结果
     */
    public void handleShareResponse(Intent intent) {
        // The handler is used once and then cleared, so an onResume after this does nothing for
        // the same share.
        if (mTikTokResultHandler != null) {
            mTikTokResultHandler.handleShareResponse(intent);
            mTikTokResultHandler = null;
        }
    }

    public void onResume() {
        // onResume also uses up the handler. Whichever of this or handleShareResponse runs first
        // deals with the result and clears the field, and the other call then does nothing.
        if (mTikTokResultHandler != null) {
            mTikTokResultHandler.onResume();
            mTikTokResultHandler = null;
        }
    }


    /**
     * If no internal share listener is registered with KrListenerManager, the failure is dropped
     * without any report.
     */
    protected void shareFailed(int platform, int error_code, String error_msg, String mediaType) {
        IShareInternalListener shareInternalListener = KrListenerManager.getInstance().getInternalShareListener();
        if (shareInternalListener != null) {
            shareInternalListener.onError(platform, error_code, error_msg, mediaType);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
