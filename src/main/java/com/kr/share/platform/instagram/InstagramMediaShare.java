/*
 * Shares a file from disk to the Instagram app, using the generic send-intent flow of
 * BaseMediaShare.
 */
package com.kr.share.platform.instagram;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.share.platform.BaseMediaShare;

public class InstagramMediaShare extends BaseMediaShare {

    private static final String PACKAGE_NAME = "com.instagram.android";

    @Override
    protected String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    protected int getPlatform() {
        return KrSharePlatform.INSTAGRAM;
    }
}
