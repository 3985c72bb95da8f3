package com.kr.libcommon.constants;

/**
 * 分享平台 平台码定义
 */
public interface KrSharePlatform {

    /**
     * 未知
     */
    int UNKNOWN = 0;

    /**
     * 推特
     */
    int TWITTER = 1;

    /**
     * 脸书
     */
    int FACEBOOK = 2;

    /**
     * 照片墙
     */
    int INSTAGRAM = 3;

    /**
     * 国外抖音
     */
    int TIKTOK = 4;

    /**
     * 韩国Story
     */
    int KAKAO_STORY = 5;

    /**
     * 韩国 Naver
     */
    int NAVER = 6;

    /**
     * KakaoTalk
     */
    int KAKAO_TALK = 7;

    // 内部标记
    String TWITTER_STR = "TWITTER";
    String FACEBOOK_STR = "FACEBOOK";
    String INSTAGRAM_STR = "INSTAGRAM";
    String TIK_TOK_STR = "TIK_TOK";

    /**
     * 返回当前平台是否支持视频分享
     * @param platform 分享平台
     * @return true 支持分享视频
     */
    static boolean isVideoCapable(int platform) {
        // Only these four platforms report video support; UNKNOWN, KAKAO_STORY, NAVER, KAKAO_TALK
        // and any other code return false.
        return platform == TWITTER
                || platform == FACEBOOK
                || platform == INSTAGRAM
                || platform == TIKTOK;
    }

}
