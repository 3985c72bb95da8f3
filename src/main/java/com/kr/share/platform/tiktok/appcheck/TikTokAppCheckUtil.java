package com.kr.share.platform.tiktok.appcheck;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Tells whether a TikTok app is installed: either of its two package variants counts.
 */
public class TikTokAppCheckUtil {

    private static final String[] TIKTOK_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    private TikTokAppCheckUtil() {
    }

    /**
     * False with no activity.
     */
    public static boolean isTikTokAppInstalled(Activity activity) {
        if (activity == null) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        for (String pkg : TIKTOK_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignore) {
                // try the other variant
            }
        }
        return false;
    }
}
