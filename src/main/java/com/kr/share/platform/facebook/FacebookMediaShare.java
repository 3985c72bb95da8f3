/*
 * Shares a file from disk to the Facebook app, using the generic send-intent flow of
 * BaseMediaShare.
 */
package com.kr.share.platform.facebook;

import com.kr.libcommon.constants.KrSharePlatform;
import com.kr.share.platform.BaseMediaShare;

public class FacebookMediaShare extends BaseMediaShare {

    private static final String PACKAGE_NAME = "com.facebook.katana";

    @Override
    protected String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    protected int getPlatform() {
        return KrSharePlatform.FACEBOOK;
    }
}
