package com.kr.share.platform.twitter;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.share.platform.BaseMediaShare;

/**
 * Media share to the X (Twitter) app, reported as platform 1 like TwitterShare.
 */
public class TwitterMediaShare extends BaseMediaShare {

    private static final String PACKAGE_NAME = "com.twitter.android";

    @Override
    protected String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    protected int getPlatform() {
        return KrSharePlatform.TWITTER;
    }
}
